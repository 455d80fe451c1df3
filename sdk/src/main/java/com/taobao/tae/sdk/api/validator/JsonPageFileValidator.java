/*
 * Validates one JSON page file inside a site template directory. The file's folder must be the
 * template directory, and the file must be a page listed in the template or the global header or
 * footer. The JSON must also yield a page. Modules referenced by the page are then checked through
 * the module directory validator, followed by layout types, the thumbnail and the header, footer
 * or page rules for the apply site. Visited module directories are kept in a thread-local set
 * shared by every call on the thread. The apply site and page type reach the rule validators
 * through the context map before their doValidate runs.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.config.SiteLayout;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.api.json.Layout;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.phantomjs.PhantomJsExecutor;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.util.NetworkUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;

/**
 * A validator validates json page file, will recursively validate all modules re-used in.
 */
public class JsonPageFileValidator extends AbstractSDKValidator<File> {

    public static final JsonPageFileValidator INSTANCE = new JsonPageFileValidator();

    /**
     * First error code passed to every error result this class creates; the second argument
     * selects the specific message.
     */
    private static final int majorErrorCode = 140;

    /**
     * Layout types accepted when the apply site is AE_WINPORT_BASIC. validatePageLayoutType checks
     * against this list only for that site.
     */
    private static final List<LayoutType> basicLayoutType = Arrays.asList(LayoutType.HEAD, LayoutType.FOOT, LayoutType.M0S5, LayoutType.S5M0, LayoutType.M0);

    /**
     * The four collaborators are shared singletons, so any state they hold is passed through the
     * context map rather than stored per call.
     */
    private ModuleDirectoryValidator moduleDirectoryValidator = ModuleDirectoryValidator.INSTANCE;

    private PageRuleValidator pageRuleValidator = PageRuleValidator.INSTANCE;

    private HeaderRuleValidator headerRuleValidator = HeaderRuleValidator.INSTANCE;

    private FooterRuleValidator footerRuleValidator = FooterRuleValidator.INSTANCE;

    private JsonPageFileValidator() {
    }

    /**
     * Steps run in a fixed order, and each early return keeps later steps from working on missing
     * input: no site template, an unlisted file that is neither header nor footer, no JSON page,
     * or a negative apply site. The path check at the start only reports and never stops
     * validation.
     */
    @Override
    protected void doValidate(File jsonFile, Map<String, Object> context, ValidationResults<String> results) throws NullPointerException, IllegalArgumentException, RuntimeException {
        File templateDirectory = jsonFile.getParentFile();
        // The template is resolved from the JSON file's parent directory, so a file outside any
        // template directory yields null and is not checked further.
        SiteTemplate siteTemplate = getSiteTemplate(templateDirectory, context, results);
        if (siteTemplate == null) {
            return;
        }

        validateJsonFilePath(jsonFile, siteTemplate, results);
        Page pageTemplate = siteTemplate.getPageTemplate(jsonFile.getName());
        // Both flags are computed separately. If the global header and footer name the same file,
        // both are true and both rule validators run below.
        boolean isHeaderPageFile = isHeaderPageFile(jsonFile, siteTemplate);
        boolean isFooterPageFile = isFooterPageFile(jsonFile, siteTemplate);
        boolean isHeaderOrFooterPageFile = isHeaderPageFile || isFooterPageFile;
        // A file that is neither listed in the template's pages nor the global header or footer
        // gets one error. The error carries "site.xml" and the file's path relative to the
        // template directory, and checking stops there.
        if (pageTemplate == null && !isHeaderOrFooterPageFile) {
            final int levelINVALIDNameMessage = 2;
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, levelINVALIDNameMessage,
                                                             "site.xml",
                                                             FileUtil.relativePath(templateDirectory, jsonFile));
            results.add(result);
            return;
        }

        // 1. 验证 json 页面文件
        com.taobao.tae.sdk.api.json.Page page = getJsonPage(jsonFile, context, results);
        if (page == null) {
            return;
        }

        // 2. 验证module文件夹和DOMBean
        validateModuleFromJson(jsonFile, context, isHeaderOrFooterPageFile, results, page);

        // A negative apply site stops validation here, after module checks have already run,
        // because layout types and rules depend on the site.
        int applySite = getApplySite(siteTemplate, context, results);
        if (applySite < 0) {
            return;
        }

