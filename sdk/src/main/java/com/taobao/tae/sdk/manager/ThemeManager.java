/*
 * Keeps each module's theme list and theme CSS files in line with the template's themes, and
 * watches the matching LESS sources so that edits regenerate CSS. For each module descriptor,
 * synchronizeModuleThemes first drops module themes the template no longer defines, then adds or
 * restores CSS for every template theme, then registers LESS watchers, and rewrites the descriptor
 * only when its theme list changed. One monitor, set up by init before the first sync, is shared
 * by every module and by the template's common.less. A file-change criterion and a listener, both
 * nested here, decide when a LESS file counts as changed and what is done about it.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Maps;
import com.taobao.commons.io.file.monitor.FileChangeCriterion;
import com.taobao.commons.io.file.monitor.FileChangeNotificationEvent;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.commons.io.file.monitor.MonitoredFileObject;
import com.taobao.commons.io.file.monitor.SingleThreadFileChangeMonitor;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.MessageUtil;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.service.listener.CommonLessFileChangeNotificationListener;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("themeManager")
public class ThemeManager {

    /**
     * The one monitor for all modules; a LESS file is registered with it only if it has no
     * listeners yet, so repeated syncs never stack duplicate listeners on the same file.
     */
    private final SingleThreadFileChangeMonitor fileChangeMonitor = new SingleThreadFileChangeMonitor("Module Less File");

    @PostConstruct
    public void init() {
        // The criterion has to be set before start so that the monitor's first check already uses
        // last-modified comparison.
        this.fileChangeMonitor.setFileChangeCriterion(ModuleThemeLessFileChangeCriterion.INSTANCE);
        this.fileChangeMonitor.start();
    }

    public SingleThreadFileChangeMonitor getModuleThemeLessFileChangeMonitor() {
        return this.fileChangeMonitor;
    }

    /**
     * Each descriptor is handled on its own. A failure parsing or writing one descriptor
     * propagates and stops the rest of the list, but CSS write errors are only logged by the
     * helper.
     */
    public void synchronizeModuleThemes(Themes templateThemes, List<File> moduleDescriptorsList) throws Exception {
        for (File moduleDescriptor : moduleDescriptorsList) {
            boolean changed = false;
            ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
            String moduleDirectoryAbsolutePath = moduleTemplate.getModuleDirectoryAbsolutePath();
            Themes moduleThemes = moduleTemplate.getThemes();
            List<Theme> moduleThemesList = moduleThemes.getTheme();
            // Removal goes through the iterator because the list is being walked; removing from
            // the list directly would throw ConcurrentModificationException.
            for (Iterator<Theme> moduleThemesIterator = moduleThemesList.iterator(); moduleThemesIterator.hasNext();) {
                Theme moduleTheme = moduleThemesIterator.next();
                String moduleThemeName = moduleTheme.getName();
                Theme theme = templateThemes.get(moduleThemeName);
                if (theme == null) {
                    // The entry is dropped only when its CSS file is gone afterwards; if delete
                    // fails, the theme stays in the descriptor so the file is still referenced.
                    if (this.removeModuleThemeCssFileIfUnrequired(moduleDirectoryAbsolutePath, moduleTheme)) {
                        moduleThemesIterator.remove();
                        changed = true;
                    }
                }
            }

            List<Theme> templateThemesList = templateThemes.getTheme();
            for (Theme templateTheme : templateThemesList) {
                String templateThemeName = templateTheme.getName();
                String templateThemeID = templateTheme.getThemeID();
                Theme moduleTheme = moduleThemes.get(templateThemeName);
                if (moduleTheme == null) {
                    // New themes get a path built from the theme ID, e.g. ID "red" gives
                    // "assets/stylesheets/red.css" under the module directory.
                    String moduleThemeCssRelativePath = "assets/stylesheets/" + templateThemeID.concat(".css");
                    File moduleCssFile = new File(moduleDirectoryAbsolutePath, moduleThemeCssRelativePath);
                    // The entry is added only when the CSS file exists or was written, so the
                    // descriptor never points at a file that could not be created.
                    if (this.createModuleThemeCssFileIfAbsent(moduleCssFile, moduleTemplate.getId(), templateThemeName)) {
                        moduleTheme = new Theme();
                        moduleTheme.setName(templateThemeName);
                        moduleTheme.setThemeID(templateThemeID);
                        moduleTheme.setCss(moduleThemeCssRelativePath);
                        moduleThemesList.add(moduleTheme);
                        changed = true;
                    }
                } else {
                    String moduleThemeCssRelativePath = moduleTheme.getCss();
                    File moduleCssFile = new File(moduleDirectoryAbsolutePath, moduleThemeCssRelativePath);
                    // For a theme already in the descriptor only a missing CSS file is restored;
                    // the descriptor itself is unchanged, so changed stays false.
                    this.createModuleThemeCssFileIfAbsent(moduleCssFile, moduleTemplate.getId(), templateThemeName);
                }
            }

            for (Theme moduleTheme : moduleThemesList) {
                String moduleThemeCssRelativePath = moduleTheme.getCss();
                File moduleThemeCssFile = new File(moduleDirectoryAbsolutePath, moduleThemeCssRelativePath);
                File moduleThemeLessFile = FileSystemUtil.moduleThemeLessFile(moduleThemeCssFile);
                // Themes without a LESS source are skipped; only existing LESS files are watched.
                if (moduleThemeLessFile.exists()) {
                    List<FileChangeNotificationListener> fileChangeNotificationListenersList = this.fileChangeMonitor.getListenersList(moduleThemeLessFile);
                    if (fileChangeNotificationListenersList.isEmpty()) {
                        this.fileChangeMonitor.register(moduleThemeLessFile, ModuleThemeLessFileChangeNotificationListener.INSTANCE);
                    }
                }
            }
            // The template's common.less, compiled before each module theme's LESS, is watched too.
            File templateCommonLessFile = FileSystemUtil.templateCommonLessFile(moduleDescriptor.getParentFile().getParentFile().getParent());
            // The descriptor's directory is taken three levels up as the template root, for
            // example /t/modules/m/module.xml gives /t.
            if (templateCommonLessFile.exists() && this.fileChangeMonitor.getListenersList(templateCommonLessFile).isEmpty()) {
                this.fileChangeMonitor.register(templateCommonLessFile, CommonLessFileChangeNotificationListener.INSTANCE);
            }

            // Writing only on change leaves descriptors untouched when nothing was added or
            // removed.
            if (changed) {
                TemplateUtil.writeModule(moduleTemplate, moduleDescriptor);
            }
        }
    }

    /**
     * Returns true when the file already exists (it is never overwritten) or was written, and
     * false when loading or writing threw; the error is logged rather than propagated.
     */
    private boolean createModuleThemeCssFileIfAbsent(File moduleCssFile, String moduleID, String moduleThemeName) {
        boolean success = false;
        try {
            if (!moduleCssFile.exists()) {
                String content = this.loadTemplateModuleCssContent(moduleID, moduleThemeName);
                FileUtils.write(moduleCssFile, content, SystemUtils.FILE_ENCODING);
            }
            success = true;
        } catch (Exception e) {
            LoggerFactory.getLogger(ThemeManager.class).error("Failed to write module theme CSS file " + moduleCssFile.getAbsolutePath(), e);
            success = false;
        }
        return success;
    }

    private String loadTemplateModuleCssContent(String moduleID, String moduleThemeName) throws IOException {
        // The content comes from a classpath resource shared by every module, filled in per module
        // and theme.
        URL url = ClassLoaderUtil.getResource("/META-INF/module-template/module.css");
        String rawContent = IOUtils.toString(url, SystemUtils.FILE_ENCODING);
        Map<String, Object> parametersMap = Maps.newHashMap();
        parametersMap.put("moduleID", moduleID);
        parametersMap.put("moduleThemeName", moduleThemeName);
        // New theme CSS starts with an empty style-properties object.
        parametersMap.put("styleProperties", "{}");
        String content = MessageUtil.formatMessage(rawContent, parametersMap);
        return content;
    }

    /**
     * A missing file counts as removed, so a stale entry with no CSS is still dropped; otherwise
     * the result of delete decides.
     */
    private boolean removeModuleThemeCssFileIfUnrequired(String moduleDirectoryAbsolutePath, Theme moduleTheme) {
        String moduleCssRelativePath = moduleTheme.getCss();
        File momduleCssFile = new File(moduleDirectoryAbsolutePath, moduleCssRelativePath);
        if (momduleCssFile.exists()) {
            return momduleCssFile.delete();
        } else {
            return true;
        }
    }

    /**
     * Stateless listener shared by every module theme LESS file through INSTANCE.
     */
    private static class ModuleThemeLessFileChangeNotificationListener implements FileChangeNotificationListener {

        public static ModuleThemeLessFileChangeNotificationListener INSTANCE = new ModuleThemeLessFileChangeNotificationListener();

        private final Logger logger = LoggerFactory.getLogger(this.getClass());

        @Override
        public void onCreated(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
            // NOP
        }

        @Override
        public void onModified(FileChangeNotificationEvent event) throws Exception {
            MonitoredFileObject monitoredFileObject = event.getSource();
            File moduleThemeLessFile = monitoredFileObject.toFile();
            // Its return value is not used; the CSS is regenerated from the LESS file alone.
            FileSystemUtil.findModuleDirectory(moduleThemeLessFile);
            // Only modification triggers regeneration; creation and deletion are ignored, so a
            // LESS file deleted and recreated does not produce CSS until it is modified.
            FileSystemUtil.generateModuleThemeCssFile(moduleThemeLessFile);
        }

        @Override
        public void onDeleted(FileChangeNotificationEvent fileChangeNotificationEvent) throws Exception {
            // NOP
        }

        @Override
        public void handleException(Exception e, FileChangeNotificationEvent fileChangeNotificationEvent) {
            // Errors from regeneration are only logged, so a bad LESS edit does not stop the
            // monitor.
            if (this.logger.isErrorEnabled()) {
                this.logger.error(e.getMessage(), e);
            }
        }

    }

    private static class ModuleThemeLessFileChangeCriterion implements FileChangeCriterion {

        public static final ModuleThemeLessFileChangeCriterion INSTANCE = new ModuleThemeLessFileChangeCriterion();

        @Override
        public boolean isChanged(MonitoredFileObject oldMonitoredFile, MonitoredFileObject newMonitoredFile) {
            // Any difference in last-modified time counts as a change, including a timestamp that
            // moved backwards; size and content are not compared.
            return oldMonitoredFile.getLastModified() != newMonitoredFile.getLastModified();
        }

    }

}
