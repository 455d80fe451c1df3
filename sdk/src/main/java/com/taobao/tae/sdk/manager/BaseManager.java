/*
 * Shared base for Spring-managed managers. It resolves the shop tied to the template ID kept in a
 * static context, falling back to a default shop named in system properties, and it locates
 * template files under the htdocs directory. File lookups chain from template directory to module
 * directory to module descriptor, and each step throws FileNotFoundException with a localized
 * message holding the absolute path. The page helpers all parse the site descriptor first. Callers
 * must call setTemplateIDIntoThreadLocalContext before getCurrentShop or getCurrentShopOwner, or
 * the default shop is used.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.sdk.api.design.rule.DesignRuleContainer;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.dao.ShopDAO;
import com.taobao.tae.sdk.dao.SiteTemplateShopDAO;
import com.taobao.tae.sdk.dao.SystemPropertyDAO;
import com.taobao.tae.sdk.dao.UserDAO;
import com.taobao.tae.sdk.model.SiteTemplateShopDO;
import com.taobao.tae.sdk.model.SystemPropertyDO;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class BaseManager {

    /**
     * getClass() names the logger after the concrete subclass, not after BaseManager.
     */
    protected final Logger logger = LoggerFactory.getLogger(getClass());

    protected final DesignRuleContainer designRuleContainer = DesignRuleContainer.INSTANCE;

    @Autowired
    protected SystemPropertyDAO systemPropertyDAO;

    @Autowired
    private UserDAO userDAO;

    @Autowired
    private ShopDAO shopDAO;

    @Autowired
    private SiteTemplateShopDAO siteTemplateShopDAO;

    /**
     * Static, so every manager instance reads and writes the same context under the key
     * current.template.id.
     */
    private static final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

    /**
     * Resolved once when the instance is built; every template path below is relative to it.
     */
    protected final File htdocsDirectory = SDKFileSystemUtil.htdocs();

    @Nullable
    protected String getMessage(String messageKey, Object... arguments) {
        // Uses the same shared default CallerClassMessage that defaultMessage holds.
        CallerClassMessage message = CallerClassMessage.DEFAULT;
        return message.getMessage(messageKey, arguments);
    }

	protected String format(Date date) {
		// A new formatter is built on each call, since a shared SimpleDateFormat is not
		// thread-safe; the output is zero-padded year-month-day, a space, then 24-hour time.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

    /**
     * These setters let the DAOs be set by hand in place of field injection; siteTemplateShopDAO
     * has no setter.
     */
    public void setSystemPropertyDAO(SystemPropertyDAO sytemPropertyDAO) {
        this.systemPropertyDAO = sytemPropertyDAO;
    }

    public void setUserDAO(UserDAO userDAO) {
        this.userDAO = userDAO;
    }

    public void setShopDAO(ShopDAO shopDAO) {
        this.shopDAO = shopDAO;
    }

    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    public OpenUserDO getCurrentShopOwner() {
        OpenShopDO shop = getCurrentShop();
        // If getCurrentShop returns null, for example when the default shop property is absent,
        // this line throws NullPointerException.
        return userDAO.findById(shop.getOwnerId());
    }

    public OpenShopDO getCurrentShop() {
        // A blank or missing template ID skips straight to the default shop.
        String templateID = getTemplateIDFromThreadLocalContext();
        if (StringUtils.isNotBlank(templateID)) {
            SiteTemplateShopDO siteTemplateShop = siteTemplateShopDAO.findSiteTemplateShopByTemplateID(templateID);
            if (siteTemplateShop != null) {
                Integer shopID = siteTemplateShop.getShopId();
                if (shopID != null) {
                    // Returned as is, even when findById finds no shop; only a missing link or a
                    // null shop ID falls through to the default.
                    OpenShopDO shop = shopDAO.findById(shopID);
                    return shop;
                }
                // Reached when the template is linked but has no shop ID; after logging, control
                // falls through to the default shop.
                String message = defaultMessage.getMessage("template.not.associate.shop", templateID);
                logger.error(message);
            } else if (logger.isErrorEnabled()) {
                String message = defaultMessage.getMessage("template.not.found", templateID);
                logger.error(message);
            }
        }
        // Fallback path: returns null when the property is absent, and a non-numeric value makes
        // parseInt throw NumberFormatException.
        SystemPropertyDO systemPropertyDO = systemPropertyDAO.findPropertyByKey("shop.default.id");
        if (systemPropertyDO == null) {
            return null;
        }
        Integer shopId = Integer.parseInt(systemPropertyDO.getValue());
        return shopDAO.findById(shopId);
    }

    public static void setTemplateIDIntoThreadLocalContext(String templateID) {
        threadLocalContext.set("current.template.id", templateID);
    }

    public static String getTemplateIDFromThreadLocalContext() {
        return (String) threadLocalContext.get("current.template.id");
    }

    public File getTemplateDirectory(String templateDirectoryName) throws FileNotFoundException {
        // For example, the name t resolves to htdocs/t; the template directory must exist.
        File templateDirectory = new File(htdocsDirectory, templateDirectoryName);
        assertFileNotFound(templateDirectory, "template.directory.not.found");
        return templateDirectory;
    }

    public File getModuleDirectory(String templateDirectoryName, String moduleDirectoryName)
            throws FileNotFoundException {
        File templateDirectory = this.getTemplateDirectory(templateDirectoryName);
        // Modules sit in a modules subfolder, so template t and module m give htdocs/t/modules/m,
        // checked after the template directory itself.
        File moduleDirectory = new File(templateDirectory, "modules" + File.separator + moduleDirectoryName);
        assertFileNotFound(moduleDirectory, "module.directory.not.found");
        return moduleDirectory;
    }

    public File getModuleDescriptor(String templateDirectoryName, String moduleDirectoryName)
            throws FileNotFoundException {
        File moduleDirectory = this.getModuleDirectory(templateDirectoryName, moduleDirectoryName);
        File moduleDescriptor = new File(moduleDirectory, "module.xml");
        assertFileNotFound(moduleDescriptor, "module.descriptor.not.found");
        return moduleDescriptor;
    }

    /**
     * Throws FileNotFoundException when the file does not exist, passing its absolute path as the
     * message argument; otherwise it returns normally.
     */
    private void assertFileNotFound(@Nonnull File file, String messageKey) throws FileNotFoundException {
        if (!file.exists()) {
            String message = this.getMessage(messageKey, file.getAbsolutePath());
            throw new FileNotFoundException(message);
        }
    }

    public SiteTemplate getSiteTemplate(String templateDirectoryName) throws IOException, JAXBException {
        File templateDirectory = getTemplateDirectory(templateDirectoryName);
        String tempalteDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        // The descriptor is parsed again on every call and nothing is cached, so each page, header
        // or footer lookup rereads it.
        File templateDescriptor = FileSystemUtil.siteDescriptor(tempalteDirectoryAbsolutePath);
        SiteTemplate siteTemplate = TemplateUtil.parseSite(templateDescriptor, false, false);
        return siteTemplate;
    }

    protected List<Page> getTemplatePagesList(String templateDirectoryName) throws IOException, JAXBException {
        SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);
        List<Page> pagesList = siteTemplate.getPages().getPage();
        return pagesList;
    }

    protected Map<PageType, List<Page>> getTemplateTypedPagesListMap(String templateDirectoryName) throws IOException,
            JAXBException {
        // Groups pages by type and keeps the descriptor order within each list. For example, pages
        // A of type X, B of type Y and C of type X give {X:[A,C], Y:[B]}. Types with no page get
        // no key.
        Map<PageType, List<Page>> typedPagesListMap = Maps.newHashMap();
        List<Page> pagesList = getTemplatePagesList(templateDirectoryName);
        for (Page page : pagesList) {
            PageType pageType = page.getType();
            List<Page> typedPagesList = typedPagesListMap.get(pageType);
            if (typedPagesList == null) {
                typedPagesList = Lists.newLinkedList();
                typedPagesListMap.put(pageType, typedPagesList);
            }
            typedPagesList.add(page);
        }
        return typedPagesListMap;
    }

    public File getHeaderPageFile(String templateDirectoryName) throws IOException, JAXBException {
        SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);
        File headerPageFile =
                new File(siteTemplate.getTemplateDirectoryAbsolutePath(), siteTemplate.getGlobal().getHeader());
        assertFileNotFound(headerPageFile, "header.json.page.not.found");
        return headerPageFile;
    }

    public File getFooterPageFile(String templateDirectoryName) throws IOException, JAXBException {
        SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);
        File headerPageFile =
                new File(siteTemplate.getTemplateDirectoryAbsolutePath(), siteTemplate.getGlobal().getFooter());
        assertFileNotFound(headerPageFile, "footer.json.page.not.found");
        return headerPageFile;
    }

    public File getPageFile(String templateDirectoryName, String pageFileName) throws FileNotFoundException {
        // Page files sit directly in the template directory, and that directory is checked first,
        // so a missing template fails before the page check.
        File pageFile = new File(getTemplateDirectory(templateDirectoryName), pageFileName);
        assertFileNotFound(pageFile, "json.page.not.found");
        return pageFile;
    }
}