        // 4. Validate page layout type
        if (pageTemplate != null) {
            // Listed pages are reported under their template name and also get a thumbnail check.
            // Header and footer files are reported under their file name and have no thumbnail
            // check.
            validatePageLayoutType(applySite, page, pageTemplate.getName(), results);
            // 5. Validate page thumbnail
            validatePageThumbnail(templateDirectory, pageTemplate, context, results);
        } else {
            validatePageLayoutType(applySite, page, jsonFile.getName(), results);
        }

        // 6. Validate page json
        if (isHeaderOrFooterPageFile) {
            // 6.1 Validate header json
            if (isHeaderPageFile) {
                // The apply site is written into the context first, because the rule validator's
                // validateRule reads it from there.
                headerRuleValidator.setApplySite(applySite, context);
                headerRuleValidator.doValidate(page, context, results);
            }

            // 6.2 Validate footer json
            if (isFooterPageFile) {
                footerRuleValidator.setApplySite(applySite, context);
                footerRuleValidator.doValidate(page, context, results);
            }
        } else if (pageTemplate != null) {
            // 返回 PageTypeID，需要在页面配置文件里有定义
            int pageTypeID = pageTemplate.getType().getID();
            // Page rules depend on both the apply site and the page type, so both go into the
            // context before validation.
            pageRuleValidator.setApplySiteAndPageTypeID(applySite, pageTypeID, context);
            pageRuleValidator.doValidate(page, context, results);
        }

