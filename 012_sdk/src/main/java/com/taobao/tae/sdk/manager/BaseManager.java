/*
 * Gives manager subclasses shared helpers. It finds the shop for the template ID stored on the
 * current thread, caching each shop in a per-thread context under a string key. It locates
 * template, module, descriptor and page files under the htdocs directory or an app directory,
 * throwing FileNotFoundException with message-key text when one is missing. It parses the site
 * descriptor to list pages, optionally grouped by page type. It also registers file change
 * listeners for theme, common and JavaScript files. Callers store a template ID with
 * setTemplateIDIntoThreadLocalContext before getCurrentShop or getCurrentShopOwner; a blank ID
 * makes the lookup fall back to the shop with ID 1.
 */
package com.taobao.tae.sdk.manager;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.io.file.monitor.FileChangeMonitor;
import com.taobao.commons.io.file.monitor.FileChangeNotificationListener;
import com.taobao.commons.io.file.monitor.WatchServiceFileChangeMonitor;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.scanner.FileScanner;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.tae.sdk.api.design.rule.DesignRuleContainer;
import com.taobao.tae.sdk.api.model.Page;
import com.taobao.tae.sdk.api.model.PageType;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.SystemModuleCache;
import com.taobao.tae.sdk.api.util.SystemModuleSynchronizator;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.dao.ShopDAO;
import com.taobao.tae.sdk.dao.SiteTemplateShopDAO;
import com.taobao.tae.sdk.dao.UserDAO;
import com.taobao.tae.sdk.model.SiteTemplateShopDO;
import com.taobao.tae.sdk.service.listener.CommonLessFileChangeNotificationListener;
import com.taobao.tae.sdk.service.listener.ModuleThemeLessFileChangeNotificationListener;
import com.taobao.tae.sdk.util.JavascriptFileChangeNotificationListener;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;
import com.taobao.tae.sdk.util.SDKSystemUtil;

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

/**
 * 基础管理
 * 
 */
public abstract class BaseManager {
	/**
	 * Shared singleton holding per-thread values under string keys: "current.template.id", shop
	 * cache entries "shop:<id>" and "ShopDTO:<templateID>". Nothing here removes entries, so they
	 * stay on the thread until overwritten.
	 */
	protected static final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();
	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Root searched first by getRootDirectory; app directories are only tried when the named
	 * directory is absent here.
	 */
	protected final File htdocsDirectory = SDKFileSystemUtil.htdocs();
	protected final FileChangeMonitor fileChangeMonitor = WatchServiceFileChangeMonitor.INSTANCE;
	protected final DesignRuleContainer designRuleContainer = DesignRuleContainer.INSTANCE;
	protected final SystemModuleCache systemModuleCache = SystemModuleCache.INSTANCE;
	protected final FileScanner fileScanner = FileScanner.getSingleton();
	protected final SystemModuleSynchronizator systemModuleSynchronizator = SystemModuleSynchronizator.INSTANCE;
	/**
	 * Turns message keys such as "template.not.found" into text filled with the given arguments,
	 * used both for error logs and for exception messages.
	 */
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

	@Autowired
	protected SystemPropertyManager systemPropertyManager;

	@Autowired
	private UserDAO userDAO;

	@Autowired
	private ShopDAO shopDAO;

	@Autowired
	private SiteTemplateShopDAO siteTemplateShopDAO;

	/**
	 * Must run on the same thread before getCurrentShop, because the ID is read back from the
	 * per-thread context under the same fixed key.
	 */
	public static void setTemplateIDIntoThreadLocalContext(String templateID) {
		threadLocalContext.set("current.template.id", templateID);
	}

	public static String getTemplateIDFromThreadLocalContext() {
		return (String) threadLocalContext.get("current.template.id");
	}

	/**
	 * 格式化
	 * 
	 * @param date
	 *            日期
	 * @return 格式化后的精确到秒的日期表示
	 */
	protected String format(Date date) {
		// A new SimpleDateFormat is built on each call because instances of that class are not
		// thread-safe; the output uses 24-hour hours and second precision.
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return dateFormat.format(date);
	}

