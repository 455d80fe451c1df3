/*
 * Builds and lists micro templates on top of TemplateManager and PageManager. getTemplatesList
 * keeps only templates whose apply-sites value exceeds 1000 and orders them by last modification.
 * createTemplate lays out a new template directory in a fixed sequence of steps. It writes page
 * JSON files for the design page types registered for the template's apply sites, and removes the
 * directory again if any step throws.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.tae.sdk.api.enums.ApplySites;
import com.taobao.tae.sdk.api.model.DesignPageType;
import com.taobao.tae.sdk.api.model.Global;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.Pages;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.model.Template;

import java.io.File;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.io.FileUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("microTemplateManager")
public class MicroTemplateManager extends BaseManager {
    @Autowired
    private TemplateManager templateManager;
    @Autowired
    private PageManager     pageManager;

    /**
     * 读取适用站点值大于1000的模板,按最后修改时间排序
     * 
     * @return 模版列表
     * @throws NullPointerException
     * @throws IllegalStateException
     */
    @ReadOnly
    @Nonnull
    public List<Template> getTemplatesList() throws NullPointerException, IllegalStateException {
        final List<Template> templates = this.templateManager.getTemplatesList();
        final List<Template> templateList = Lists.newLinkedList();
        for (final Template template : templates) {
            // The apply-sites string is parsed as an integer, so a non-numeric value throws
            // NumberFormatException and aborts the whole listing; a value of exactly 1000 is left
            // out.
            if (Integer.valueOf(template.getSiteTemplate().getApplySites()) > 1000) {
                templateList.add(template);
            }
        }
        Collections.sort(templateList, TemplateManager.TemplateLastModifiedComparator.INSTANCE);
        return templateList;
    }
    
    public File createTemplate(File htdocsDirectory, SiteTemplate siteTemplate) throws Exception {
        File templateDirectory = new File(htdocsDirectory, siteTemplate.getDirName());
        // createPageFiles must run before createSiteDescriptor because it sets the global header
        // and footer and the page list on siteTemplate, which is the object then passed to the
        // descriptor step.
        try {
            this.templateManager.mkdir(templateDirectory);
            this.createAssetsDirectory(templateDirectory);
            this.templateManager.createModulesDirectory(templateDirectory);
            this.createPageFiles(templateDirectory, siteTemplate);
            this.templateManager.createSiteDescriptor(templateDirectory, siteTemplate);
            this.templateManager.createSystemModuleDirectories(templateDirectory, siteTemplate);
            return templateDirectory;
        } catch (Exception e) {
            // Any failure deletes the whole target directory, including one that already existed
            // before the call, then rethrows the original exception.
            FileUtils.deleteQuietly(templateDirectory);
            throw e;
        }
    }
    
    private void createAssetsDirectory(File templateDirectory) throws IllegalArgumentException {
        this.templateManager.createAssetsDirectory(templateDirectory);
    }
    
    private void createPageFiles(File templateDirectory, SiteTemplate siteTemplate) throws Exception {
        Global global = new Global();
        global.setHeader("header.json");
        global.setFooter("footer.json");
        siteTemplate.setGlobal(global);
        
        Pages pages = new Pages();
        siteTemplate.setPages(pages);
        
        String applySite = ApplySites.format(siteTemplate.getApplySites());
        // Page types come from the inherited designRuleContainer, keyed by the formatted
        // apply-sites value parsed as an integer.
        List<DesignPageType> pageTypes = this.designRuleContainer.getDesignPageTypesList(Integer.valueOf(applySite));
        for (final DesignPageType pageType : pageTypes) {
            File pageFile = new File(templateDirectory, pageType.getFileName().toLowerCase() + ".json");
            Page page = this.pageManager.createPage(pageFile, pageType, siteTemplate);
            // A null page from createPage is skipped and not added to siteTemplate.
            if (page == null) {
                continue;
            }
            siteTemplate.addPageTemplate(page);
        }
    }

	public TemplateManager getTemplateManager() {
		return templateManager;
	}
}
