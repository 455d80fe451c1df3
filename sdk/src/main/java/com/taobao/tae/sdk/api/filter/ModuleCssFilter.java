/*
 * CSS filter for one module. It builds a ModuleCssRuleFilter from the module class name, installs
 * it as the rule filter, and routes the error message list through that rule filter. The class is
 * annotated as not thread-safe.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.top.tbml.filter.TBMLFilter;
import com.taobao.top.tbml.logger.FilteredLogger;

import java.util.List;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * 模块的Css内容校验过滤器
 * 
 */
@NotThreadSafe
public class ModuleCssFilter extends SdkCssFilter {

	/**
	 * 默认的module css配置文件的class path
	 */
	public static final String DEFAULT_MODULE_CSS_CONFIG_CLASS_PATH = "META-INF/tbml-filter-sdk-module-css.xml";
	
	/**
	 * 默认的module css配置文件的config id
	 */
	@Deprecated
	public static final String DEFAULT_MODULE_CSS_CONFIG_ID = "sdk-module-css";

	/**
	 * 模块类名
	 */
	private final String moduleClassName;

	/**
	 * 模块的css规则过滤器
	 */
	private final ModuleCssRuleFilter moduleCssRuleFilter;

	/**
	 * 
	 * @param filter
	 * @param moduleClassName
	 *            模块的class name
	 * @param logger
	 */
	public ModuleCssFilter(TBMLFilter filter, String moduleClassName,
			FilteredLogger logger) {
		super(filter, logger);
		this.moduleClassName = moduleClassName;
		// The same rule filter object is installed in the parent and kept in a field, so the error
		// list read through this class is the one that rule filter fills.
		this.moduleCssRuleFilter = new ModuleCssRuleFilter(moduleClassName);
		this.setCssRuleFilter(moduleCssRuleFilter);
	}

	/**
	 * @return the errorMessagesListRecorder
	 */
	@Override
	public List<String> getErrorMessagesListRecorder() {
		// Overrides the inherited accessor so that reads go to the rule filter's list.
		return moduleCssRuleFilter.getErrorMessagesListRecorder();
	}

	/**
	 * @param errorMessagesListRecorder
	 *            the errorMessagesListRecorder to set
	 */
	@Override
	public void setErrorMessagesListRecorder(
			List<String> errorMessagesListRecorder) {
		this.moduleCssRuleFilter
				.setErrorMessagesListRecorder(errorMessagesListRecorder);

	}

	/**
	 * @return the moduleClassName
	 */
	public String getModuleClassName() {
		return moduleClassName;
	}

}
