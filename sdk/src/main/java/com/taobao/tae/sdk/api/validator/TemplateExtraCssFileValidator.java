/*
 * Validates the extra.css files of a parsed site template and adds every problem to results under
 * major code 200. doValidate first compares the theme count with a limit, then for each theme
 * reads its configured extra.css, runs it through the template CSS filter and checks the filtered
 * text for outer image links. Filter problems reach results through the nested logger as error 9.
 * The configured files are collected so a recursive scan can report any other file named extra.css
 * as stray. BASIC templates get one more pass, in which SdkCssFilter parses the default theme's
 * CSS and rejects background declarations on #hd and #content.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Sets;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.config.SiteTBMLFilterConfig;
import com.taobao.tae.sdk.api.enums.TemplateType;
import com.taobao.tae.sdk.api.filter.CssConfigLoader;
import com.taobao.tae.sdk.api.filter.SdkCssFilter;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.model.Theme;
import com.taobao.tae.sdk.api.model.Themes;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.util.OuterImgFilterUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;
import com.taobao.top.tbml.logger.MessageBundle;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Checks a template's theme extra.css files: the number of themes, each configured file's
 * existence and filtered content, stray extra.css files not named by any theme, and backgrounds
 * for BASIC templates. Errors use major code 200.
 */
public class TemplateExtraCssFileValidator extends AbstractValidator<SiteTemplate, String> {

    /**
     * Consulted per selector and property name in validateSelectorsAndAttributes; whenever it
     * returns false for a pair, error 3 is added for that property.
     */
    private final CssConfigLoader cssConfigLoader = CssConfigLoader.EXTRA_INSTNACE;
    public static final TemplateExtraCssFileValidator INSTANCE = new TemplateExtraCssFileValidator();

