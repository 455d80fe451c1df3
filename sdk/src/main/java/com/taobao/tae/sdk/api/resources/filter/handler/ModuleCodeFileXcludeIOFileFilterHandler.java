/*
 * Builds a filter that matches a module's own code file. It parses module.xml in the module
 * directory through the shared context cache. Only for a local module, as ModuleUtil decides from
 * the module id, does it return a filter for the file the descriptor names; otherwise the filter
 * matches nothing.
 */
package com.taobao.tae.sdk.api.resources.filter.handler;

import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.resources.filter.SameFileFilter;
import com.taobao.tae.sdk.api.util.ModuleUtil;

import java.io.File;
import java.util.Map;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * 模块代码过滤器
 * 
 * 如果模块为本地模块，返回模块代码文件的过滤器；否则，返回{@link FalseFileFilter}
 * 
 * 如果{@link ModuleTemplate}实例不存在或者不合法，返回{@link FalseFileFilter}
 * 
 *  
 */
public class ModuleCodeFileXcludeIOFileFilterHandler extends AbstractXcludeIOFileFilterHandler {

	@Override
	public IOFileFilter handle(File moduleDirectory, Map<String, String> parametersMap, Map<String, Object> context) {
		// A missing or unparsable module.xml yields null here, which the next step turns into a
		// filter that matches nothing.
		ModuleTemplate moduleTemplate = parseModuleTemplate(moduleDirectory, context);
		if (moduleTemplate == null) {
			return FalseFileFilter.INSTANCE;
		}

		String moduleID = moduleTemplate.getId();
		// For example, moduleDirectory /w/module/abc with file attribute "abc.vm" yields a filter
		// that matches only /w/module/abc/abc.vm. The file is not checked for existence.
		if (ModuleUtil.isLocalModule(moduleID)) {
			// module/{module-id}/{the value of file attribute of module element}
			String moduleCodeFilePath = moduleTemplate.getFile();
			// 拼接出完成的模块文件路径
			File moduleCodeFile = new File(moduleDirectory, moduleCodeFilePath);
			// 过滤返回当前模块代码的过滤器
			IOFileFilter ioFileFilter = new SameFileFilter(moduleCodeFile);

			return ioFileFilter;
		}

		// Non-local modules get FalseFileFilter, which accepts no file.
		return FalseFileFilter.INSTANCE;
	}

}
