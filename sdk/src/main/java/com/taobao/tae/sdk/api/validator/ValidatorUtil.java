/*
 * Shared helpers for template validators: they build error and warning results under one module
 * code, and keep parsed or scanned data in a caller-supplied context map so later validators in
 * the same run reuse it instead of repeating the work. Each getter checks the map under a derived
 * key, computes and stores on a miss, then returns the stored value. Most keys come from absolute
 * paths, some with a prefix, so entries for different directories or kinds stay apart. The map is
 * the only shared state, so callers must pass the same map through a run.
 */
package com.taobao.tae.sdk.api.validator;

import com.google.common.base.Predicate;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.TemplateUtil;

import java.io.File;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.filefilter.FileFileFilter;

/**
 * 校验Util
 *
 */
public class ValidatorUtil {

    /**
     * 错误编码
     */
    public static final String MODULE_ERROR_CODE = "TAE-SDK";

    /**
     * Context keys with fixed names hold one value per map, whatever directory a caller names.
     */
    public static final String MODULE_PAGE_ELEMENT_CONTEXT_NAME = "module.page.element";
    public static final String MODULE_ID_CONTEXT_NAME = "module.id";
    public static final String TEMPLATE_ALL_SUB_FILES_CONTEXT_NAME = "template.all.sub.files";

    public static final String SITE_TEMPLATE_CONTEXT_NAME = "site.xml";
    public static final String MODULE_TEMPLATE_CONTEXT_NAME = "module.xml";

    /**
     * Keyed by the absolute path of module.xml, so relative and absolute forms of one directory
     * share one cache entry.
     */
    protected static String getModuleTemplateContextName(final File moduleDirectory) {
        final String contextName = new File(moduleDirectory, MODULE_TEMPLATE_CONTEXT_NAME).getAbsolutePath();
        return contextName;
    }

    /**
     * Prepends MODULE_ERROR_CODE; the major and minor codes and the arguments go to Validators
     * unchanged.
     */
    public static <R> ValidationResult<R>  newErrorResult(int majorErrorCode, int minorErrorCode, Object... arguments) throws NullPointerException {
        return Validators.newErrorResult(MODULE_ERROR_CODE, majorErrorCode, minorErrorCode, arguments);
    }

    public static <R> ValidationResult<R> newWarnResult(int majorErrorCode, int minorErrorCode, Object... arguments) throws NullPointerException {
        return Validators.newWarnResult(MODULE_ERROR_CODE, majorErrorCode, minorErrorCode, arguments);
    }

    /**
     * One scanner instance is shared by all calls.
     */
    private static final FileScanner fileScanner = FileScanner.getSingleton();

    @Nonnull
    @ReadOnly
    public static Set<File> getAllSubFilesSet(final File templateDirectory, final Map<String, Object> context) {
        // The cast is unchecked, so any non-Set value stored under this key fails with
        // ClassCastException.
        @SuppressWarnings("unchecked")
        Set<File> allSubFilesSet = (Set<File>) context.get(TEMPLATE_ALL_SUB_FILES_CONTEXT_NAME);
        // The key is fixed, so once a set is stored, later calls return it even when they name
        // another template directory.
        if (allSubFilesSet == null) {
            // Scans recursively (true) and keeps only regular files, not directories; the cached
            // set is marked read-only because every caller shares it.
            allSubFilesSet = fileScanner.scan(templateDirectory, FileFileFilter.FILE, true);
            context.put(TEMPLATE_ALL_SUB_FILES_CONTEXT_NAME, allSubFilesSet);
        }
        return allSubFilesSet;
    }

    protected static String getSiteTemplateContextName(final File templateDirectory) {
        return new File(templateDirectory, SITE_TEMPLATE_CONTEXT_NAME).getAbsolutePath();
    }