        if (Configs.isSdkMode()) {
        }
    }

    /**
     * 需要 Phantom.js 支持
     *
     * @param jsonFile
     * @param siteTemplate
     */
    protected void validateModuleWidthInPage(File jsonFile, SiteTemplate siteTemplate, ValidationResults<String> results) {
        // Only pages listed in the template are measured; any other file returns with no results.
        String pageFileName = jsonFile.getName();
        Page page = siteTemplate.getPageTemplate(pageFileName);
        if (page == null) {
            return;
        }

        final String hostAddress = NetworkUtil.getLocalHostAddress();
        // Integer.getInteger falls back to 8080 when the sdk.web.port system property is missing
        // or not an integer.
        final int port = Integer.getInteger("sdk.web.port", 8080);

        String templateDirectoryName = siteTemplate.getTemplateDirectory().getName();
        // The page name used in the URL is the file name up to ".json"; for example "index.json"
        // becomes "index".
        String pageName = StringUtils.substringBefore(pageFileName, ".json");
        SiteLayout siteLayout = Configs.getSiteLayout(TemplateUtil.getApplySite(siteTemplate));
        // The widths are copied into a list only so the last element can be indexed. The width
        // used is the last one in the set's iteration order.
        List<String> widthList = Lists.newArrayList(siteLayout.getSiteLayoutColumnWidthSet());

        // 最大宽度
        final String maxWidth = widthList.get(widthList.size() - 1);
        String url = String.format("http://%s:%d/htdocs/%s/%s", hostAddress, port, templateDirectoryName, pageName, maxWidth);

        File phantomJsRootDirectory = PhantomJsExecutor.getPhantomJsRootDirectory();
        final File pageValidationJsFile = new File(phantomJsRootDirectory, "page-validation.js");

        PhantomJsExecutor phantomJsExecutor = new PhantomJsExecutor();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // The script runs with the page URL and the width. Its captured output is then parsed
            // as Java properties, and a non-blank value under a known key marks a failed check.
            phantomJsExecutor.execute(outputStream, pageValidationJsFile.getAbsolutePath(), url, maxWidth);

            Properties properties = new Properties();
            ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream.toByteArray());
            properties.load(inputStream);
            String navHeight = properties.getProperty("nav.height.should.be.gt.zero");
            // A non-blank "nav.height.should.be.gt.zero" value adds an error naming the page.
            if (StringUtils.isNotBlank(navHeight)) {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 16, page.getName());
                results.add(result);
            }

            String fullWidthModuleCount = properties.getProperty("full.width.modules.over.limit");
            // A non-blank "full.width.modules.over.limit" value adds an error carrying the page
            // name and the reported count.
            if (StringUtils.isNotBlank(fullWidthModuleCount)) {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 17, page.getName(), fullWidthModuleCount);
                results.add(result);
            }
        } catch (IOException e) {
            // A failure while running the script or reading its output is only logged; no
            // validation result is added for it.
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Validate page thumbnail
     *
     * @param templateDirectory
     * @param pageTemplate
     * @param results
     */
    protected void validatePageThumbnail(File templateDirectory, Page pageTemplate, Map<String, Object> context, ValidationResults<String> results) {
        String thumbnailRelativePath = pageTemplate.getThumbnail();
        // Blank thumbnails and thumbnails starting with "http:" are skipped. Every other value is
        // resolved against the template directory.
        if (StringUtils.isBlank(thumbnailRelativePath) || thumbnailRelativePath.startsWith("http:")) {
            // The remote file cannot validate
            return;
        }
        // Both the page file and the thumbnail are resolved against the template directory, not
        // against the JSON file's location.
        File pageFile = new File(templateDirectory, pageTemplate.getFile());
        File thumbnailFile = new File(templateDirectory, thumbnailRelativePath);

        // ThumbnailValidator.PAGE is a shared instance that reads its source file and label from
        // the context. They are set before doValidate, and the source file is cleared afterwards
        // so a later thumbnail check does not see this page's file.
        ThumbnailValidator instance = ThumbnailValidator.PAGE;
        instance.setSourceFile(pageFile, context);
        instance.setSourceLabel(pageTemplate.getName(), context);
        instance.doValidate(thumbnailFile, context, results);
        instance.clearSourceFile(context);
    }

    /**
     * 对页面的布局结构进行校验
     * <p/>
     * 基础模板只支持基础的布局类型
     *
     * @param applySite
     * @param jsonPage
     * @param pageName
     * @param results
     */
    protected void validatePageLayoutType(int applySite, com.taobao.tae.sdk.api.json.Page jsonPage, String pageName, ValidationResults<String> results) {
        // ApplySites.valueOf maps the numeric site to the enum that also appears in the error
        // message.
        final ApplySites applySites = ApplySites.valueOf(applySite);
        boolean isBasicTemplate = ApplySites.AE_WINPORT_BASIC.equals(applySites);
        // 对每个 Layout 的布局类型进行验证
        for (Layout layout : jsonPage.getLayouts()) {
            String layoutTypeName = layout.getType();
            try {
                // Lookup failures and the exception thrown below land in the same catch. A type
                // that cannot be resolved and a type outside basicLayoutType on the basic site
                // therefore give the same error, one per offending layout, carrying the site, page
                // name and type name.
                LayoutType layoutType = LayoutType.getLayoutType(layoutTypeName);
                if (isBasicTemplate) {
                    if (!basicLayoutType.contains(layoutType)) {
                        throw new UnsupportedOperationException();
                    }
                }

            } catch (Exception e) {
                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 7, applySites, pageName, layoutTypeName);
                results.add(result);
            }
        }
    }

    /**
     * 已验证的 Module 的 ID Set 集合
     *
     * @return
     */
    @Nonnull
    private Set<String> getValidatedModuleIDsSet() {
        // Key under which the set of visited module directories is stored in the thread-local
        // context.
        final String id = "validated.module.ids.set";
        ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();
        // The set lives in the thread-local context and is never cleared here. It holds module
        // directory paths, so a module directory is handled at most once per thread.
        Set<String> validatedModuleIDsSet = (Set<String>) threadLocalContext.get(id);
        // The first call on a thread creates and stores the set. Later calls on that thread,
        // across files and templates, get the same instance.
        if (validatedModuleIDsSet == null) {
            validatedModuleIDsSet = Sets.newHashSet();
            threadLocalContext.set(id, validatedModuleIDsSet);
        }
        return validatedModuleIDsSet;
    }

    /**
     * validate module folder and module bean from json file of page
     *
     * @param jsonFile
     * @param context
     * @param isHeaderOrFooterPageFile
     * @param results
     * @param page
     */
    protected void validateModuleFromJson(File jsonFile, Map<String, Object> context,
                                          boolean isHeaderOrFooterPageFile, ValidationResults<String> results,
                                          com.taobao.tae.sdk.api.json.Page page) {
        // Because the set persists per thread, a module reused by several pages validated on one
        // thread has its directory validated only for the first page.
        final Set<String> validatedModuleIDsSet = getValidatedModuleIDsSet();

        File templateDirectory = jsonFile.getParentFile();
        File modulesDirectory = new File(templateDirectory, "modules");
        if (page != null) {
            List<Layout> layouts = page.getLayouts();
            for (Layout layout : layouts) {
                Map<String, List<ModuleLayout>> modulesMap = layout.getModules();
                Collection<List<ModuleLayout>> moduleLayoutList = modulesMap.values();
                for (List<ModuleLayout> moduleLayout : moduleLayoutList) {
                    for (ModuleLayout mLayout : moduleLayout) {
                        String moduleID = mLayout.getModuleID();
                        // Each module ID is resolved as a folder under the template's "modules"
                        // directory. Its absolute path is the key, so the same ID in two templates
                        // counts as two distinct modules.
                        File moduleDirectory = new File(modulesDirectory, moduleID);
                        String moduleKey = moduleDirectory.getAbsolutePath();
                        // A module directory seen before skips the directory validation, but a
                        // header or footer reusing it is still checked for JavaScript.
                        if (validatedModuleIDsSet.contains(moduleKey)) {
                            // The header/footer JavaScript rule is applied per file even for
                            // already-visited modules. This way a module first validated from an
                            // ordinary page is still reported when the global header or footer
                            // uses it.
                            if (isHeaderOrFooterPageFile && moduleDirectory.exists()
                                && FileSystemUtil.isJavaScriptedModule(moduleDirectory)) {
                                results.add(ValidatorUtil.newErrorResult(majorErrorCode, 11, jsonFile.getName()));
                            }
                        } else {
                            // An existing directory gets the full module directory validation; for
                            // a header or footer it is then also tested for JavaScript.
                            if (moduleDirectory.exists()) {
                                moduleDirectoryValidator.doValidate(moduleDirectory, context, results);
                                // 全局页面不能包含JavaScript模块
                                if (isHeaderOrFooterPageFile && FileSystemUtil.isJavaScriptedModule(moduleDirectory)) {
                                    ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 11,
                                                                                     jsonFile.getName());
                                    results.add(result);
                                }
                            } else {
                                // A missing directory adds an error carrying the JSON file name
                                // and the module ID. The directory itself is not validated.
                                ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 6, jsonFile.getName(),
                                                                                 moduleID);
                                results.add(result);
                            }

                            // The directory is recorded even when it is missing, so the
                            // missing-module error appears once per directory per thread.
                            validatedModuleIDsSet.add(moduleKey);
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否为全局页头文件的检测
     *
     * @param jsonPageFile
     * @param siteTemplate
     * @return
     */
    protected boolean isHeaderPageFile(File jsonPageFile, SiteTemplate siteTemplate) {
        // File.equals compares abstract pathnames, not resolved files. The JSON file matches only
        // when its path is spelled the same as the template's absolute path joined with the header
        // path.
        String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
        String headerPath = siteTemplate.getGlobalHeader();
        File headerFile = new File(templateDirectoryAbsolutePath, headerPath);
        return jsonPageFile.equals(headerFile);
    }

    /**
     * 是否为全局页尾文件的检测
     *
     * @param jsonPageFile
     * @param siteTemplate
     * @return
     */
    protected boolean isFooterPageFile(File jsonPageFile, SiteTemplate siteTemplate) {
        // Same pathname comparison as for the header, using the template's global footer path.
        String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
        String footerPath = siteTemplate.getGlobalFooter();
        File footerFile = new File(templateDirectoryAbsolutePath, footerPath);
        return jsonPageFile.equals(footerFile);
    }

    /**
     * 验证json页面文件是否是按照约定放到对应的模版文件夹之内
     *
     * @param jsonFile
     * @param results
     */
    protected void validateJsonFilePath(File jsonFile, SiteTemplate siteTemplate, ValidationResults<String> results) {
        // 校验json页面文件放到正确的模板文件夹之内
        String parentFilePath = jsonFile.getParentFile().getAbsolutePath();
        String templateDirectoryAbsolutePath = siteTemplate.getTemplateDirectoryAbsolutePath();
        // A plain string comparison of absolute paths; a JSON file nested in a subfolder of the
        // template fails it.
        if (!parentFilePath.equals(templateDirectoryAbsolutePath)) {
            // The error carries the part of the parent path after the template path. For example,
            // a parent /t/sub under template /t gives /sub.
            String relativePath = StringUtils.substringAfter(parentFilePath, templateDirectoryAbsolutePath);
            ValidationResult<String> result = ValidatorUtil.newErrorResult(majorErrorCode, 5, relativePath);
            results.add(result);
        }
    }

}
