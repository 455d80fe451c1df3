/*
 * Keeps each module's theme entries and stylesheet files in line with a template's themes,
 * rewriting a module descriptor only when its theme list changed. For each module,
 * synchronizeModuleThemes first prunes module themes whose name or stylesheet no longer matches
 * the template. It then creates missing stylesheets from a classpath CSS template, and seeds less
 * files from existing stylesheets when the module uses less. Finally it registers change listeners
 * on each remaining theme's less file. Stylesheet creation and removal go through
 * createModuleThemeCssFileIfAbsent and removeModuleThemeCssFileIfUnrequired, whose boolean results
 * decide whether a theme entry is added or dropped.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.MessageUtil;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.springframework.stereotype.Service;

/**
 * This class provides operation capabilities to maintain theme resources,
 * for example, CRUD style files in templates/shop/themes/** or modules/**
 *
 */
@Service("themeManager")
public class ThemeManager extends BaseManager {

    /**
     * templateThemes is the reference set of themes. Each descriptor is parsed, changed in memory
     * and written back separately, so one module's changes do not depend on another's.
     */
    public void synchronizeModuleThemes(File templateDirectory, Themes templateThemes, List<File> moduleDescriptorsList) throws Exception {
        File templateCommonLessFile = FileSystemUtil.templateCommonLessFile(templateDirectory.getAbsolutePath());
        // The template-wide less listener is registered once per call, before any module is
        // handled.
        super.registerTemplateCommonLessFileChangeNotificationListener(templateCommonLessFile);

        for (File moduleDescriptor : moduleDescriptorsList) {
            // Reset per module so that only modules whose theme list was edited get rewritten at
            // the end.
            boolean changed = false;

            ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
            String moduleDirectoryAbsolutePath = moduleTemplate.getModuleDirectoryAbsolutePath();
            Themes moduleThemes = moduleTemplate.getThemes();

            List<Theme> moduleThemesList = moduleThemes.getTheme();
            Iterator<Theme> moduleThemesIterator = moduleThemesList.iterator();
            // iterate on module themes,
            // 1. remove un-required themes
            // 2. remove un-attached css if relative theme missing
            while (moduleThemesIterator.hasNext()) {
                Theme moduleTheme = moduleThemesIterator.next();
                String moduleThemeName = moduleTheme.getName();
                // Lookup by theme name; null means the template no longer has a theme with this
                // module theme's name.
                Theme theme = templateThemes.get(moduleThemeName);

                // Derived from the stylesheet's base name, not from the theme name:
                // "assets/stylesheets/red.css" gives "red.css" and then "red", which must equal
                // some template theme ID. Because substringBefore cuts at the first dot,
                // "red.min.css" also gives "red".
                boolean isTemplateTheme = false;
                for(Theme templateTheme :templateThemes.getTheme()){
                    String moduleThemeCss = moduleTheme.getCss();
                    moduleThemeCss = StringUtils.substringAfterLast(moduleThemeCss,"/");
                    moduleThemeCss = StringUtils.substringBefore(moduleThemeCss,".");
                    if(templateTheme.getThemeID().equals(moduleThemeCss)) {
                        isTemplateTheme = true;
                        break;
                    }
                }
                //removes theme if the required theme is removed
                if (theme == null && isTemplateTheme) {
                    moduleThemesIterator.remove();
                    changed = true;
                }

                //removes css if the required theme is removed
                if(!isTemplateTheme){
                    //if css can not be removed it will be keep in module.xml
                    if(removeModuleThemeCssFileIfUnrequired(moduleDirectoryAbsolutePath, moduleTheme)){
                        String moduleThemeCssRelativePath = moduleTheme.getCss();
                        File moduleThemeCssFile = new File(moduleDirectoryAbsolutePath, moduleThemeCssRelativePath);
                        File moduleThemeLessFile = FileSystemUtil.moduleThemeLessFile(moduleThemeCssFile);

                        // Removing through the iterator, not the list, keeps the ongoing iteration
                        // valid.
                        moduleThemesIterator.remove();
                        if(moduleThemeLessFile.exists()){
                            moduleThemeLessFile.delete();
                        }
                        changed = true;
                    }
                }
            }

            // iterate on template themes list, create un-existed module theme css
            List<Theme> templateThemesList = templateThemes.getTheme();
            for (Theme templateTheme : templateThemesList) {
                String templateThemeName = templateTheme.getName();
                String templateThemeID = templateTheme.getThemeID();
                Theme moduleTheme = moduleThemes.get(templateThemeName);
                if (moduleTheme == null) {  // template theme not found in module theme
                    // The path is built from the theme ID, so ID "red" gives
                    // "assets/stylesheets/red.css", which the first loop's base-name check maps
                    // back to "red".
                    String moduleThemeCssRelativePath = "assets/stylesheets/"+templateThemeID.concat(".css");
                    File moduleCssFile = new File(moduleDirectoryAbsolutePath, moduleThemeCssRelativePath);
                    // module css is missing
                    if (this.createModuleThemeCssFileIfAbsent(moduleCssFile, moduleTemplate.getId(), templateThemeName)) {
                        moduleTheme = new Theme();
                        moduleTheme.setName(templateThemeName);
                        moduleTheme.setThemeID(templateThemeID);
                        moduleTheme.setCss(moduleThemeCssRelativePath);
                        // The template's default theme is copied each time a theme is added to
                        // this module.
                        moduleThemes.setDefault(templateThemes.getDefault());
                        moduleThemesList.add(moduleTheme);
                        changed = true;
                    }
                }else{
                    String moduleThemeCssRelativePath = moduleTheme.getCss();
                    File moduleCssFile = new File(moduleDirectoryAbsolutePath, moduleThemeCssRelativePath);
                    // The result is ignored here: the existing entry stays even if the stylesheet
                    // could not be created.
                    this.createModuleThemeCssFileIfAbsent(moduleCssFile, moduleTemplate.getId(), templateThemeName);

                    // For less-based modules, a missing less file is created and filled with a
                    // copy of the stylesheet, so both start out identical.
                    if(FileSystemUtil.moduleFileWithLess(new File(moduleDirectoryAbsolutePath))){
                        File moduleLessFile = FileSystemUtil.moduleThemeLessFile(moduleCssFile);
                        if(!moduleLessFile.exists()){// if module css file do not has a less file, autocreate one
                            if(moduleLessFile.createNewFile()){
                                FileUtils.copyFile(moduleCssFile, moduleLessFile);
                            }
                        }
                    }
                }
            }

            // register change listeners on the less files of the module themes
            for (Theme moduleTheme : moduleThemesList) {
                String moduleThemeCssRelativePath = moduleTheme.getCss();
                File moduleThemeCssFile = new File(moduleDirectoryAbsolutePath, moduleThemeCssRelativePath);
                File moduleThemeLessFile = FileSystemUtil.moduleThemeLessFile(moduleThemeCssFile);

                super.registerModuleThemeLessFileChangeNotificationListener(moduleThemeLessFile);
            }

            if(changed){
                // Writes the whole parsed model back to the same descriptor file.
                TemplateUtil.writeModule(moduleTemplate, moduleDescriptor);
            }
        }
    }

