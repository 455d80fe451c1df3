/*
 * Parses an application's configuration file and maps request paths and service names to files in
 * the directory that holds that file. The constructor runs update(), which parses the
 * configuration first and then rebuilds the view-page and service-page maps from it. Both maps
 * depend on the parsed config, so that order matters. Lookups afterwards read only these maps and
 * throw FileNotFoundException with a keyed message on a miss. The css and js getters instead
 * resolve and check their path on every call.
 */
package com.taobao.tae.sdk.api.util;

import com.google.common.collect.Maps;
import com.taobao.commons.lang.URLUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.config.ConfigParser;
import com.taobao.tae.config.domain.Config;
import com.taobao.tae.config.domain.ServiceItem;
import com.taobao.tae.config.domain.UrlItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;

public class YmalConfigFileLocator {

    /**
     * Static map shared by all instances and keyed by the configuration File; newInstance reads
     * from it.
     */
    private static final Map<File, YmalConfigFileLocator> cache = Maps.newConcurrentMap();
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
    private final File configFile;
    private final File appDirectory;
    /**
     * Not final because each update() replaces it with a freshly parsed Config.
     */
    private Config ymalConfig;
    /**
     * Keys are normalized paths; each url and its handler path both point to the same File, and
     * "/" points to the index view when one is configured.
     */
    private final Map<String, File> viewPagesCache = Maps.newConcurrentMap();
    /**
     * Keys are the trimmed service names from the configuration.
     */
    private final Map<String, File> servicePagesCache = Maps.newConcurrentMap();

    private String getMessage(String messageKey, Object... arguments) {
        return defaultMessage.getMessage(messageKey, arguments);
    }

    /**
     * Returns the instance stored for this exact File if there is one; otherwise constructs one,
     * which reads the file, parses it and checks every mapped file, so any of those steps can
     * throw.
     */
    public static YmalConfigFileLocator newInstance(File configFile) throws Exception {
        YmalConfigFileLocator instance = cache.get(configFile);
        if (instance == null) {
            instance = new YmalConfigFileLocator(configFile);
        }
        return instance;
    }

    private YmalConfigFileLocator(File configFile) throws Exception {
        this.configFile = configFile;
        // Handler, css and js paths are all resolved relative to this directory.
        this.appDirectory = configFile.getParentFile();
        this.update();
    }

    /**
     * If a later step throws, the steps before it have already taken effect, for example the new
     * config and a partly rebuilt view map.
     */
    public void update() throws Exception {
        this.updateYmalConfig();
        this.updateViewPagesCache();
        this.updateServicePagesCache();
    }

    @Nonnull
    public Config getYmalConfig() {
        return this.ymalConfig;
    }

    @Nullable
    public File getCssFile() throws FileNotFoundException {
        String cssRelativePath = this.ymalConfig.getCss();
        // Null, empty or whitespace-only means no stylesheet, so null is returned instead of an
        // exception.
        if (StringUtils.isBlank(cssRelativePath)) {
            return null;
        }
        File cssFile = new File(this.appDirectory, cssRelativePath);
        if (!cssFile.exists()) {
            String message = this.getMessage("css.mapping.error", this.appDirectory.getName(), this.ymalConfig,
                    cssRelativePath);
            throw new FileNotFoundException(message);
        }
        return cssFile;
    }

    @Nullable
    public File getJsFile() throws FileNotFoundException {
        String jsRelativePath = this.ymalConfig.getJs();
        // Same rule as for css: blank means no script.
        if (StringUtils.isBlank(jsRelativePath)) {
            return null;
        }
        File jsFile = new File(this.appDirectory, jsRelativePath);
        if (!jsFile.exists()) {
            String message = this.getMessage("js.mapping.error", this.appDirectory.getName(), this.ymalConfig,
                    jsRelativePath);
            throw new FileNotFoundException(message);
        }
        return jsFile;
    }

    @Nonnull
    public File getConfigFile() {
        return configFile;
    }

    @Nonnull
    public File getAppDirectory() {
        return this.appDirectory;
    }

