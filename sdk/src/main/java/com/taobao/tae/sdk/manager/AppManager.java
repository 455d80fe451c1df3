/*
 * Manages SDK apps on the file system, where each app is a directory whose YAML config holds
 * security, service and URL entries. Every write follows one path: load a fresh
 * YamlConfigFileLocator, edit its in-memory Config, then call saveYamlConfig, which moves the
 * current file into the app's backup directory and regenerates it from the Config. Page deletion
 * removes the matching URL mappings first and backs up and deletes the PHP file only afterwards.
 * At startup every LayoutRender bean is indexed by its BizType, so getLayoutRender can choose one
 * from the app's configured type.
 */
package com.taobao.tae.sdk.manager;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.URLUtil;
import com.taobao.tae.config.domain.Config;
import com.taobao.tae.config.domain.SecurityItem;
import com.taobao.tae.config.domain.ServiceItem;
import com.taobao.tae.config.domain.UrlItem;
import com.taobao.tae.sdk.api.enums.BizType;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.render.LayoutRender;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.FileUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.util.YamlConfigFileLocator;
import com.taobao.tae.sdk.model.App;
import com.taobao.tae.sdk.service.util.AppYamlConfigFileGenerator;
import com.taobao.tae.sdk.util.SDKFileSystemUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * Application Manager
 *
 */
@Service("appModelManager")
public class AppManager extends BaseManager {

    /**
     * The prefix of services directory path
     */
    private static final String servicesDirectoryPathPrefix = "/services";
    private final Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    private AppYamlConfigFileGenerator appYamlConfigFileGenerator;
    @Autowired
    private ApplicationContext applicationContext;
    /**
     * Filled once after injection and only read afterwards. If two renderer beans report the same
     * BizType, the one visited later in the bean map replaces the earlier one.
     */
    private final Map<BizType, LayoutRender> layoutRendersMap = Maps.newHashMapWithExpectedSize(BizType.values().length);

    @PostConstruct
    public void initModuleRendersMap() {
        for (Map.Entry<String, LayoutRender> layoutRenderEntry : this.applicationContext.getBeansOfType(LayoutRender.class).entrySet()) {
            LayoutRender layoutRender = layoutRenderEntry.getValue();
            BizType bizType = layoutRender.getBizType();
            layoutRendersMap.put(bizType, layoutRender);
        }
    }

    /**
     * Create the file if absent
     *
     * @param file
     * @throws IOException
     */
    boolean createFileIfAbsent(File file) throws IOException {
        // Returns true only when this call created the file, and false when it already existed.
        // The result of mkdirs is not checked, so a parent that cannot be created shows up as an
        // IOException from createNewFile.
        boolean success = false;
        if (!file.exists()) {
            File parentFile = file.getParentFile();
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            success = file.createNewFile();
        }
        return success;
    }

    /**
     * Get app module descriptors List
     *
     * @param appName
     * @return
     */
    public List<File> getAppModuleDescriptorsList(String appName) {
        File appDirectory = SDKFileSystemUtil.appDirectory(appName);
        return FileSystemUtil.findModuleDescriptorsList(appDirectory);
    }

    public Map<String, ModuleTemplate> getAppModuleTemplatesMap(String appName) {
        List<ModuleTemplate> moduleTemplatesList = getAppModuleTemplatesList(appName);
        // When two descriptors share a module ID, the later one in the list overwrites the earlier
        // one.
        Map<String, ModuleTemplate> moduleTemplatesMap = Maps.newHashMapWithExpectedSize(moduleTemplatesList.size());
        for (ModuleTemplate moduleTemplate : moduleTemplatesList) {
            String moduleID = moduleTemplate.getId();
            moduleTemplatesMap.put(moduleID, moduleTemplate);
        }
        return moduleTemplatesMap;
    }