	protected boolean registerFileChangeNotificationListener(File monitoredFile,
			FileChangeNotificationListener fileChangeNotificationListener) {
		boolean success = false;
		// Nothing is registered while synchronous compilation is on or the file does not exist;
		// both cases return false.
		if (SDKSystemUtil.isSynchronizeCompilation() == false) {
			if (monitoredFile.exists()) {
				List<FileChangeNotificationListener> listeners = fileChangeMonitor.getListenersList(monitoredFile);
				// If the JavaScript listener is already registered on this file, the given
				// listener is not registered either and the method returns false.
				if (listeners.contains(JavascriptFileChangeNotificationListener.INSTANCE) == false) {
					fileChangeMonitor.register(monitoredFile, fileChangeNotificationListener);
					success = true;
				}
			}
		}
		// True only when register was actually called in this invocation.
		return success;
	}

	protected boolean registerModuleThemeLessFileChangeNotificationListener(File moduleThemeLessFile) {
		return registerFileChangeNotificationListener(moduleThemeLessFile,
				ModuleThemeLessFileChangeNotificationListener.INSTANCE);
	}

	protected boolean registerTemplateCommonLessFileChangeNotificationListener(File templateCommonLessFile) {
		return registerFileChangeNotificationListener(templateCommonLessFile,
				CommonLessFileChangeNotificationListener.INSTANCE);
	}

	protected void registerModuleJavaScriptFileChangeNotificationListener(File moduleDirectory, Integer moduleComponentID) {
		File moduleJavaScriptFile = FileSystemUtil.moduleJavaScriptFile(moduleDirectory);
		if (moduleJavaScriptFile.exists()) {
			JavascriptFileChangeNotificationListener listener = JavascriptFileChangeNotificationListener.INSTANCE;
			// The component ID is recorded on the shared listener before registration is tried, so
			// it is kept even when registration is skipped; the registration result is ignored.
			listener.addComponentID(moduleJavaScriptFile, moduleComponentID);
			registerFileChangeNotificationListener(moduleJavaScriptFile, listener);
		}
	}

	/**
	 * <p>
	 * setter method for userDAO
	 * </p>
	 * 
	 * @param userDAO
	 *            the userDAO to set
	 */
	public void setUserDAO(UserDAO userDAO) {
		// Lets the DAO be supplied without Spring autowiring.
		this.userDAO = userDAO;
	}

	/**
	 * <p>
	 * setter method for shopDAO
	 * </p>
	 * 
	 * @param shopDAO
	 *            the shopDAO to set
	 */
	public void setShopDAO(ShopDAO shopDAO) {
		// Lets the DAO be supplied without Spring autowiring.
		this.shopDAO = shopDAO;
	}

	/**
	 * 取得当前店铺「所有者」信息
	 * 
	 * @return UserDTO
	 */
	public UserDTO getCurrentShopOwner() {
		// Resolves the shop for this thread's template ID, then looks up its owner through
		// userDAO.
		ShopDTO shop = getCurrentShop();
		return getShopOwner(shop);
	}

	/**
	 * 通过店铺的id获得店铺信息
	 * 
	 * @param shopID
	 *            the shopID
	 * @return 返回店铺
	 */
	@Nullable
	public ShopDTO getShopById(Long shopID) {
		// For shop ID 42 the key is "shop:42". A null result is also stored, but the null check
		// below treats it as a miss, so the DAO is queried again next time.
		String key = "shop:" + shopID;
		ShopDTO shop = (ShopDTO) threadLocalContext.get(key);
		if (shop == null) {
			shop = shopDAO.findById(shopID);
			threadLocalContext.set(key, shop);
		}
		return shop;
	}

	/**
	 * 根据shop查owner
	 * 
	 * @param shop
	 *            the shop
	 * @return UserDTO
	 */
	@Nullable
	public UserDTO getShopOwner(ShopDTO shop) {
		// The shop must not be null, since its user ID is read directly.
		return userDAO.queryUserInfoById(shop.getUserId());
	}

