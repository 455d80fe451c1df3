/*
 * Static helpers that pass module HTML, module CSS and template extra CSS through TBML filters and
 * return the filtered text. A static initializer loads the filter rules and the "zh" message
 * bundle once, when the class is first used. Convenience overloads fill in default config IDs and
 * can wrap a caller's list in a logger that turns each filter reason into a message and appends
 * it. The CSS paths build a CSS filter around a new TBMLFilter and give it both the logger and the
 * list.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.config.ConfigFileLoader;
import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;
import com.taobao.top.tbml.logger.MessageBundle;
import com.taobao.top.tbml.logger.MessageManager;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

@Deprecated
public abstract class SdkTBMLFilterUtil {

    static {
        // Wrapping any load failure in an Error makes class initialization fail, so later uses of
        // the class fail too rather than filtering without the loaded rules.
        try {
            new ConfigFileLoader().load("META-INF/tbml-filter-sdk-configs.xml");
        } catch (Exception e) {
            throw new Error("装载过滤规则配置文件出错", e);
        }
        // The bundle is registered before it is fetched, and the recorder logger reads it through
        // messageBundle.
        MessageManager.registerMessageBundle("META-INF/tbml-filter-messages", "zh");
        messageBundle = MessageManager.getMessageBundle("zh");
        // These blank finals are declared below but must be assigned here, inside the static
        // block, because Java requires every static final to be set exactly once during
        // initialization.
        DEFAULT_MODULE_HTML_CONFIG_ID = "sdk-module-html";
        DEFAULT_EXTRA_CSS_CONFIG_ID = "sdk-extra-css";
    }
    
    /**
     * Static initializers run in text order, so this instance is created after the rules load. It
     * is one shared object reused by every filterExtraCss call.
     */
    private static final AbstractSdkCssRuleFilter templateExtraCssRuleFilter = new TemplateExtraCssRuleFilter();
    
    public static MessageBundle getMessageBundle() {
        return messageBundle;
    }
    
    protected static final MessageBundle messageBundle;

    public static final String DEFAULT_MODULE_HTML_CONFIG_ID;
    public static final String DEFAULT_EXTRA_CSS_CONFIG_ID;
    
    /**
     * Logger that stores readable messages in the list it is given; it keeps a reference to that
     * list and does not copy it.
     */
    public static final class ErrorMessagesListRecorderFilteredLogger implements
                                                                    FilteredLogger {
        private final List<String> errorMessagesListRecorder;

        public ErrorMessagesListRecorderFilteredLogger(
                                                       List<String> errorMessagesListRecorder) {
            this.errorMessagesListRecorder = errorMessagesListRecorder;
        }

        public void log(FilteredReason filteredReason,
                        Map<String, String> extraValues) {
            String errorMessage = messageBundle.getMessage(filteredReason,
                                                           extraValues);

            // Reasons whose message is blank (null, empty or whitespace only) are dropped, so the
            // list holds only non-blank texts.
            if (StringUtils.isNotBlank(errorMessage)) {
                errorMessagesListRecorder.add(errorMessage);
            }
        }

    }

    /**
     * A new TBMLFilter is built on every call from the given config ID. The second argument to
     * filter is passed as null.
     */
    public static String filterModuleHtml(String moduleHtmlConfigID,
                                          String moduleHtmlContent,
                                          FilteredLogger filteredLogger) {
        TBMLFilter filter = new TBMLFilter(moduleHtmlConfigID, filteredLogger);

        return filter.filter(moduleHtmlContent, null);
    }

    /**
     * The list must accept add whenever the filter reports a reason with a non-blank message,
     * since each such message is appended to it.
     */
    public static String filterModuleHtml(String moduleHtmlConfigID,
                                          String moduleHtmlContent,
                                          List<String> errorMessagesListRecorder) {
        FilteredLogger filteredLogger = new ErrorMessagesListRecorderFilteredLogger(
                                                                                    errorMessagesListRecorder);

        return filterModuleHtml(moduleHtmlConfigID, moduleHtmlContent,
                                filteredLogger);
    }

    /**
     * Uses DEFAULT_MODULE_HTML_CONFIG_ID, which is set in the static block to "sdk-module-html".
     */
    public static String filterModuleHtml(String moduleHtmlContent,
                                          FilteredLogger filteredLogger) {
        return filterModuleHtml(DEFAULT_MODULE_HTML_CONFIG_ID,
                                moduleHtmlContent, filteredLogger);
    }

    public static String filterModuleHtml(String moduleHtmlContent,
                                          List<String> errorMessagesListRecorder) {
        return filterModuleHtml(DEFAULT_MODULE_HTML_CONFIG_ID,
                                moduleHtmlContent, errorMessagesListRecorder);
    }

    /**
     * Wraps the list in a recorder logger and passes both the list and that logger to the full
     * overload.
     */
    public static String filterModuleCss(String moduleCssConfigID,
                                         String moduleCssContent,
                                         String moduleClassName,
                                         List<String> errorMessagesListRecorder) {
        FilteredLogger filteredLogger = new ErrorMessagesListRecorderFilteredLogger(
                                                                                    errorMessagesListRecorder);

        return filterModuleCss(moduleCssConfigID, moduleCssContent,
                               moduleClassName, errorMessagesListRecorder,
                               filteredLogger);
    }

    /**
     * The ModuleCssFilter gets the TBMLFilter, the module class name and the logger, and the list
     * is set on it separately. filterCss is called with an empty string as its second argument.
     */
    public static String filterModuleCss(String moduleCssConfigID,
                                         String moduleCssContent,
                                         String moduleClassName,
                                         List<String> errorMessagesListRecorder,
                                         FilteredLogger filteredLogger) {
        ModuleCssFilter moduleCssFilter = new ModuleCssFilter(
                                                              new TBMLFilter(moduleCssConfigID, filteredLogger),
                                                              moduleClassName,
                                                              filteredLogger);

        moduleCssFilter.setErrorMessagesListRecorder(errorMessagesListRecorder);

        return moduleCssFilter.filterCss(moduleCssContent, "");

    }

    /**
     * Unlike the HTML and extra CSS defaults, this config ID is written inline as "sdk-module-css"
     * rather than taken from a constant.
     */
    public static String filterModuleCss(String moduleCssContent,
                                         String moduleClassName,
                                         List<String> errorMessagesListRecorder) {
        return filterModuleCss("sdk-module-css", moduleCssContent,
                               moduleClassName, errorMessagesListRecorder);

    }

    /**
     * Uses DEFAULT_EXTRA_CSS_CONFIG_ID, which is "sdk-extra-css".
     */
    public static String filterExtraCss(String templateExtraCssContent,
                                        List<String> errorMessagesListRecorder) {
        return filterExtraCss(DEFAULT_EXTRA_CSS_CONFIG_ID,
                              templateExtraCssContent, errorMessagesListRecorder);
    }

    public static String filterExtraCss(String templateExtraCssConfigID,
                                        String templateExtraCssContent,
                                        List<String> errorMessagesListRecorder) {
        FilteredLogger filteredLogger = new ErrorMessagesListRecorderFilteredLogger(
                                                                                    errorMessagesListRecorder);

        return filterExtraCss(templateExtraCssConfigID,
                              templateExtraCssContent,
                              errorMessagesListRecorder, filteredLogger);
    }

    /**
     * Same pattern as the module CSS path, but built on SdkCssFilter with no class name.
     */
    public static String filterExtraCss(String templateExtraCssConfigID,
                                        String templateExtraCssContent,
                                        List<String> errorMessagesListRecorder,
                                        FilteredLogger filteredLogger) {
        SdkCssFilter sdkCssFilter = new SdkCssFilter(
                                                     new TBMLFilter(templateExtraCssConfigID, filteredLogger),
                                                     filteredLogger);
        // Every call sets the same shared rule filter, so any state inside it is shared across
        // calls.
        sdkCssFilter.setCssRuleFilter(templateExtraCssRuleFilter);
        sdkCssFilter.setErrorMessagesListRecorder(errorMessagesListRecorder);

        return sdkCssFilter.filterCss(templateExtraCssContent, "");

    }

}