    @Nonnull
    public static SiteTemplate getSiteTemplate(final File templateDirectory, final Map<String, Object> context) throws Exception {
        final String contextName = getSiteTemplateContextName(templateDirectory);
        SiteTemplate siteTemplate = (SiteTemplate) context.get(contextName);
        if (siteTemplate == null) {
            final File siteDescriptor = new File(templateDirectory, SITE_TEMPLATE_CONTEXT_NAME);
            siteTemplate = TemplateUtil.parseSite(siteDescriptor, true, false);
            context.put(contextName, siteTemplate);
            // Also stored under the bare "site.xml" key, so code reading that fixed key gets the
            // site parsed most recently.
            context.put(SITE_TEMPLATE_CONTEXT_NAME, siteTemplate);
        }
        return siteTemplate;
    }

    /**
     * Returns the value stored for the template directory. When none is stored, defaultValue is
     * stored and returned.
     */
    public static int getApplySite(final SiteTemplate siteTemplate, final Map<String, Object> context, final int defaultValue) {
        final String applySiteContextName = getApplySiteContextName(siteTemplate);
        Integer applySite = (Integer) context.get(applySiteContextName);
        if (applySite == null) {
            // Example: with no entry and defaultValue 1, 1 is stored and returned; a later call
            // passing 2 still returns 1.
            applySite = defaultValue;
            context.put(applySiteContextName, applySite);
        }
        return applySite;
    }

    protected static String getJsonPageContextName(final File jsonFile) {
        // The prefix keeps JSON entries apart from the site.xml and module.xml keys, which are
        // bare absolute paths.
        return "json-file:".concat(jsonFile.getAbsolutePath());
    }

    @Nullable
    protected static Page getJsonPage(final File jsonFile, final Map<String, Object> context) {
        final String contextName = getJsonPageContextName(jsonFile);
        // Only reads the map; returns null when nothing is stored for this file.
        return (Page) context.get(contextName);
    }

    protected static String getApplySiteContextName(final SiteTemplate siteTemplate) {
        // Keyed by template directory, so every SiteTemplate from one directory shares one value.
        return "apply-sites:".concat(siteTemplate.getTemplateDirectoryAbsolutePath());
    }

    /**
     * Parses module.xml once per context. A parse failure propagates and nothing is cached.
     */
    public static ModuleTemplate getModuleTemplate(final File moduleDirectory, final Map<String, Object> context) throws Exception {
        final String contextName = getModuleTemplateContextName(moduleDirectory);
        ModuleTemplate moduleTemplate = (ModuleTemplate) context.get(contextName);
        if (moduleTemplate == null) {
            final File moduleDescriptor = new File(moduleDirectory, MODULE_TEMPLATE_CONTEXT_NAME);
            moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
            context.put(contextName, moduleTemplate);
        }
        return moduleTemplate;
    }

    /**
     * Returns a live view. Later changes to fileSets show through, and adding a non-json file to
     * the view throws IllegalArgumentException.
     */
    public static Set<File> filterJsonPageFilesSet(final Set<File> fileSets) {
        return Sets.filter(fileSets, jsonFilePredicate);
    }

    /**
     * The predicate holds no state, so one instance serves every filtered view.
     */
    private static final JsonFilePredicate jsonFilePredicate = new JsonFilePredicate();

    public static class JsonFilePredicate implements Predicate<File> {

        @Override
        public boolean apply(final File file) {
            // The suffix match is case-sensitive, so ".JSON" is excluded.
            return file.getName().endsWith(".json");
        }
    }

    @Nonnull
    public static String getErrorMessage(final ValidationResults<?> results, final String lineSeparator) {
        final StringBuilder errorMessageBuilder = new StringBuilder();
        // A valid result set yields an empty string.
        if (!results.isValid()) {
            //fail
            for (final ValidationResult<?> result : results.getAllErrorResults()) {
                // Every message, the last included, is followed by the separator: two errors "a"
                // and "b" with "\n" give "a\nb\n".
                errorMessageBuilder.append(result.getMessage()).append(lineSeparator);
            }
        }
        return errorMessageBuilder.toString();
    }
}