    public ModuleTemplate getAppModuleTemplate(String appName, String moduleID) {
        // Each call re-parses every descriptor of the app, and the result is null when no module
        // has that ID.
        Map<String, ModuleTemplate> moduleTemplatesMap = getAppModuleTemplatesMap(appName);
        return moduleTemplatesMap.get(moduleID);
    }

    /**
     * Get app ModuleTemplate List
     *
     * @param appName
     * @return
     */
    public List<ModuleTemplate> getAppModuleTemplatesList(String appName) {
        List<File> moduleDescriptorsList = getAppModuleDescriptorsList(appName);
        List<ModuleTemplate> moduleTemplatesList = Lists.newArrayListWithExpectedSize(moduleDescriptorsList.size());

        for (File moduleDescriptor : moduleDescriptorsList) {
            try {
                ModuleTemplate moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
                moduleTemplatesList.add(moduleTemplate);
            } catch (Exception ignored) {

            }
        }
        return moduleTemplatesList;
    }

    /**
     * Get app Yaml File Locator from specified appName
     *
     * @param appName
     * @return {@link YamlConfigFileLocator}
     */
    public YamlConfigFileLocator getYamlConfigFileLocator(String appName) throws Exception {
        // Each call builds a new locator and refreshes it with update(), so callers see the file
        // as it is on disk; edits made through one locator are not visible through another.
        File appYamlConfigFile = SDKFileSystemUtil.appYamlConfigFile(appName);
        YamlConfigFileLocator yamlConfigFileLocator = YamlConfigFileLocator.newInstance(appYamlConfigFile);
        yamlConfigFileLocator.update();
        return yamlConfigFileLocator;
    }

    /**
     * Resolved the Service Handler
     *
     * @param serviceItem
     */
    protected void resolvedServiceHandler(ServiceItem serviceItem) {
        // Example: a normalized handler "/order/list" gets ".php" appended and then the
        // "/services" prefix, giving "/services/order/list.php". A handler that already ends in
        // ".php" and starts with "/services" is left unchanged.
        String handler = serviceItem.getHandler();
        handler = URLUtil.normalizePath(handler);
        if (!handler.endsWith(".php")) {
            handler += ".php";
        }
        if (!handler.startsWith(servicesDirectoryPathPrefix)) {
            handler = servicesDirectoryPathPrefix + handler;
        }
        serviceItem.setHandler(handler);
    }

    /**
     * Save or Update the specified {@link SecurityItem} into the specified appName's {@link Config} file
     *
     * @param appName
     * @param securityItem
     * @return {@link File} the backup file
     * @throws Exception
     */
    public File saveOrUpdateSecurity(String appName, SecurityItem securityItem) throws Exception {

        YamlConfigFileLocator yamlConfigFileLocator = getYamlConfigFileLocator(appName);
        Config yamlConfig = yamlConfigFileLocator.getYamlConfig();

        // Parse Security URL
        String url = securityItem.getUrl();
        // The URL is normalized before the lookup, so matching and storage both use the normalized
        // form.
        url = URLUtil.normalizePath(url);
        securityItem.setUrl(url);

        SecurityItem existedSecurityItem = getSecurityItem(yamlConfig, url);

        // An existing item is matched by exact URL equality and updated in place; only its URL and
        // role are copied from the incoming item.
        if (existedSecurityItem == null) { // create a new Security item
            List<SecurityItem> securityItemsList = yamlConfig.getSecurity();
            securityItemsList.add(securityItem);
        } else { // update an exist security item
            existedSecurityItem.setUrl(url);
            existedSecurityItem.setRole(securityItem.getRole());
        }
        // A null result means the old config could not be moved aside, so nothing was written.
        return saveYamlConfig(yamlConfigFileLocator);
    }