	/**
	 * 取得站点模板对应的店铺
	 * 
	 * @return the current shop
	 */
	@Nonnull
	public ShopDTO getShopByTemplateID(String templateID) {
		// One cache key per thread and per template ID, so each template ID on a thread gets its
		// own cached shop.
		String key = ShopDTO.class.getSimpleName() + ":" + templateID;
		ShopDTO shop = (ShopDTO) threadLocalContext.get(key);
		if (shop == null) {
			// A blank template ID skips the lookup and logs nothing, going straight to the
			// fallback below.
			if (StringUtils.isNotBlank(templateID)) {
				SiteTemplateShopDO siteTemplateShop = siteTemplateShopDAO.findSiteTemplateShopByTemplateID(templateID);
				if (siteTemplateShop != null) {
					Long shopID = siteTemplateShop.getShopId();
					if (shopID != null) {
						shop = getShopById(shopID);
					} else {
						// Logged without the isErrorEnabled guard used in the not-found branch.
						String message = defaultMessage.getMessage("template.not.associate.shop", new Object[] { templateID });
						logger.error(message);
					}
				} else {
					if (logger.isErrorEnabled()) {
						String message = defaultMessage.getMessage("template.not.found", new Object[] { templateID });
						logger.error(message);
					}
				}
			}
			if (shop == null) {
				// Falls back to the shop with ID 1 whenever no shop was found: blank ID, unknown
				// template, template without a shop ID, or a null DAO result.
				shop = shopDAO.findById(1L);
			}
			// The fallback is cached under the template key too, so later calls for this template
			// on this thread return it without querying again.
			threadLocalContext.set(key, shop);
		}
		return shop;
	}

	/**
	 * 取得当前站点模板对应的店铺
	 * 
	 * @return the current shop
	 */
	@Nonnull
	public ShopDTO getCurrentShop() {
		// Whatever was stored by setTemplateIDIntoThreadLocalContext on this thread decides the
		// shop.
		String templateID = getTemplateIDFromThreadLocalContext();
		return getShopByTemplateID(templateID);
	}

	/**
	 * 获得模板的根目录
	 * 
	 * @param rootDirectoryName
	 *            the rootDirectoryName
	 * @return 模板的根目录
	 * @throws FileNotFoundException
	 *             异常
	 */
	public File getRootDirectory(String rootDirectoryName) throws FileNotFoundException {
		// For "demo", htdocs/demo is used if it exists; otherwise the app directory for "demo" is
		// tried, and only that second location is checked by the assertion.
		File templateDirectory = new File(htdocsDirectory, rootDirectoryName);
		if (!templateDirectory.exists()) {
			// 如果不是external模板，就有肯能是App模板，从Apps目录查找
			templateDirectory = SDKFileSystemUtil.appDirectory(rootDirectoryName);
		}
		assertFileNotFound(templateDirectory, "template.directory.not.found");
		return templateDirectory;
	}

	/**
	 * 获得模块目录
	 * 
	 * @param rootDirectoryName
	 *            the rootDirectoryName
	 * @param moduleDirectoryName
	 *            the moduleDirectoryName
	 * @return 模块目录
	 * @throws FileNotFoundException
	 *             异常
	 */
	public File getModuleDirectory(String rootDirectoryName, String moduleDirectoryName) throws FileNotFoundException {
		File templateDirectory = getRootDirectory(rootDirectoryName);
		// Module directories sit under "modules" inside the resolved root, so a missing root fails
		// before the module check.
		File moduleDirectory = new File(templateDirectory, "modules" + File.separator + moduleDirectoryName);
		assertFileNotFound(moduleDirectory, "module.directory.not.found");
		return moduleDirectory;
	}

	/**
	 * 获得模块描述文件
	 * 
	 * @param rootDirectoryName
	 *            the rootDirectoryName
	 * @param moduleDirectoryName
	 *            the moduleDirectoryName
	 * @return 模块描述文件
	 * @throws FileNotFoundException
	 *             异常
	 */
	public File getModuleDescriptor(String rootDirectoryName, String moduleDirectoryName) throws FileNotFoundException {
		File moduleDirectory = getModuleDirectory(rootDirectoryName, moduleDirectoryName);
		// The descriptor is always named module.xml inside the module directory.
		File moduleDescriptor = new File(moduleDirectory, "module.xml");
		assertFileNotFound(moduleDescriptor, "module.descriptor.not.found");
		return moduleDescriptor;
	}

