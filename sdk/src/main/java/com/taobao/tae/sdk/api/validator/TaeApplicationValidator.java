/*
 * Walks every file under a module directory and collects the files the application ships. CSS
 * files pass through the TBML filter and JavaScript files optionally through Caja compilation,
 * each output written beside its source as an "_ed" file; images are kept as they are. The caller
 * controls filtering through keys in the context map. Whatever was collected is added as one
 * result when the walk ends, whether it finishes, stops at a failed file or hits an exception.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResultSupport;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.tae.sdk.api.util.JavaScriptUtil;
import com.taobao.top.tbml.logger.FilteredLogger;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TaeApplicationValidator extends
        AbstractValidator<File, TaeApplicationValidationResultValue> {

    /**
     * These are context keys that callers fill. REQUIRED_CAJA_COMPILATION_CONTEXT_NAME only needs
     * to be present: any non-null value turns Caja on, and MODULE_ID must then parse as an
     * integer.
     */
    public static final String FILTER_CONFIG_ID = "FILTER_CONFIG_ID", REQUIRED_CAJA_COMPILATION_CONTEXT_NAME = "required.caja.compilation", APPNAME = "APPNAME", MODULE_ID = "MODULE_ID", FILTER_VERSION = "FILTER_VERSION";
    private static final String FILE_TYPE_CSS = "CSS";
    private static final String FILE_TYPE_JS = "JS";
    private static final String FILE_DIR_ASSETS = "assets";
    private static final String FILE_DIR_IMAGES = "images";
    private static final Collection<String> ALLOW_IMGS = Configs.getSupportedImageFileExtensionNamesSet();

    @Override
    protected void doValidate(File moduleDir, Map<String, Object> context,
                              ValidationResults<TaeApplicationValidationResultValue> results)
            throws NullPointerException, IllegalArgumentException, RuntimeException {
        TaeApplicationValidationResultValue value = new TaeApplicationValidationResultValue();
        // CSS filter messages reach the results through this wrapper, while JavaScript errors are
        // added to results directly in filterjs.
        ValidationResultsFilteredLogger<TaeApplicationValidationResultValue> loggerRecorder = new ValidationResultsFilteredLogger<>(
                results);

        try {
            // The listing is recursive and covers every extension, so "_ed" outputs left from an
            // earlier run are picked up as ordinary CSS and JavaScript files.
            Collection<File> files = FileUtils.listFiles(moduleDir, null, true);
            for (Iterator<File> it = files.iterator(); it.hasNext(); ) {
                File file = it.next();
                String fileExt = FilenameUtils.getExtension(file.getAbsolutePath());

                if (StringUtils.equalsIgnoreCase(FILE_TYPE_CSS, fileExt)) {
                    File cssed = null;
                    // A blank filter output ends the whole walk, not just this file, and later
                    // files are not collected.
                    if (null != (cssed = filtercss(file, context, loggerRecorder)))
                        value.getAllCssFilesSet().add(cssed);
                    else
                        return;
                    continue;
                } else if (StringUtils.equalsIgnoreCase(FILE_TYPE_JS, fileExt)) {
                    File jsed;
                    if (null != (jsed = filterjs(file, context, results)))
                        value.getAllJavascriptFilesSet().add(jsed);
                    else
                        return;
                    continue;
                } else if (ALLOW_IMGS.contains(fileExt.toLowerCase())) {
                    value.getAllImagesFilesSet().add(file);
                    continue;
                }

            }

        } catch (Exception e) {
            // Any exception, such as a MODULE_ID that does not parse as a number, is only logged,
            // and the walk stops with the files gathered so far.
            LOGGER.error("", e);
            return;
        } finally {
            // the collected files are always reported, even after an early return
            ValidationResult result = new ValidationResultInner(value);
            results.add(result);
        }
        return;
    }

    public File filtercss(File css, Map<String, Object> context, FilteredLogger logger)
            throws IOException {
        String filterID = String.valueOf(context.get(FILTER_CONFIG_ID));
        String appName = String.valueOf(context.get(APPNAME));

        String filtered = SdkTBMLFilters.filterModuleCss(css, logger);
        if (StringUtils.isBlank(filtered)) return null;
        // For /m/a.css the output is /m/a_ed.css; append is false, so an existing file is
        // overwritten.
        File cssedFile = new File(css.getParent(), FilenameUtils.getBaseName(css.getAbsolutePath())
                + "_ed.css");
        FileUtils.write(cssedFile, filtered, false);
        return cssedFile;
    }

    public File filterjs(File js, Map<String, Object> context,
                         ValidationResults<TaeApplicationValidationResultValue> results) throws IOException {

        Object obj = context.get(REQUIRED_CAJA_COMPILATION_CONTEXT_NAME);

        // Without the flag, the original file is recorded unchanged.
        if (obj == null) {
            return js;
        }

        String jsContent = FileUtils.readFileToString(js);

        Integer moduleId = Integer.valueOf(String.valueOf(context.get(MODULE_ID)));

        String cajaed = JavaScriptUtil.getSecureJavaScriptContent(jsContent, moduleId);

        cajaed = StringEscapeUtils.unescapeHtml(cajaed);

        // The compiler's output starts with a status prefix. "code:1-" followed by a message is
        // reported as an error, and the null return stops the walk.
        if (StringUtils.startsWith(cajaed, "code:1-")) {
            String errorMessage = StringUtils.substringAfter(cajaed, "code:1-");

            ValidationResult result = ValidatorUtil.newErrorResult(300, 1, errorMessage);
            results.add(result);

            return null;
        }

        // Any other output counts as success and loses its first seven characters, the length of
        // "code:0-"; for example, "code:0-var a;" becomes "var a;".
        cajaed = StringUtils.substring(cajaed, "code:0-".length());

        File cajaedFile = new File(js.getParent(), FilenameUtils.getBaseName(js.getAbsolutePath())
                + "_ed.js");
        FileUtils.write(cajaedFile, cajaed, false);
        return cajaedFile;
    }

    class ValidationResultInner extends ValidationResultSupport<TaeApplicationValidationResultValue> {

        ValidationResultInner(TaeApplicationValidationResultValue value) {
            super(value);
        }
    }

    private static final Logger LOGGER = LoggerFactory.getLogger(TaeApplicationValidator.class);

}
