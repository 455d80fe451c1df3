/*
 * Runs markup or CSS through a TBMLFilter configured for taeapp. The static initializer loads the
 * filter rules once, when the class is initialized, and turns any failure into an Error. It then
 * registers the zh message bundle used to turn filter reasons into text. Each filter call builds a
 * fresh TBMLFilter that shares the caller's context map, so attribute callbacks can read and write
 * that map.
 */
package com.taobao.tae.sdk.app.util;

import com.taobao.top.tbml.config.ConfigFileLoader;
import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.logger.FilteredLogger;
import com.taobao.top.tbml.logger.FilteredReason;
import com.taobao.top.tbml.logger.MessageBundle;
import com.taobao.top.tbml.logger.MessageManager;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TBMLfilterHelper {
    protected static final MessageBundle messageBundle;

    static {
        try {
            ConfigFileLoader configFileLoader = new ConfigFileLoader();
            configFileLoader.load("tbml-filter-grid-configs.xml");
        } catch (Exception ex) {
            throw new Error("装载过滤规则配置文件出错", ex);
        }

        MessageManager.registerMessageBundle("META-INF/tbml-filter-messages", "zh");
        messageBundle = MessageManager.getMessageBundle("zh");
    }

    public static String filter(String content, boolean isCSS, Map<String, Object> filterContext, FilteredLogger filteredLogger) {
        TBMLFilter filter = new TBMLFilter("taeapp", filteredLogger);
        filter.setContextMap(filterContext);

        // isCSS selects the CSS sub-filter instead of the markup filter.
        return isCSS ? filter.getCssFilter().filterCss(content, "") : filter.filter(content, "");
    }

    /**
     * A FilteredLogger that writes each reason's message from the zh bundle at error level. It
     * skips the lookup when error logging is off.
     */
    private static class LoggingFilteredLogger implements FilteredLogger {
        private final Logger logger = LoggerFactory.getLogger(this.getClass());

        public static final LoggingFilteredLogger INSTANCE = new LoggingFilteredLogger();

        @Override
        public void log(FilteredReason reason, Map<String, String> context) {
            if (logger.isErrorEnabled()) {
                final String errorMessage = messageBundle.getMessage(reason, context);
                logger.error(errorMessage);
            }
        }
    }
}
