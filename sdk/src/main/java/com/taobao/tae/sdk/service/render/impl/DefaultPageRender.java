/*
 * Renders a page file to HTML by parsing its JSON and making sure the layout manager holds layouts
 * for it, creating them when none are stored. Each layout's template text is then filled in by
 * replacing "${column}" placeholders with the concatenated output of that column's module renders.
 * Finished layouts are joined in page order. A failing module becomes inline message text, while
 * any other failure inside a layout aborts the page as a RenderException.
 */
package com.taobao.tae.sdk.service.render.impl;

import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderException;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.api.json.Layout;
import com.taobao.tae.sdk.api.json.ModuleLayout;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.render.ModuleRender;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.render.ModuleRenderContextBuilder;
import com.taobao.tae.sdk.api.render.PageRender;
import com.taobao.tae.sdk.api.util.LayoutUtil;
import com.taobao.tae.sdk.api.util.PageUtil;
import com.taobao.tae.sdk.manager.LayoutManager;
import com.taobao.tae.sdk.manager.ModuleManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("pageRender")
public class DefaultPageRender implements PageRender {

	@Autowired
	private ModuleManager moduleManager;

	@Autowired
	private ModuleRenderContextBuilder moduleRenderContextBuilder;

	@Autowired
	private LayoutManager layoutManager;

	private final Logger logger = LoggerFactory.getLogger(getClass());
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	@SuppressWarnings("unchecked")
	@Override
	public String render(final File pageFile) throws NullPointerException, IllegalArgumentException, RenderException, RenderEngineException {
		// Only this directory's name, not its full path, keys the layout lookup below.
		File templateDirectory = pageFile.getParentFile();

		Page jsonPage = PageUtil.parseJSONPage(pageFile);
		// page layouts
		List<Layout> layoutsList = jsonPage.getLayouts();
		StringBuilder pageContent = new StringBuilder();

		int layoutsListSize = layoutsList.size();

		String pageFileName = pageFile.getName();
		String templateDirectoryName = templateDirectory.getName();
		// For example, a page at shop/index.json is looked up as ("shop", "index.json").
		Map<Integer, com.taobao.tae.sdk.model.Layout> layoutsMap = layoutManager.getLayoutsMap(templateDirectoryName, pageFileName);
		if (layoutsMap.isEmpty()) {
			try {
				// Creation happens only when nothing is stored. A failure is logged and rendering
				// goes on, since the loop below reads layouts from the parsed JSON page, not from
				// this map.
				layoutManager.createPageLayouts(jsonPage, templateDirectoryName);
				if (logger.isInfoEnabled()) {
					logger.info(defaultMessage.getMessage("template.page.init.layout",
							new Object[]{templateDirectory.getAbsoluteFile(), pageFileName}));
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error(defaultMessage.getMessage("template.page.init.layout.failed",
							new Object[]{templateDirectory.getAbsoluteFile(), pageFileName}), e);
				}
			}
		}

		for (int i = 0; i < layoutsListSize; i++) {
			Layout layout = layoutsList.get(i);
			String layoutTypeName = layout.getType();
			LayoutType layoutType = LayoutType.getLayoutType(layoutTypeName);
			/* get layout template page content. */
			String layoutContent = LayoutUtil.getLayoutTemplatePageContent(layoutType);
			// page modules
			try {
				// The index i ties each set of contexts to the layout's position on the page.
				Map<String, List<ModuleRenderContext>> moduleRenderContextsMap = moduleRenderContextBuilder.newModuleRenderContextsMap(
						templateDirectory, pageFile, layoutTypeName, i);

				Map<String, List<ModuleLayout>> moduleLayoutsMap = layout.getModules();
				for (Map.Entry<String, List<ModuleLayout>> moduleLayoutsEntry : moduleLayoutsMap.entrySet()) {

					String layoutColumnName = moduleLayoutsEntry.getKey();
					StringBuilder layoutColumnContent = new StringBuilder();

					// 进行模块内容替换占位符定义。
					String placeholder = "${" + layoutColumnName + "}";
					// If the builder has no entry for this column, the list is null and the loop
					// throws. The exception is caught below and fails the whole page.
					List<ModuleRenderContext> moduleRenderContextsList = moduleRenderContextsMap.get(layoutColumnName);
					for (ModuleRenderContext moduleRenderContext : moduleRenderContextsList) {
						String moduleID = moduleRenderContext.getModuleID();
						final ModuleRender moduleRender = moduleManager.getModuleRender(moduleID);

						try {
							String moduleRenderedContent = moduleRender.render(moduleRenderContext);
							layoutColumnContent.append(moduleRenderedContent);
						} catch (Exception e) {
							// 注意：渲染布局模块内容失败，则继续渲染其他模块。
							final String message = defaultMessage.getMessage("local.module.render.error",
									new Object[]{moduleID, e.getMessage()});
							// Only this module's output becomes the message text, so the remaining
							// modules and columns still render.
							layoutColumnContent.append(message);
						}
					}
					// Every occurrence is replaced. For example, column "main" with module outputs
					// "A" and "B" turns each "${main}" into "AB". Placeholders of columns absent
					// from the modules map stay in the text.
					layoutContent = StringUtils.replace(layoutContent, placeholder, layoutColumnContent.toString());
				}
			} catch (Exception e) {
				// Content from layouts already appended is dropped, because the exception leaves
				// the method.
				throw new RenderException(e);
			}
			pageContent.append(layoutContent);
		}

		return pageContent.toString();
	}

	/**
	 * Returns the segment map for a layout id, or inserts a new insertion-ordered one, so later
	 * calls with the same id share it.
	 */
	private Map<String, StringBuilder> getSegmentContentMap(Map<String, Map<String, StringBuilder>> layoutSegmentContentMap, String layoutID) {
		Map<String, StringBuilder> segmentContentMap = layoutSegmentContentMap.get(layoutID);
		if (segmentContentMap == null) {
			// 区域布局集合。
			segmentContentMap = Maps.newLinkedHashMap();
			layoutSegmentContentMap.put(layoutID, segmentContentMap);
		}
		return segmentContentMap;
	}

	/**
	 * Returns the builder for a segment, or creates and stores an empty one, so repeated appends
	 * accumulate in one builder.
	 */
	private StringBuilder getSegmentContent(Map<String, StringBuilder> segmentContentMap, String segment) {
		StringBuilder segmentContent = segmentContentMap.get(segment);
		if (segmentContent == null) {
			// 区域布局内容。
			segmentContent = new StringBuilder();
			segmentContentMap.put(segment, segmentContent);
		}
		return segmentContent;
	}

}