    /**
     * Save or Update the specified {@link ServiceItem} and create its PHP handler file if absent
     *
     * @param appName
     * @param serviceItem
     * @throws Exception
     */
    public File saveOrUpdateService(String appName, ServiceItem serviceItem) throws Exception {
        YamlConfigFileLocator yamlConfigFileLocator = getYamlConfigFileLocator(appName);
        String serviceName = serviceItem.getServiceName();

        Config yamlConfig = yamlConfigFileLocator.getYamlConfig();

        // Parse Service Handler
        resolvedServiceHandler(serviceItem);

        String handler = serviceItem.getHandler();

        File appDirectory = yamlConfigFileLocator.getAppDirectory();
        File phpFileHandler = new File(appDirectory, handler);
        // The path is checked in canonical form, so a handler that climbs out of the app directory
        // through ".." is rejected before any file is created.
        if (!isInsideDirectory(appDirectory, phpFileHandler)) {
            throw new IllegalArgumentException("Invalid service handler : " + handler);
        }
        // Create PHP File if absent
        this.createFileIfAbsent(phpFileHandler);

        ServiceItem existedServiceItem = getServiceItem(yamlConfig, serviceName);

        // An existing service is matched by name and only its handler is replaced; other fields of
        // the incoming item are ignored in this case.
        if (existedServiceItem != null) { // update an exist service item
            existedServiceItem.setHandler(handler);
        } else { // create a new Service item
            List<ServiceItem> serviceItemsList = yamlConfig.getServices();
            serviceItemsList.add(serviceItem);
        }
        return saveYamlConfig(yamlConfigFileLocator);
    }

    /**
     * A trailing separator is appended before the prefix test so that a sibling directory does not
     * count as inside. Example: base "/data/app" and file "/data/app2/x.php" are tested against
     * "/data/app/", which gives false. The directory itself also gives false.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String basePath = directory.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    /**
     * Ordering matters here: the current file is backed up and deleted first, and the config is
     * regenerated only when that backup succeeded. On a null backup the file on disk is left as it
     * was and the in-memory edits are not persisted. Unlike deletePageUrlMapping, a generation
     * failure here is not restored from the backup.
     */
    private File saveYamlConfig(YamlConfigFileLocator yamlConfigFileLocator) throws Exception {
        File yamlConfigFile = yamlConfigFileLocator.getConfigFile();
        File appDirectory = yamlConfigFileLocator.getAppDirectory();

        Config yamlConfig = yamlConfigFileLocator.getYamlConfig();

        // Backup YAML Config
        File backupFile = removeAndBackupFile(appDirectory, yamlConfigFile);
        if (backupFile != null) {
            // Generate Service Config
            appYamlConfigFileGenerator.generate(yamlConfig, yamlConfigFile);
        }
        return backupFile;
    }

    /**
     * Get the {@link ServiceItem} from the specified appName
     *
     * @param appName
     * @param serviceName
     * @return The {@link ServiceItem} : may be return <code>null</code>
     * @throws Exception
     */
    @Nullable
    public ServiceItem getServiceItem(String appName, String serviceName) throws Exception {
        YamlConfigFileLocator yamlConfigFileLocator = getYamlConfigFileLocator(appName);
        Config yamlConfig = yamlConfigFileLocator.getYamlConfig();
        return getServiceItem(yamlConfig, serviceName);
    }

    public SecurityItem getSecurityItem(String appName, String url) throws Exception {
        YamlConfigFileLocator yamlConfigFileLocator = getYamlConfigFileLocator(appName);
        Config yamlConfig = yamlConfigFileLocator.getYamlConfig();
        return getSecurityItem(yamlConfig, url);
    }

    /**
     * Linear scan that returns the first item whose URL equals the argument, or null when there is
     * none. The argument must be non-null, because url.equals is called on it.
     */
    public SecurityItem getSecurityItem(Config yamlConfig, String url) {
        List<SecurityItem> securityItemsList = yamlConfig.getSecurity();
        SecurityItem expectedSecurityItem = null;
        for (SecurityItem securityItem : securityItemsList) {
            if (url.equals(securityItem.getUrl())) {
                expectedSecurityItem = securityItem;
                break;
            }
        }
        return expectedSecurityItem;
    }