    public File getViewPageFile(@Nonnull String requestURI) throws FileNotFoundException {
        // The request path gets the same normalization as the stored keys, so "/shop/" and "shop"
        // both reach the key "/shop" when URLUtil leaves them otherwise unchanged.
        String uri = this.normalizePath(requestURI);
        File viewPageFile = this.viewPagesCache.get(uri);
        if (viewPageFile == null) {
            String message = this.getMessage("view.file.not.found", this.appDirectory.getName(), this.configFile,
                    requestURI);
            throw new FileNotFoundException(message);
        }
        return viewPageFile;
    }

    public File getServicePageFile(@Nonnull String serviceName) throws FileNotFoundException {
        // The name is not trimmed here, so it must match the trimmed configured name exactly.
        File servicePageFile = this.servicePagesCache.get(serviceName);
        if (servicePageFile == null) {
            String message = this.getMessage("service.file.not.found", this.appDirectory.getName(), this.configFile,
                    serviceName);
            throw new FileNotFoundException(message);
        }
        return servicePageFile;
    }

    // Ensures a leading slash and strips a trailing one (except for the root path)
    String normalizePath(String uri) {
        if (uri == null) {
            return null;
        }
        String handledURI = URLUtil.normalizePath(uri);
        if (!handledURI.startsWith("/")) {
            handledURI = "/" + handledURI;
        }
        // Only one trailing slash is removed: "/a//" becomes "/a/", while "/" stays as it is.
        if (!"/".equals(handledURI) && handledURI.endsWith("/")) {
            handledURI = StringUtils.substringBeforeLast(handledURI, "/");
        }
        return handledURI;
    }

    private void updateServicePagesCache() throws FileNotFoundException {
        List<ServiceItem> serviceItemsList = this.ymalConfig.getServices();
        // A null list keeps the previous map untouched; an empty list clears it.
        if (serviceItemsList != null) {
            this.servicePagesCache.clear();
            for (ServiceItem serviceItem : serviceItemsList) {
                String serviceName = serviceItem.getServiceName().trim();
                String handler = serviceItem.getHandler();
                // Existence is checked only here, during update, and not again at lookup time.
                File serviceFile = new File(this.appDirectory, handler);
                if (!serviceFile.exists()) {
                    String message = this.getMessage("service.file.mapping.error", this.appDirectory.getName(),
                            this.configFile, serviceName, handler);
                    throw new FileNotFoundException(message);
                }
                this.servicePagesCache.put(serviceName, serviceFile);
            }
        }
    }

    private void updateViewPagesCache() throws FileNotFoundException {
        List<UrlItem> urlItemsList = this.ymalConfig.getUrls();
        if (urlItemsList != null) {
            this.viewPagesCache.clear();
            for (UrlItem urlItem : urlItemsList) {
                String url = urlItem.getUrl();
                String handler = urlItem.getHandler();
                File viewPageFile = new File(this.appDirectory, handler);
                if (!viewPageFile.exists()) {
                    String message = this.getMessage("view.file.mapping.error", this.appDirectory.getName(),
                            this.configFile, url, handler);
                    throw new FileNotFoundException(message);
                }
                // The File was built from the raw handler; only the map keys are normalized.
                url = this.normalizePath(url);
                handler = this.normalizePath(handler);
                this.viewPagesCache.put(url, viewPageFile);
                // A handler path is also a key, so "/views/a.html" resolves directly; later
                // entries overwrite earlier ones with the same key.
                this.viewPagesCache.put(handler, viewPageFile);
            }
        }

        // The configured index view is also served at the root path
        String indexURI = this.ymalConfig.getView();
        // When set, the index view must match a url or handler mapped above, or the update fails
        // with FileNotFoundException.
        if (indexURI != null) {
            // Looks up the map just rebuilt, or the previous one if the urls list was null.
            File indexPageFile = this.getViewPageFile(indexURI);
            this.viewPagesCache.put("/", indexPageFile);
        }
    }

    protected void updateYmalConfig() throws Exception {
        // The file is decoded with the JVM's default file encoding.
        String configFileContent = FileUtils.readFileToString(this.configFile, SystemUtils.FILE_ENCODING);
        this.ymalConfig = ConfigParser.parse(configFileContent);
    }
}
