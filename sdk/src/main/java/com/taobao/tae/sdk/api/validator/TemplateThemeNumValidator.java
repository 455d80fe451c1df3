package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 站点+站点内各模块的themes中theme数量验证器
 * theme数量 > {@link Configs#getTemplateThemeNum()} 时添加相应错误信息，
 * 并检查theme声明的css文件与磁盘上的css文件是否一致
 *
 */
public class TemplateThemeNumValidator extends AbstractSDKValidator<File> {

    /**
     * Major code 1008; minor codes 1 to 6 mark site count, module count, site css count, site css
     * name, module css count and module css name errors.
     */
    private static final int majorErrorCode = 1008;

    public static final TemplateThemeNumValidator INSTANCE = new TemplateThemeNumValidator();

    private TemplateThemeNumValidator() {

    }

    /**
     * @see AbstractSDKValidator#doValidate(Object, Map, ValidationResults)
     */
    @Override
    protected void doValidate(final File templateDirectory, final Map<String, Object> contextMap, final ValidationResults<String> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {        //验证站点及模块内的theme数量是否超出限制
        this.validateSiteTheme(templateDirectory, contextMap, results);
        this.validateModuleTheme(templateDirectory, contextMap, results);
        this.validateSiteXmlToDirfiles(templateDirectory, contextMap, results);
        this.validateModulesXmlToDirfiles(templateDirectory, contextMap, results);
    }

    @SuppressWarnings("unused")
    protected void validateSiteTheme(File templateDirectory, Map<String, Object> contextMap, ValidationResults<String> results) {
        int templateThemeNum = Configs.getTemplateThemeNum();
        int sitethemeNum = 0;
        SiteTemplate siteTemplate = getSiteTemplate(templateDirectory, contextMap, results);
        if (siteTemplate == null) {
            return;
        }
        List<Theme> theme = siteTemplate.getThemes().getTheme();
        sitethemeNum = theme.size();

        // Only a strict excess is an error: with a limit of 5, five themes pass and six add error
        // 1008/1 with arguments (6, 5).
        if (sitethemeNum > templateThemeNum) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 1, sitethemeNum, templateThemeNum);
            results.add(result);
        }
    }

    @SuppressWarnings("unused")
    protected void validateModuleTheme(File templateDirectory, Map<String, Object> contextMap, ValidationResults<String> results) {
        int modulethemeNum = 0;
        List<Theme> theme = null;
        int templateThemeNum = Configs.getTemplateThemeNum();
        ModuleTemplate moduleTemplate = null;
        // Each entry under modules is treated as a module and passed to
        // ValidatorUtil.getModuleTemplate.
        File moduleDirectory = new File(templateDirectory, "modules");
        File[] subFiles = moduleDirectory.listFiles();
        for (File file : subFiles) {
            try {
                moduleTemplate = ValidatorUtil.getModuleTemplate(file, contextMap);
                theme = moduleTemplate.getThemes().getTheme();
                modulethemeNum = theme.size();
            } catch (Exception e) {
                // Any failure loading a module or reading its themes adds error 130/11 with the
                // exception message and ends the whole pass, so later modules are not counted.
                ValidationResult<String> result = ValidatorUtil.newErrorResult(130, 11, e.getMessage());
                results.add(result);
                return;
            }
            // Each module is compared against the same limit as the site, and each module over it
            // adds its own 1008/2 error.
            if (modulethemeNum > templateThemeNum) {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 2, modulethemeNum, templateThemeNum);
                results.add(result);
            }

        }
    }

    protected void validateSiteXmlToDirfiles(File templateDirectory, Map<String, Object> contextMap, ValidationResults<String> results) {
        File tempFile[] = null;
        @SuppressWarnings("unused")
        String tempfoldname = null;
        @SuppressWarnings("unused")
        String tempFilename = null;
        List<Theme> theme = null;
        String tempstr = null;
        // Disk paths are built with this prefix so they take the same relative form as the css
        // values the themes declare.
        String detailPath = "assets/stylesheets/";
        List<String> themeFileName = null;
        SiteTemplate siteTemplate = getSiteTemplate(templateDirectory, contextMap, results);
        if (siteTemplate == null) {
            return;
        }
        theme = siteTemplate.getThemes().getTheme();
        int sitethemeNum = theme.size();
        File themeCssDir = new File(templateDirectory, detailPath);
        File[] themeFile = themeCssDir.listFiles();
        List<String> strfileFromDisc = new LinkedList<String>();
        tempFile = null;
        // 获取css文件数量
        for (File file : themeFile) {
            //<stylefolder>
            if (file.isDirectory()) {
                // A style folder contributes one path, built from the first entry listFiles
                // returns; an empty folder contributes nothing.
                tempfoldname = file.getName();
                tempFile = file.listFiles();
                if (tempFile.length > 0) {
                    tempFilename = tempFile[0].getName();
                    tempstr = detailPath + tempfoldname + "/" + tempFilename;
                    strfileFromDisc.add(tempstr);
                }
                //<stylefile.css>
            } else if (StringUtils.right(file.getName(), 4).equals(".css")) {
                // Reached only for plain files whose last four characters are .css
                // (StringUtils.right); other plain files are ignored.
                tempstr = detailPath + file.getName();
                strfileFromDisc.add(tempstr);
            }
        }
        // Counts must match before names are compared: for example, 2 declared themes and 3 css
        // files on disk give error 1008/3 with (2, 3) and no name check.
        int fileNumFromDisc = strfileFromDisc.size();
        //to get every css file and find it in css directory
        if (sitethemeNum == fileNumFromDisc) {
            for (int i = 0; i < sitethemeNum; i++) {
                int j = 0;
                for (j = 0; j < sitethemeNum; j++) {
                    // Each declared css is searched among the disk paths, and j stops at the first
                    // match.
                    if (theme.get(i).getCss().equals(strfileFromDisc.get(j))) {
                        break;
                    }
                }
                // j reaching the end means this declared css has no file on disk; error 1008/4 is
                // added once and the pass stops at the first such theme.
                if (j >= sitethemeNum) {
                    ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 4, sitethemeNum, fileNumFromDisc);
                    results.add(result);
                    return;
                }
            }
        } else {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 3, sitethemeNum, fileNumFromDisc);
            results.add(result);
        }
    }

    protected void validateModulesXmlToDirfiles(File templateDirectory, Map<String, Object> contextMap, ValidationResults<String> results) {
        List<Theme> theme = null;
        ModuleTemplate moduleTemplate = null;
        File moduleDirectory = new File(templateDirectory, "modules");
        File[] subFiles = moduleDirectory.listFiles();
        File fileCss[];
        String tempstr = null;
        String detailPath = "assets/stylesheets/";
        String moduleDetailPath;
        File fileSpeCss = null;

        // Reused for every module and cleared at the start of each iteration, so paths from one
        // module never carry into the next.
        List<String> strfileFromDisc = new LinkedList<String>();
        File fileCssPath;
        for (File file : subFiles) {
            try {
                moduleTemplate = ValidatorUtil.getModuleTemplate(file.getAbsoluteFile(), contextMap);
                theme = moduleTemplate.getThemes().getTheme();
            } catch (Exception e) {
                // As in validateModuleTheme, one module that fails to load adds 130/11 and stops
                // checks for all remaining modules.
                ValidationResult<String> result = ValidatorUtil.newErrorResult(130, 11, e.getMessage());
                results.add(result);
                return;
            }
            //to get the module css file number and to find it
            strfileFromDisc.clear();
            int moduleThemeNumFromDisc;

            // Example for module m: a style folder s holding a.css is recorded as
            // assets/stylesheets/s/a.css, and a plain b.css is recorded as
            // assets/stylesheets/b.css.
            moduleDetailPath = file.getName() + "/" + detailPath;
            // Resolves modules/<module>/assets/stylesheets, while the recorded paths leave out the
            // module part so they stay relative to the module directory.
            fileCssPath = new File(moduleDirectory, moduleDetailPath);
            fileCss = fileCssPath.listFiles();

            for (File element : fileCss) {
                fileSpeCss = element;
                //<stylefolder>
                if (fileSpeCss.isDirectory()) {
                    File tempFile[] = fileSpeCss.listFiles();
                    if (tempFile.length > 0) {
                        String tempFilename = tempFile[0].getName();
                        tempstr = detailPath + fileSpeCss.getName() + "/" + tempFilename;
                        strfileFromDisc.add(tempstr);
                    }
                    //<stylefile.css>
                } else if (StringUtils.right(fileSpeCss.getName(), 4).equals(".css")) {
                    tempstr = detailPath + fileSpeCss.getName();
                    strfileFromDisc.add(tempstr);
                }
            }
            moduleThemeNumFromDisc = strfileFromDisc.size();
            int i;
            int j;
            // Same count-then-name logic as the site pass, applied per module. A count mismatch
            // adds 1008/5 and a missing declared css adds 1008/6. The break leaves only this
            // module's name loop, so the next module is still checked.
            if (moduleThemeNumFromDisc == theme.size()) {
                for (i = 0; i < moduleThemeNumFromDisc; i++) {
                    j = 0;
                    for (j = 0; j < moduleThemeNumFromDisc; j++) {
                        theme.get(i).getCss();
                        if (theme.get(i).getCss().equals(strfileFromDisc.get(j))) {
                            break;
                        }
                    }
                    if (j >= moduleThemeNumFromDisc) {
                        ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 6, theme.size(), moduleThemeNumFromDisc);
                        results.add(result);
                        break;
                    }
                }
            } else {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 5, theme.size(), moduleThemeNumFromDisc);
                results.add(result);
            }
        }
    }

}