    /**
     * Same scan keyed by service name: it returns the first match or null, and needs a non-null
     * serviceName.
     */
    protected ServiceItem getServiceItem(Config yamlConfig, String serviceName) {
        // try to find the service item here
        ServiceItem serviceItem = null;
        List<ServiceItem> serviceItemsList = yamlConfig.getServices();

        for (ServiceItem service : serviceItemsList) {
            if (serviceName.equals(service.getServiceName())) {
                serviceItem = service;
                break;
            }
        }
        return serviceItem;
    }

    public ServiceItem deleteServiceItem(String appName, String serviceName) throws Exception {
        YamlConfigFileLocator yamlConfigFileLocator = getYamlConfigFileLocator(appName);
        Config yamlConfig = yamlConfigFileLocator.getYamlConfig();
        ServiceItem serviceItem = getServiceItem(yamlConfig, serviceName); // find the existed service item
        List<ServiceItem> serviceItemsList = yamlConfig.getServices();
        // When the name is not found, serviceItem is null and remove(null) finds nothing, so the
        // method returns null without rewriting the file. The backup file returned by
        // saveYamlConfig is discarded, so callers cannot tell whether the write happened.
        if (!serviceItemsList.remove(serviceItem)) {
            serviceItem = null;
        } else {
            saveYamlConfig(yamlConfigFileLocator);
        }
        return serviceItem;
    }

    public File deleteSecurityItem(String appName, String url) throws Exception {
        YamlConfigFileLocator yamlConfigFileLocator = getYamlConfigFileLocator(appName);
        File backupFile = null;
        Config yamlConfig = yamlConfigFileLocator.getYamlConfig();
        // The lookup goes through getSecurityItem(appName, url), which loads its own locator;
        // removal then runs against this locator's list. The URL is used exactly as given, without
        // the normalization applied in saveOrUpdateSecurity.
        SecurityItem securityItem = getSecurityItem(appName, url); // find the existed security item
        if (securityItem != null) {
            List<SecurityItem> securityItemsList = yamlConfig.getSecurity();
            if (!securityItemsList.remove(securityItem)) {
                securityItem = null;
            } else {
                backupFile = saveYamlConfig(yamlConfigFileLocator);
            }
        }
        // The result is null when no item was found, when removal failed, or when the backup
        // failed.
        return backupFile;
    }

    /**
     * Delete the specified PHP file of application
     *
     * @param appName
     * @param phpFilePath
     */
    public File deletePageFile(String appName, String phpFilePath) throws Exception {

        File appDirectory = SDKFileSystemUtil.appDirectory(appName);
        // The path is resolved relative to the app directory and must stay inside it after
        // canonicalization; otherwise the call throws and nothing is deleted.
        File phpFile = new File(appDirectory, phpFilePath);
        File backupFile = null;

        if (!isInsideDirectory(appDirectory, phpFile)) {
            throw new IllegalArgumentException("Invalid PHP file path : " + phpFilePath);
        }

        // Remove the URL mapping from YAML Config file if exists
        if (getUrlItemsList(appName, phpFile).isEmpty() || deletePageUrlMapping(appName, phpFile)) {
            // Remove and Backup PHP File
            backupFile = removeAndBackupFile(appDirectory, phpFile);
        }

        return backupFile;
    }

    /**
     * Delete the URL mappings whose handler is the specified PHP file
     *
     * @param appName
     * @return
     * @throws Exception
     */
    public boolean deletePageUrlMapping(String appName, File phpFile) throws Exception {
        boolean success = false;
        // Delete the Url mappings
        for (UrlItem urlItem : getUrlItemsList(appName, phpFile)) {
            String url = urlItem.getUrl();
            // success is overwritten on every pass, so the result reflects only the last mapping;
            // it is false when there are no mappings.
            success = deletePageUrlMapping(appName, url) != null;
        }
        return success;
    }

