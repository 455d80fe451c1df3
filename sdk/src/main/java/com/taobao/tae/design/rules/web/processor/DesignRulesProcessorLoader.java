/*
 * Builds the table that maps a URI to a processor. It scans this interface's package for classes
 * that pass the processor filter, instantiates each one, and keys it by its requestURIMapping.
 * load wraps the result in a read-only view, and each call scans and instantiates again.
 */
package com.taobao.tae.design.rules.web.processor;

import com.google.common.collect.Maps;
import com.taobao.commons.util.filter.AndConditionMultiFilter;
import com.taobao.commons.util.filter.ConditionMultiFilter;
import com.taobao.commons.util.scanner.ClassScanner;
import com.taobao.commons.util.scanner.DefaultClassScanner;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesignRulesProcessorLoader {

	private final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * 获取URI与DesignRulesProcessor之间的映射
	 * 
	 * @return 该方法决不会返回null，即使没有找到类
	 */
	Map<String, DesignRulesProcessor> loadDesignRulesProcessorsMapping() {
		String packageName = DesignRulesProcessor.class.getPackage().getName();
		ClassScanner classScanner = new DefaultClassScanner();
		ConditionMultiFilter<Class<?>> filter = new AndConditionMultiFilter<Class<?>>();
		filter.addFilters(new DesignRulesProcessorClassFilter());
		// The set stays empty if scanning fails, so an IOException yields an empty table and a log
		// entry instead of an exception.
		Set<Class<?>> processorClassesSet = Collections.emptySet();
		try {
			processorClassesSet = classScanner.scan(getClass()
					.getClassLoader(), packageName, true, filter, true);
		} catch (IOException e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}

		Map<String, DesignRulesProcessor> processorsMapping = Maps
				.newLinkedHashMap();
		for (Class<?> processorClass : processorClassesSet) {
			try {
				DesignRulesProcessor designRulesProcessor = (DesignRulesProcessor) processorClass
						.newInstance();
				String requestURI = designRulesProcessor.requestURIMapping();
				// Blank mappings are skipped with a warning instead of being registered.
				if (StringUtils.isNotBlank(requestURI)) {
					processorsMapping.put(requestURI, designRulesProcessor);
				} else {
					if (logger.isWarnEnabled()) {
						String message = String.format(
								"%s实现类%s的#requestURIMapping()方法返回为空字符串！",
								DesignRulesProcessor.class.getName(),
								designRulesProcessor.getClass().getName());
						logger.warn(message);
					}
				}
			} catch (Exception e) {
				// Any instantiation failure aborts the whole load as an unchecked exception.
				throw new RuntimeException(e);
			}
		}
		// An empty table is only logged, so callers still get a map and never null.
		if (processorsMapping.isEmpty()) {
			if (logger.isWarnEnabled()) {
				String message = "无法获取DesignRulesProcessor的映射！";
				logger.warn(message);
			}
		} else {
			if (logger.isInfoEnabled()) {
				String message = String.format(
						"成功获取DesignRulesProcessor的映射:%s！",
						processorsMapping.toString());
				logger.info(message);
			}
		}

		return processorsMapping;
	}

	public Map<String, DesignRulesProcessor> load() {
		// Callers cannot modify the returned view.
		return Collections
				.unmodifiableMap(loadDesignRulesProcessorsMapping());
	}
}