	/**
	 * 文件不存在时抛出带有对应消息的异常
	 * 
	 * @param file
	 *            要检查的文件
	 * @param messageKey
	 *            消息键
	 * @throws FileNotFoundException
	 *             文件不存在
	 */
	private void assertFileNotFound(@Nonnull File file, String messageKey) throws FileNotFoundException {
		// Throws when the file is missing, putting the absolute path into the message. Callers use
		// it to turn a missing path into a keyed error.
		if (file.exists() == false) {
			String message = defaultMessage.getMessage(messageKey, new Object[] { file.getAbsolutePath() });
			throw new FileNotFoundException(message);
		}
	}

	/**
	 * 获得站点模板
	 * 
	 * @param templateDirectoryName
	 *            the templateDirectoryName
	 * @return 站点模板
	 * @throws IOException
	 *             异常
	 */
	public SiteTemplate getSiteTemplate(String templateDirectoryName) throws IOException, JAXBException {
		// A missing root surfaces as FileNotFoundException, which is an IOException; a malformed
		// descriptor surfaces as JAXBException from parsing.
		File templateDirectory = getRootDirectory(templateDirectoryName);
		String tempalteDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
		File templateDescriptor = FileSystemUtil.siteDescriptor(tempalteDirectoryAbsolutePath);
		SiteTemplate siteTemplate = TemplateUtil.parseSite(templateDescriptor);
		return siteTemplate;
	}

	/**
	 * 获得站点所有的页面
	 * 
	 * @param templateDirectoryName
	 *            the templateDirectoryName
	 * @return 页面列表
	 * @throws IOException
	 *             异常
	 */
	protected List<Page> getTemplatePagesList(String templateDirectoryName) throws IOException, JAXBException {
		SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);
		// Returns the page list held by the freshly parsed template, so each call parses the
		// descriptor again.
		List<Page> pagesList = siteTemplate.getPages().getPage();
		return pagesList;
	}

	/**
	 * 获得站点所有类型的页面
	 * 
	 * @param templateDirectoryName
	 *            the templateDirectoryName
	 * @return 页面列表
	 * @throws IOException
	 *             异常
	 */
	protected Map<PageType, List<Page>> getTemplateTypedPagesListMap(String templateDirectoryName) throws IOException,
			JAXBException {
		// Pages A(type X), B(Y), C(X) give X→[A, C] and Y→[B]. Descriptor order is kept within
		// each type, and types without pages get no entry.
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

	/**
	 * 获得站点头部文件
	 * 
	 * @param templateDirectoryName
	 *            the templateDirectoryName
	 * @return 头部文件
	 * @throws IOException
	 *             异常
	 */
	public File getHeaderPageFile(String templateDirectoryName) throws IOException, JAXBException {
		SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);
		// The header name from the global section is resolved relative to the template's absolute
		// directory.
		File headerPageFile = new File(siteTemplate.getTemplateDirectoryAbsolutePath(), siteTemplate.getGlobal()
				.getHeader());
		assertFileNotFound(headerPageFile, "header.json.page.not.found");
		return headerPageFile;
	}

	/**
	 * 获得站点尾部文件
	 * 
	 * @param templateDirectoryName
	 *            the templateDirectoryName
	 * @return 尾部文件
	 * @throws IOException
	 *             异常
	 */
	public File getFooterPageFile(String templateDirectoryName) throws IOException, JAXBException {
		SiteTemplate siteTemplate = getSiteTemplate(templateDirectoryName);
		// The footer name from the global section is resolved relative to the template's absolute
		// directory.
		File headerPageFile = new File(siteTemplate.getTemplateDirectoryAbsolutePath(), siteTemplate.getGlobal()
				.getFooter());
		assertFileNotFound(headerPageFile, "footer.json.page.not.found");
		return headerPageFile;
	}

	/**
	 * 获得页面文件
	 * 
	 * @param templateDirectoryName
	 *            the templateDirectoryName
	 * @param pageFileName
	 *            the pageFileName
	 * @return 页面文件
	 * @throws FileNotFoundException
	 *             异常
	 */
	public File getPageFile(String templateDirectoryName, String pageFileName) throws FileNotFoundException {
		// The page name is resolved relative to the root, which is looked up again on every call.
		File pageFile = new File(getRootDirectory(templateDirectoryName), pageFileName);
		assertFileNotFound(pageFile, "json.page.not.found");
		return pageFile;
	}

}