    public File deletePageUrlMapping(String appName, String url) throws Exception {

        YamlConfigFileLocator yamlConfigFileLocator = getYamlConfigFileLocator(appName);
        File appYamlConfigFile = yamlConfigFileLocator.getConfigFile();
        Config yamlConfig = yamlConfigFileLocator.getYamlConfig();
        File backupFile = null;
        UrlItem urlItem = yamlConfig.getUrlItem(url);
        List<UrlItem> urlItemsList = yamlConfig.getUrls();
        // When getUrlItem finds nothing, remove does not change the list, and the method returns
        // null without touching the file.
        if (urlItemsList.remove(urlItem)) {
            // backup config.yml
            backupFile = removeAndBackupFile(yamlConfigFileLocator.getAppDirectory(), appYamlConfigFile);
            if (backupFile != null) {
                // On a generation failure the backup is restored and the error is rethrown.
                try {
                    // Generate the configuration file
                    appYamlConfigFileGenerator.generate(yamlConfig, appYamlConfigFile);
                } catch (IOException e) {
                    if (logger.isErrorEnabled()) {
                        logger.error(e.getMessage(), e);
                    }
                    // The backup copy is kept after it is restored, so a failed generation leaves
                    // both the restored config and its backup.
                    FileUtils.copyFile(backupFile, appYamlConfigFile);
                    // Only IOException triggers the restore; any other exception from the
                    // generator propagates with the config still deleted.
                    throw e;
                }
            }
        }
        return backupFile;
    }

    /**
     * Remove and backup the file
     *
     * @param appDirectory
     * @param anyAppFile
     * @return <code>null</code> if can't be backup file or exception occurred.
     */
    @Nullable
    public File removeAndBackupFile(File appDirectory, File anyAppFile) {
        // Returns null when the file does not exist, when its relative path is blank, or when
        // backing it up throws.
        File backupFile = null;
        if (anyAppFile.exists()) { // When php file exists
            // Get the relative Paths
            String relativePath = FileUtil.relativePath(appDirectory.getParentFile(), anyAppFile);
            if (StringUtils.isNotBlank(relativePath)) {
                // Backup the php file into the php directory under app-backup directory
                File backupDirectory = new File(SDKFileSystemUtil.appBackupDirectory(appDirectory.getName()), relativePath);
                try {
                    backupFile = FileUtil.backupFile(backupDirectory, anyAppFile);
                    // The original is deleted only after the backup call returned without an
                    // IOException. deleteQuietly ignores deletion failures, so the file can remain
                    // on disk even though a backup file is returned.
                    FileUtils.deleteQuietly(anyAppFile); // remove file safely
                } catch (IOException e) {
                    backupFile = null;
                    if (logger.isErrorEnabled()) {
                        logger.error(e.getMessage(), e);
                    }
                }
            }
        }
        return backupFile;
    }

    /**
     * @param appName
     * @param phpFile The PHP file
     * @return The not-null List
     */
    @Nonnull
    @ReadOnly
    public List<UrlItem> getUrlItemsList(String appName, File phpFile) {

        // Starts as an empty list, so a failure while loading the config yields an empty result.
        List<UrlItem> urlItemsList = Collections.emptyList();

        File yamlConfigFile = SDKFileSystemUtil.appYamlConfigFile(appName);

        try {
            YamlConfigFileLocator yamlConfigFileLocator = YamlConfigFileLocator.newInstance(yamlConfigFile);
            yamlConfigFileLocator.update();
            Config yamlConfig = yamlConfigFileLocator.getYamlConfig();
            // The URLs are copied so that removing entries through the iterator does not change
            // the Config's own list.
            urlItemsList = Lists.newArrayList(yamlConfig.getUrls());
            Iterator<UrlItem> urlItemsIterator = urlItemsList.iterator();

            File appDirectory = SDKFileSystemUtil.appDirectory(appName);

            while (urlItemsIterator.hasNext()) {
                UrlItem urlItem = urlItemsIterator.next();
                File handlerFile = new File(appDirectory, urlItem.getHandler());
                // Each handler is resolved against the app directory and compared with
                // File.equals, which compares pathnames rather than canonical paths. phpFile must
                // therefore be built the same way, as new File(appDirectory, path); a path that
                // reaches the same file through ".." does not match.
                if (!handlerFile.equals(phpFile)) {
                    urlItemsIterator.remove();
                }
            }
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }

        // The result is read-only, and callers such as deletePageUrlMapping rely on it never being
        // null.
        return Collections.unmodifiableList(urlItemsList);
    }

