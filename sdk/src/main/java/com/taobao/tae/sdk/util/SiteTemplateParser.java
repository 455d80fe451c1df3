/*
 * Fills a caller's SiteTemplate with fixed defaults and writes it as site.xml into a given
 * directory. createTemplateXML is the only public entry: it runs the default-setting helpers on
 * the template, changing it in place, then passes it to TemplateUtil.writeSite. Any exception from
 * either step is logged and rethrown as a RuntimeException that names the target file. Each page
 * factory builds a new Page with a type, display name, PHP file and a thumbnail under
 * assets/images.
 */
package com.taobao.tae.sdk.util;

import com.taobao.tae.sdk.api.model.Author;
import com.taobao.tae.sdk.api.model.Global;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.Pages;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.TemplateUtil;

import java.io.File;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class SiteTemplateParser {

	private static Logger	logger	= Logger.getLogger(SiteTemplateParser.class);

	/**
	 * 方法描述：创建site.xml。
	 * <p/>
	 */
	public static void createTemplateXML(SiteTemplate siteTemplate, String destinationPath) {
		// destinationPath is used as the parent directory, and the file name is always site.xml.
		File siteDescriptorFile = new File(destinationPath, "site.xml");
		try {
			// Defaults are applied before writing so the XML carries them. The caller's template
			// stays changed even if the write then fails.
			setDefaultInfoIntoSiteTemplate(siteTemplate);
			TemplateUtil.writeSite(siteTemplate, siteDescriptorFile);
		} catch (Exception e) {
			logger.error(e);
			// The original exception is kept as the cause, so callers get one unchecked type
			// without losing the underlying error.
			throw new RuntimeException("Failed to create " + siteDescriptorFile.getPath(), e);
		}
	}

	private static void setDefaultInfoIntoSiteTemplate(SiteTemplate siteTemplate) {
		// Author fields are only filled when empty, while change notes, thumbnail, global and
		// pages are replaced whatever the template held.
		setBasicInforSiteTemplate(siteTemplate);
		setGlobalIntoSiteTemplate(siteTemplate);
		setParametersIntoSiteTemplate(siteTemplate);
		setPagesIntoSiteTemplate(siteTemplate);
	}

	private static void setPagesIntoSiteTemplate(SiteTemplate siteTemplate) {
		Pages pages = new Pages();
		List<Page> pageList = pages.getPage();
		// Pages are added in this order and written in the same order.
		pageList.add(createIndexPage());
		pageList.add(createDetailPage());
		pageList.add(createOtherPage());
		pageList.add(createSearchListPage());
		siteTemplate.setPages(pages);
	}

	private static void setBasicInforSiteTemplate(SiteTemplate siteTemplate) {
		siteTemplate.setChangeNotes("Change note");
		siteTemplate.setThumbnail("assets/images/frontpage.png");
		Author author = siteTemplate.getAuthor();
		// Created when absent so the empty checks below always have an author to read.
		if (author == null) {
			author = new Author();
			siteTemplate.setAuthor(author);
		}
		// StringUtils.isEmpty treats null and "" alike, so both get the default. A whitespace-only
		// value such as " " counts as set and is kept.
		if (StringUtils.isEmpty(author.getUrl())) {
			author.setUrl("http://www.taobao.com");
		}
		if (StringUtils.isEmpty(author.getWangwang())) {
			author.setWangwang("taobao");
		}

		if (StringUtils.isEmpty(author.getName())) {
			author.setName("taobao");
		}
	}

	private static void setGlobalIntoSiteTemplate(SiteTemplate siteTemplate) {
		// Header and footer are given as file names, alongside the page files set below.
		Global global = new Global();
		global.setHeader("header.php");
		global.setFooter("footer.php");
		siteTemplate.setGlobal(global);
	}

	private static void setParametersIntoSiteTemplate(SiteTemplate siteTemplate) {
	}

	/** 首页 */
	private static Page createIndexPage() {

		Page pageTemplate = new Page();
		// The type is what tells the pages apart beyond their names; index.php is the INDEX page.
		pageTemplate.setType(PageType.INDEX);
		pageTemplate.setName("首页");
		pageTemplate.setFile("index.php");
		pageTemplate.setThumbnail("assets/images/index.png");
		pageTemplate.setDescription("首页");

		return pageTemplate;

	}

	/** 宝贝详情页 */
	private static Page createDetailPage() {

		Page pageTemplate = new Page();
		pageTemplate.setType(PageType.DETAIL);
		pageTemplate.setName("宝贝详情页");
		pageTemplate.setFile("detail.php");
		pageTemplate.setThumbnail("assets/images/detail.png");
		pageTemplate.setDescription("宝贝详情页");

		return pageTemplate;
	}

	/** 促销页面页 */
	private static Page createOtherPage() {

		Page pageTemplate = new Page();
		// The promotion page is typed OTHER, and its file onsale.php does not follow its type name
		// as the other pages' files do.
		pageTemplate.setType(PageType.OTHER);
		pageTemplate.setName("促销页面");
		pageTemplate.setFile("onsale.php");
		pageTemplate.setThumbnail("assets/images/onsale.png");
		pageTemplate.setDescription("促销页面");

		return pageTemplate;
	}

	/** 搜索列表页 */
	private static Page createSearchListPage() {

		Page pageTemplate = new Page();
		pageTemplate.setType(PageType.LIST);
		pageTemplate.setName("搜索列表页");
		// Like the other pages, the thumbnail path reuses the file's base name, here searchList.
		pageTemplate.setFile("searchList.php");
		pageTemplate.setThumbnail("assets/images/searchList.png");
		pageTemplate.setDescription("搜索列表页");

		return pageTemplate;
	}
}