    @Override
    protected void doValidate(SiteTemplate siteTemplate, Map<String, Object> context, ValidationResults<String> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {
        // getThemes() and its theme list are used without a null check, so the site template must
        // already carry a themes element.
        String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
        String templateName = siteTemplate.getName();
        Themes themes = siteTemplate.getThemes();
        List<Theme> themesList = themes.getTheme();

        boolean isBasicTemplate = TemplateType.BASIC.equals(siteTemplate.getTemplateType());

        // 检查限制的风格文件个数
        validateThemeCssFileNumber(templateName, themesList, isBasicTemplate, results);

        // 检查模板包含的风格文件配置
        Set<File> authorisedCssFilesSet = Sets.newTreeSet();
        // Each theme must name its css path, since a null child path makes the File constructor
        // throw before any check runs.
        for (Theme theme : themesList) {
            String extraCssFileRelativePath = theme.getCss();
            File themeExtraCssFile = new File(templateDirectoryAbsolutePath, extraCssFileRelativePath);
            validateThemeExtraCssFile(templateName, themeExtraCssFile, extraCssFileRelativePath, results);
            // The file is added whether or not it exists or passes, so a configured extra.css is
            // not reported again as stray. The TreeSet compares File paths, so a match needs the
            // same path form that the scanner returns.
            authorisedCssFilesSet.add(themeExtraCssFile);
        }

        //验证模板目录中是否包含了没有在风格中配置的风格文件，如果包含了，则作为不允许的风格文件报错
        validateUnauthorisedThemeCssFiles(siteTemplate, authorisedCssFilesSet, results);
        
        // This runs last, after the theme files are checked, and only for BASIC templates. Its
        // boolean result is not used here.
        if (isBasicTemplate) {
            validateBasicTemplateBackground(siteTemplate, context, results);
        }
    }

    /**
     * 验证模板目录中是否包含了没有在风格中配置的风格文件，如果包含了，则作为不允许的风格文件报错
     */
    protected void validateUnauthorisedThemeCssFiles(SiteTemplate siteTemplate, 
            Collection<File> authorisedCssFiles, ValidationResults<String> results) {
        FileScanner fileScanner = FileScanner.getSingleton();
        File templateDirectory = new File(siteTemplate.getTemplateDirectoryAbsolutePath());
        NameFileFilter cssExtraFileNameFileFilter = new NameFileFilter("extra.css");
        // Scans recursively for every file named exactly "extra.css". Each one not in the
        // authorised set becomes error 5, carrying the template directory name and the relative
        // path.
        Set<File> allTemplateExtraCssFiles = fileScanner.scan(templateDirectory, cssExtraFileNameFileFilter, true);
        for (File templateExtraCssFile : allTemplateExtraCssFiles) {
            if (!authorisedCssFiles.contains(templateExtraCssFile)) {
                // The first argument of error 5 is the template directory's own name, so it is the
                // same for every stray file.
                String moduleID = templateDirectory.getName();
                String relativePath = FileUtil.relativePath(templateDirectory, templateExtraCssFile);
                ValidationResult<String> result = ValidatorUtil.newErrorResult(200, 5, moduleID, relativePath);
                results.add(result);
            }
        }
    }

    /**
     * 验证当前模板风格文件的个数是否超出限制
     */
    protected void validateThemeCssFileNumber(String templateName, List<Theme> themesList, 
            boolean isBasicTemplate, ValidationResults<String> results) {
        // Worked example: a BASIC template with two themes gives 2 > 1, so error 4 is added with
        // the template name, 2 and 1.
        int templateThemeNumber = themesList.size();
        // BASIC templates may have one theme and other types the configured number. Only a count
        // strictly above the limit fails, reported as error 4.
        int maxThemeNumber = isBasicTemplate ? 1 : Configs.getTemplateThemeNum();

        if (templateThemeNumber > maxThemeNumber) {
            ValidationResult<String> result = ValidatorUtil.newErrorResult(200, 4, templateName, 
                    templateThemeNumber, maxThemeNumber);
            results.add(result);
        }
    }

    /**
     * 验证某个风格的文件的合法性，包括文件是否存在、内容是否合法等
     */
    void validateThemeExtraCssFile(String templateName, File themeExtraCssFile, 
            String extraCssFileRelativePath, ValidationResults<String> results) {
        // A missing file gives error 6 and its content is not read. A read failure gives error 1.
        if (!themeExtraCssFile.exists()) {
            results.add(ValidatorUtil.newErrorResult(200, 6, templateName, extraCssFileRelativePath));
            return;
        }

        try {
            // SystemUtils.FILE_ENCODING is the JVM's file.encoding property, so non-ASCII content
            // decodes according to the running platform.
            String themeExtraCssFileContent = FileUtils.readFileToString(themeExtraCssFile, SystemUtils.FILE_ENCODING);
            validateThemeExtraCssContent(themeExtraCssFile, themeExtraCssFileContent, extraCssFileRelativePath,
                    results);
        } catch (IOException e) {
            results.add(ValidatorUtil.newErrorResult(200, 1, extraCssFileRelativePath));
        }
    }

    void validateThemeExtraCssContent(File themeExtraCssFile, String themeExtraCssFileContent,
            String extraCssFileRelativePath, ValidationResults<String> results) {
        // The logger is bound to this file's relative path, so each error 9 names the file that
        // produced it.
        FilteredLogger filteredLogger = TemplateExtraCssFileFilteredLogger.newInstance(extraCssFileRelativePath,
                results);
        // The filter reports each problem through the logger, which adds it to results as error 9.
        String filteredContent = SdkTBMLFilters.filterTemplateExtraCss(themeExtraCssFile, filteredLogger);

        // 没有错误信息时，记录过滤后的内容
        if (results.isValid()) {
            // isValid() looks at every result gathered so far, including the theme count error and
            // errors from earlier themes. The filtered content is therefore recorded only while
            // nothing has failed yet.
            results.add(Validators.newNormalResult(filteredContent));
        }

        // 检查是否存在外链图片
        if (StringUtils.isNotBlank(filteredContent) && OuterImgFilterUtil.hasOuterImgLink(filteredContent)) {
            // This runs even when the filter reported errors, so one file can get both error 9 and
            // error 12.
            ValidationResult<String> filterRet = ValidatorUtil.newErrorResult(200, 12, extraCssFileRelativePath);
            results.add(filterRet);
        }

    }

    // 对自定义规则的过滤错误消息记录器
    private static class TemplateExtraCssFileFilteredLogger<R> implements FilteredLogger {
        /**
         * The message bundle is fetched once when the class loads and is shared by all logger
         * instances.
         */
        private static final MessageBundle messageBundle;
        static {
            messageBundle = SdkTBMLFilters.getMessageBundle();
        }

        private final ValidationResults<R> results;
        private final String extraCssFileRelativePath;

        public TemplateExtraCssFileFilteredLogger(String extraCssFileRelativePath, ValidationResults<R> results) {
            this.extraCssFileRelativePath = extraCssFileRelativePath;
            this.results = results;
        }

        /**
         * results may be null; log then turns each reason into a message but adds nothing.
         */
        public static <R> TemplateExtraCssFileFilteredLogger<R> newInstance(String extraCssFileRelativePath,
                @Nullable ValidationResults<R> results) {
            return new TemplateExtraCssFileFilteredLogger<R>(extraCssFileRelativePath, results);
        }

        @Override
        public void log(FilteredReason reason, Map<String, String> context) {
            // A reason with no message in the bundle is dropped, so not every filter report
            // becomes an error.
            String errorMessage = messageBundle.getMessage(reason, context);
            if (errorMessage != null && this.results != null) {
                results.add(ValidatorUtil.newErrorResult(200, 9, extraCssFileRelativePath, errorMessage));
            }
        }

    }

    /**
     * For BASIC templates, the default theme's #hd or #content rule must not declare anything
     * containing "background" (error 10). Returns false if any error was added.
     */
    boolean validateBasicTemplateBackground(SiteTemplate siteTemplate, Map<String, Object> context,
            ValidationResults<String> results) {
        // Stays true unless reading the file fails or a background declaration is found.
        boolean valid = true;

        //获取当前默认的风格css信息
        Themes themes = siteTemplate.getThemes();
        String themeName = themes.getDefault();
        Theme defaultTheme = null;
        // If several themes share the default name, the last match wins.
        for (Theme theme : themes.getTheme()) {
            if (theme.getName().equals(themeName)) {
                defaultTheme = theme;
            }
        }

        // When no theme has the default name, nothing is checked and the method returns true.
        if (defaultTheme == null) {
            return valid;
        }

        String templateDirAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
        File extraCssFile = new File(templateDirAbsolutePath, defaultTheme.getCss());
        
        //读取Extra.css中的内容
        String extraCssContent = null;
        try {
            // If the read fails, extraCssContent stays null and that null is still handed to the
            // filter below.
            extraCssContent = FileUtils.readFileToString(extraCssFile, SystemUtils.FILE_ENCODING);
        } catch (IOException e) {
            // An unreadable file gives error 11 and the method will return false.
            results.add(ValidatorUtil.newErrorResult(200, 11, siteTemplate.getName()));
            valid = false;
        }

        SdkCssFilter filter = createSdkCssFilter(siteTemplate);
        filter.filterCss(extraCssContent, "");

        // Keys are selectors split into their parts and values are their declaration text, so key
        // and value lookups refer to the same parsed structure.
        Set<ArrayList<String>> selectors = filter.getCssStructure().keySet();
        filter.getCssAttributesList();
        Map<ArrayList<String>, String> cssMap = filter.getCssStructure();

        for (ArrayList<String> selector : selectors) {
            // Only the first part of a selector is compared. The check on "background" is a
            // substring match, so "background-color" fails too.
            if (selector.get(0).equals("#hd") || selector.get(0).equals("#content")) {
                String cssValue = cssMap.get(selector);
                // Example: a rule "#content .x" whose value contains "background-image" gives
                // error 10 with the template name and "#content".
                if (cssValue.contains("background")) {
                    ValidationResult<String> result = ValidatorUtil.newErrorResult(200, 10,
                            siteTemplate.getName(), selector.get(0));
                    results.add(result);
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * 验证风格文件中CSS的选择器是否符合模板规范
     */
    boolean validateSelectorsAndAttributes(File themeExtraCssFile, String extraCssFileRelativePath, 
            SdkCssFilter filter, ValidationResults<String> results) {
        themeExtraCssFile.getAbsolutePath();
        boolean valid = true;
        Map<ArrayList<String>, String> map = filter.getCssStructure();
        for (Map.Entry<ArrayList<String>, String> entry : map.entrySet()) {
            String attribute;
            ArrayList<String> selector = entry.getKey();
            String[] selectorPaths = selector.toArray(new String[0]);
            String selectorName = getSelectorName(selectorPaths); // 得到选择器名称
            int size = selector.size();
            // Only single-part selectors are accepted. For example, ["#hd", "a"] has size 2 and
            // gives error 2 with the expected count 1 and the actual count 2, and its properties
            // are skipped.
            if (size > 1) {
                results.add(ValidatorUtil.newErrorResult(200, 2, extraCssFileRelativePath, selectorName, 1, size));
                valid = false;
                continue;
            }

            String attributesString = entry.getValue();
            // StringUtils.split drops empty tokens, so "color:red;;top:0" yields two declarations,
            // and blank text yields none.
            String[] attributes = StringUtils.isBlank(attributesString) ? new String[0] : StringUtils.split(attributesString,
                    ";");

            for (/* 遍历选择器中的属性 */int i = 0; i < attributes.length; i++) {
                attribute = attributes[i];
                // The name is the part before the first colon and the value is the part after it.
                // For "margin-bottom:0px" this gives name "margin-bottom" and value "0px".
                String[] attributeNameAndValue = StringUtils.split(attribute, ":");
                String attributeName = attributeNameAndValue[0];

                // Only margin-bottom under #hd is fixed: its value must equal "0px" ignoring case,
                // so "0" or "0PX " with a trailing space gives error 8, reported with "0px" as the
                // expected value.
                if ("margin-bottom".equalsIgnoreCase(attributeName) && "#hd".equalsIgnoreCase(selectorName)) {
                    String attributeValue = attributeNameAndValue[1];
                    if (attributeValue == null || !"0px".equalsIgnoreCase(attributeValue)) {
                        results.add(ValidatorUtil.newErrorResult(200, 8, extraCssFileRelativePath, selectorName,
                                attributeName, attributeValue, "0px"));
                        valid = false;
                    }
                }
                // 针对某些选择器，允许使用 !important
                if (!cssConfigLoader.isAllowImportantForGivingSelectorAndPropertyName(selectorName, attributeName)) {
                    // The check runs for each property independently of the margin rule, so one
                    // declaration can add both error 8 and error 3.
                    results.add(ValidatorUtil.newErrorResult(200, 3, extraCssFileRelativePath, selectorName, attributeName));
                    valid = false;
                    continue;
                }
            }
        }
        return valid;
    }

    /**
     * Joins the trimmed parts with single spaces, e.g. [" #hd ", "a"] gives "#hd a".
     */
    private String getSelectorName(String... selectorPaths) {
        // Each trimmed part is followed by a space, and the final trim removes the last one.
        StringBuilder selectorNameBuilder = new StringBuilder();
        for (String selectorPath : selectorPaths) {
            selectorNameBuilder.append(selectorPath.trim()).append(' ');
        }
        return selectorNameBuilder.toString().trim();
    }

    /**
     * The filter is configured with the config ID and version for the site the template is applied
     * to.
     */
    private SdkCssFilter createSdkCssFilter(SiteTemplate siteTemplate) {
        // 根据被应用的站点创建过滤器
        int siteID = TemplateUtil.getApplySite(siteTemplate);
        // The filter configuration is chosen by the site ID that TemplateUtil.getApplySite returns
        // for this template, so the same CSS may be judged under different rules for different
        // sites.
        SiteTBMLFilterConfig siteTBMLFilterConfig = Configs.getSiteTBMLFilterConfig(siteID);
        TBMLFilter tbmlFilter = new TBMLFilter(siteTBMLFilterConfig.getConfigID(), null,
                siteTBMLFilterConfig.getVersion());
        // The filter is built fresh for each call, so the parsed CSS structure from one template
        // is not shared with another.
        SdkCssFilter filter = new SdkCssFilter(tbmlFilter,null);
        return filter;
    }

}