    /**
     * Returns true when the file already existed or was written, and false if reading the template
     * or writing fails. An existing file is never overwritten.
     */
    public boolean createModuleThemeCssFileIfAbsent(File moduleCssFile,
                                                    String moduleID,
                                                    String moduleThemeName) {
        boolean success = false;
        try{
            if (!moduleCssFile.exists()) {
                String content = loadTemplateModuleCssContent(moduleID, moduleThemeName);
                // Uses the platform file encoding, the same one used to read the template.
                FileUtils.write(moduleCssFile, content, SystemUtils.FILE_ENCODING);
            }
            success = true;
        }catch(Exception e){
            success = false;
        }
        return success;
    }

    /**
     * Reads the bundled module.css from the classpath and fills its named placeholders with the
     * module ID, the theme name and a fixed style body.
     */
    private String loadTemplateModuleCssContent(String moduleID, String moduleThemeName) throws IOException {
        URL url = ClassLoaderUtil.getResource("/META-INF/module-template/module.css");
        String rawContent = IOUtils.toString(url, SystemUtils.FILE_ENCODING);

        Map<String, Object> parametersMap = Maps.newHashMap();
        parametersMap.put("moduleID", moduleID);
        parametersMap.put("moduleThemeName", moduleThemeName);
        parametersMap.put("styleProperties", "{color:black;}");

        String content = MessageUtil.formatMessage(rawContent, parametersMap);
        return content;
    }

    /**
     * Returns true when the stylesheet is absent or was deleted, and false only when the delete
     * fails, which keeps the theme entry in the descriptor.
     */
    private boolean removeModuleThemeCssFileIfUnrequired(String moduleDirectoryAbsolutePath, Theme moduleTheme){
        String moduleCssRelativePath = moduleTheme.getCss();
        File momduleCssFile = new File(moduleDirectoryAbsolutePath, moduleCssRelativePath);
        if(momduleCssFile.exists()){
            return momduleCssFile.delete();
        }
        return true;
    }
}
