/*
 * Gives the current shop's introduction and bulletin text, and builds page links for the active
 * site template. getShopPageLinks scans the template directories under htdocs and parses each
 * directory's site descriptor. For the first one whose id equals the template id from the
 * thread-local context, it turns every page into a link.
 */
package com.taobao.tae.sdk.manager.impl;

import com.google.common.collect.Lists;
import com.taobao.tae.openservice.domain.OpenLinkDO;
import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.openservice.service.ShopManager;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.manager.BaseManager;
import com.taobao.tae.sdk.service.annotation.OpenService;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.filefilter.DirectoryFileFilter;
import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@OpenService
@Service("shopManager")
public class ShopManagerImpl extends BaseManager implements ShopManager {
	
	
	/**
	 * 获取店铺介绍
	 */
	@Override
	public String findIntroduction() {
		OpenShopDO currentShop = getCurrentShop();
		// With no current shop, the result is null; the bulletin lookup behaves the same way.
		if(currentShop != null){
			return currentShop.getIntroduction();
		}
		return null;
	}
	
	/**
	 * 获取店铺公告
	 */
	@Override
	public String findBulettin() {
		OpenShopDO currentShop = getCurrentShop();
		if(currentShop != null){
			return currentShop.getBulettin();
		}
		return null;
	}

	private static final Random random = new Random();
	
	@Override
	public List<OpenLinkDO> getShopPageLinks() {
		String templateID = getTemplateIDFromThreadLocalContext();
		
		File htdocsDirectory = SDKFileSystemUtil.htdocs();
		
		FileFilter directoryFileFilter = DirectoryFileFilter.INSTANCE;
		File[] templateDirectories = htdocsDirectory.listFiles(directoryFileFilter);
		
		// listFiles returns null when htdocs is not a readable directory.
		if (templateDirectories == null){
			return Collections.emptyList();
		}
		
		for(File templateDirectory : templateDirectories){
			// Any exception while reading or parsing one directory, including one from a
			// descriptor with a null id, skips to the next directory.
			try {
				File templateDescriptor = FileSystemUtil.siteDescriptor(templateDirectory.getAbsolutePath());
				SiteTemplate siteTemplate = TemplateUtil.parseSite(templateDescriptor);
				
				if (siteTemplate == null){
					continue;
				}
				
				String targetTemplateID = siteTemplate.getId();
				
				// A null template id from the context never matches, so the result is then empty.
				if (!targetTemplateID.equals(templateID)) {
					continue;
				}
				
				List<Page> pages = siteTemplate.getPages().getPage();

				List<OpenLinkDO> linksList = Lists.newArrayListWithCapacity(pages.size());

				for(Page page : pages){
					String pageName = page.getName();
					// Example: directory shop1 and page file index.json give /htdocs/shop1/index/.
					// A file name without .json is used whole.
					String href = "/htdocs/" + templateDirectory.getName() + "/" + StringUtils.substringBefore(page.getFile(), ".json") + "/";
					
					// random.nextInt(1) can only return 0, so every link gets 0 as its third
					// argument.
					OpenLinkDO link = new OpenLinkDO(
							pageName, 
							href, 
							random.nextInt(1));
					
					linksList.add(link);
				}
				
				return linksList;
				
			} catch (Exception ignored) { }
		}
		
		return Collections.emptyList();
	}
	
}