    /**
     * @return a unmodifiable List of {@link YamlConfigFileLocator} of all apps
     */
    @Nonnull
    @ReadOnly
    public List<YamlConfigFileLocator> getAllYamlConfigFileLocatorList() {
        List<File> appDirectoriesList = SDKFileSystemUtil.getAppDirectoriesList();
        List<YamlConfigFileLocator> allYamlConfigFileLocatorList = Lists.newArrayListWithCapacity(appDirectoriesList.size());
        for (File appDirectory : appDirectoriesList) {
            File appYamlConfigFile = FileSystemUtil.appYamlConfigFile(appDirectory);
            YamlConfigFileLocator yamlConfigFileLocator = null;
            try {
                yamlConfigFileLocator = YamlConfigFileLocator.newInstance(appYamlConfigFile);
                // An app whose config fails to load is logged and left out of the list rather than
                // failing the whole listing.
                yamlConfigFileLocator.update(); // update configuration
                allYamlConfigFileLocatorList.add(yamlConfigFileLocator);
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        return Collections.unmodifiableList(allYamlConfigFileLocatorList);
    }

    /**
     * @return a unmodifiable List of {@link App}
     */
    @Nonnull
    @ReadOnly
    public List<App> getAppsList() {
        List<YamlConfigFileLocator> allYamlConfigFileLocatorList = getAllYamlConfigFileLocatorList();
        int size = allYamlConfigFileLocatorList.size();
        List<App> appsList = Lists.newArrayListWithCapacity(size);
        for (YamlConfigFileLocator yamlConfigFileLocator : allYamlConfigFileLocatorList) {
            // One App is built for each config that loaded, so apps with unreadable configs are
            // absent from the result.
            App app = toApp(yamlConfigFileLocator);
            appsList.add(app);
        }
        return Collections.unmodifiableList(appsList);
    }

    @Nonnull
    protected App toApp(YamlConfigFileLocator yamlConfigFileLocator) {
        App app = new App();
        Config config = yamlConfigFileLocator.getYamlConfig();
        File appDirectory = yamlConfigFileLocator.getAppDirectory();
        // The name comes from the directory name, and the last-modified value comes from the
        // directory's timestamp, not from the config file.
        app.setName(appDirectory.getName());
        app.setDescription(config.getDescription());
        app.setThumbnail(config.getThumbnail());
        app.setLastModifiedDate(format(new Date(appDirectory.lastModified())));
        return app;
    }

    @Nullable
    public LayoutRender getLayoutRender(String appName) {
        BizType bizType = getBizType(appName);
        // Returns null when no renderer bean was registered for the app's BizType.
        return layoutRendersMap.get(bizType);
    }

    public BizType getBizType(String appName) {
        YamlConfigFileLocator yamlConfigFileLocator = null;
        try {
            yamlConfigFileLocator = getYamlConfigFileLocator(appName);
            Config config = yamlConfigFileLocator.getYamlConfig();
            // The stored type is parsed with Integer.valueOf. Any failure, such as an unreadable
            // config or a non-numeric value, is logged and falls through to MARKET.
            BizType bizType = BizType.toBizType(Integer.valueOf(config.getBizType()));
            return bizType;
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }
        return BizType.MARKET;
    }
}
