/*
 * Builds a filter that matches every page file declared in a template's site.xml, plus its global
 * header and footer files. Paths from the descriptor are resolved against the template directory
 * and collected into one set for SameFileFilter. A missing or unparsable descriptor yields a
 * filter that matches nothing.
 */
package com.taobao.tae.sdk.api.resources.filter.handler;

import com.google.common.collect.Sets;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.Pages;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.resources.filter.SameFileFilter;

import java.io.File;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.filefilter.FalseFileFilter;
import org.apache.commons.io.filefilter.IOFileFilter;

/**
 * 页面过滤器
 * 
 * 返回包含所有页面的{@link IOFileFilter}
 * 
 *  
 */
public class PageFileXcludeIOFileFilterHandler extends AbstractXcludeIOFileFilterHandler {

	@Override
	public IOFileFilter handle(File templateDirectory, Map<String, String> parametersMap, Map<String, Object> context) {
		// The parsed site model comes from the context cache when another handler has already
		// parsed this directory's site.xml.
		SiteTemplate siteTemplate = parseSiteTemplate(templateDirectory, context);
		if (siteTemplate == null) {
			return FalseFileFilter.INSTANCE;
		}

		// A hash set stores a page path once even when several pages, or the header and a page,
		// share it. Order is irrelevant for matching.
		Set<File> pageFilesSet = Sets.newHashSet();

		// pages
		// 获取pages对象
		Pages pages = siteTemplate.getPages();
		// Page files are added whether or not they exist on disk.
		for (Page page : pages.getPage()) {
			// 页面对应的文件路径：templateDirectory/{page file}
			// Page对象实例的file属性如：/templates/1/editor/test.vm
			// templateDirectory参数如：e:/dev/project/test1.0/web/website/template/1
			// 组合后得到该Page文件的绝对路径：e:/dev/project/test1.0/web/website/template/1/editor/test.vm
			File pageFile = new File(templateDirectory, page.getFile());
			// 页面对应的文件
			pageFilesSet.add(pageFile);
		}
		
		// global + header
		String headerFilePath = siteTemplate.getGlobalHeader();
		// global + footer
		String footerFilePath = siteTemplate.getGlobalFooter();
		
		// 拼接出Header文件绝对路径
		File headerFile = new File(templateDirectory, headerFilePath);
		// 拼接出Footer文件绝对路径
		File footerFile = new File(templateDirectory, footerFilePath);
		
		// The header and footer are added without an existence check. For example, a global header
		// "common/header.vm" adds templateDirectory/common/header.vm.
		pageFilesSet.add(headerFile);
		pageFilesSet.add(footerFile);

		IOFileFilter ioFileFilter = new SameFileFilter(pageFilesSet);

		return ioFileFilter;

	}

}
