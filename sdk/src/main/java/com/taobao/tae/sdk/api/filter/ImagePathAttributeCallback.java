/*
 * Rewrites image src values met during filtering so they point where the SDK can serve them. In
 * offline mode, remote http URLs may be redirected to a local cache. Relative paths are resolved
 * against the module or template file named in the filter's context map. The resolving helpers
 * store the htdocs directory in a thread-local context, where filterValue reads it. When a local
 * static file server was started at construction, paths to files that exist under htdocs get that
 * server's root as a prefix.
 */
package com.taobao.tae.sdk.api.filter;

import com.taobao.tae.sdk.api.util.ResourceFilesCache;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.commons.web.servlet.listener.ThreadLocalContextBindingServletRequestListener;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.nodejs.express.NativeNodeJsExpressStaticFileWebServer;
import com.taobao.tae.sdk.api.util.AppUtil;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.HttpClientUtil;
import com.taobao.tae.sdk.api.util.NetworkUtil;
import com.taobao.tae.sdk.api.util.ResourceUtil;
import com.taobao.top.tbml.attribute.AttributeCallback;
import com.taobao.top.tbml.filter.TBMLFilter;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.apache.commons.lang3.ArrayUtils;

/**
 * 图片路径的callback回调
 * 
 */
public class ImagePathAttributeCallback implements AttributeCallback {

	/**
	 * http://本机地址:
	 */
	private static final String HTTP_LOCAL_HOST_PREFIX = "http://" + NetworkUtil.getLocalHostAddress() + ":";
	
	private static final String HTDOCS_DIRECTORY_CONTEXT_NAME = "_htdocs.directory_";

	/**
	 * Reads the directory that the module and template helpers store under
	 * HTDOCS_DIRECTORY_CONTEXT_NAME.
	 */
	private File getHtdocsDirectory() {
		return (File) threadLocalContext.get(HTDOCS_DIRECTORY_CONTEXT_NAME);
	}

	private void setHtdocsDirectory(File htdocsDirectory) {
		threadLocalContext.set(HTDOCS_DIRECTORY_CONTEXT_NAME, htdocsDirectory);
	}

	private static final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

	public static String CONTEXT_NAME = "_sdk_image_path_callback_";

	/**
	 * 模块css文件上下文key name
	 */
	public static String MODULE_CSS_FILE_CONTEXT_NAME = "module.css.file";

	/**
	 * 模块html上下文key name
	 */
	public static String MODULE_PHP_FILE_CONTEXT_NAME = "module.php.file";

	/**
	 * 模板css文件上下文key name
	 */
	public static String TEMPLATE_EXTRA_CSS_FILE_CONTEXT_NAME = "template.extra.css.file";
	
	private static String IMAGE_SERVER_CONTEXT_PATH_PROPERTY_NAME = "_image.server.context.path_";
	
	private final NativeNodeJsExpressStaticFileWebServer nativeNodeJsExpressStaticFileWebServer;
	
	private final String imageServerRootURI;
	
	/**
	 * The server is only created when the system property is set, so setImageServerContextPath
	 * must run before construction to take effect. If the server reports it is not started, the
	 * root URI stays null and no prefixing happens.
	 */
	public ImagePathAttributeCallback() {
		final String contextPath = System.getProperty(IMAGE_SERVER_CONTEXT_PATH_PROPERTY_NAME);
		
		if (StringUtils.isNotBlank(contextPath)) {
			nativeNodeJsExpressStaticFileWebServer = NativeNodeJsExpressStaticFileWebServer.createSingleServer(contextPath);
			if (nativeNodeJsExpressStaticFileWebServer.isStarted()) {
				imageServerRootURI = HTTP_LOCAL_HOST_PREFIX + nativeNodeJsExpressStaticFileWebServer.getPort();
			}
			else {
				imageServerRootURI = null;
			}
		}
		else {
			nativeNodeJsExpressStaticFileWebServer = null;
			imageServerRootURI = null;
		}
		
	}
	
	public static void setImageServerContextPath(final String imageServerContextPath) {
		// A blank path is ignored, leaving any earlier property value in place.
		if (StringUtils.isNotBlank(imageServerContextPath)) {
			System.setProperty(IMAGE_SERVER_CONTEXT_PATH_PROPERTY_NAME, imageServerContextPath);
		}
	}
	
	private boolean isImageServerRunning() {
		return nativeNodeJsExpressStaticFileWebServer != null && nativeNodeJsExpressStaticFileWebServer.isStarted();
	}

	@Override
	public String filterValue(TBMLFilter filter, final String src,
			Map<String, String> attribute) {
		// Null filters, blank values and root-relative paths such as "/img/a.png" are returned
		// unchanged.
		if (filter == null || StringUtils.isBlank(src) || src.startsWith("/")) {
			return src;
		}
		// 远程图片，例如 http://images.example/t.png
		if (src.startsWith("http://")) {
			
			return handleRemoteURL(src);
		}
		String resolvedURL = src;

		// The context keys are checked in a fixed order: module PHP file, then module CSS file,
		// then template extra CSS file. Only the first one present is used, and with none present
		// the value stays as given.
		Map<String, Object> contextMap = filter.getContextMap();
		if (contextMap != null) {
			File modulePhpFile = (File) contextMap
					.get(MODULE_PHP_FILE_CONTEXT_NAME);

			if (modulePhpFile != null) {
				resolvedURL = handleImageURLFromModuleHtml(src, modulePhpFile);
			} else {
				File moduleCssFile = (File) contextMap
						.get(MODULE_CSS_FILE_CONTEXT_NAME);

				if (moduleCssFile != null) {
					resolvedURL = handleImageURLFromModuleCssFile(src,
							moduleCssFile);
				} else {
					File templateExtraCssFile = (File) contextMap
							.get(TEMPLATE_EXTRA_CSS_FILE_CONTEXT_NAME);
					if (templateExtraCssFile != null) {
						resolvedURL = handleImageURLFromTemplateExtraCssFile(
								src, templateExtraCssFile);
					}
				}

			}
		}
		
		// The htdocs directory comes from the thread-local context, which the helper called just
		// above may have set.
		File htdocsDirectory = getHtdocsDirectory();
		if (htdocsDirectory != null) {
			File targetImageFile = new File(htdocsDirectory, resolvedURL);
			if (targetImageFile.exists()) {
				// For example, if the resolved path "/shop/img/a.png" exists under htdocs and the
				// server runs on port 8080, the result is HTTP_LOCAL_HOST_PREFIX followed by
				// "8080/shop/img/a.png".
				if (isImageServerRunning() && imageServerRootURI != null) {
					resolvedURL = imageServerRootURI + resolvedURL;
				}
			}
		}
		return resolvedURL;
	}
	
	private String handleRemoteURL(final String remoteURL) {
		String resolvedURL = remoteURL;
		// Outside offline mode, remote URLs pass through unchanged.
		if (Configs.isOfflineMode()) {
			File localCacheResourceFile = HttpClientUtil.getLocalCachedResourceFile(remoteURL);
			ResourceFilesCache.get(localCacheResourceFile);
			byte[] bytes = ResourceFilesCache.read(localCacheResourceFile);
			// When there are no cached bytes yet, an asynchronous load is requested and this call
			// returns the original URL.
			if (ArrayUtils.isEmpty(bytes)) {
				HttpClientUtil.loadResourceAsynchronously(remoteURL);
			} else {
				try {
					resolvedURL = "/remote.cache?from=" + URLEncoder.encode(remoteURL, SystemUtils.FILE_ENCODING);
				} catch (UnsupportedEncodingException e) {
				}
				
			}
		}
		return resolvedURL;
	}

	/**
	 * 处理模块html文件的图片路径的路径回调
	 * 
	 * @param src
	 * @param modulePhpFile
	 * @return
	 */
	public String handleImageURLFromModuleHtml(String src, File modulePhpFile) {
		return handleImageURLFromModule(src, modulePhpFile);
	}

	/**
	 * 处理模块文件的图片路径的路径回调
	 * 
	 * @param src
	 * @param moduleSubFile
	 * @return
	 */
	public String handleImageURLFromModule(String src, File moduleSubFile) {

		// Any exception during resolution leaves src unchanged.
		String resolvedURL = src;
		try {
			File moduleDirectory = FileSystemUtil
					.findModuleDirectory(moduleSubFile);
			if (moduleDirectory != null) {
				// The directory two levels above the module directory decides the case. A template
				// directory means a local htdocs layout; anything else is treated as an
				// application directory.
				File templateDirectory = moduleDirectory.getParentFile()
						.getParentFile();
				if (FileSystemUtil.isTemplateDirectory(templateDirectory)) {
					File htdocsDirectory = templateDirectory.getParentFile();
					// Stored so that filterValue can check whether the resolved file exists under
					// htdocs.
					setHtdocsDirectory(htdocsDirectory);
					resolvedURL = ResourceUtil.normalizeURL(src,
							htdocsDirectory, moduleSubFile.getParentFile());
				} else {
					File appDirectory = templateDirectory;
					String appName = appDirectory.getName();
					// Builds an absolute URL from the application's host for this directory name,
					// the current request's server port, and src normalized against the
					// application and module directories.
					String appHost = AppUtil.getAppHost(appName);
					HttpServletRequest request = ThreadLocalContextBindingServletRequestListener
							.getRequest();
					int port = request.getServerPort();
					resolvedURL = "http://"
							+ appHost
							+ ":"
							+ port
							+ ResourceUtil.normalizeURL(src, appDirectory,
									moduleDirectory);
				}
			}
		} catch (Exception e) {
		}
		return resolvedURL;
	}

	/**
	 * 处理模块css文件的图片路径回调
	 * 
	 * @param src
	 * @param moduleCssFile
	 * @return
	 */
	public String handleImageURLFromModuleCssFile(String src, File moduleCssFile) {
		return handleImageURLFromModule(src, moduleCssFile);
	}

	/**
	 * 处理模板css文件的图片路径回调
	 * 
	 * @param src
	 * @param templateExtraCssFile
	 * @return
	 */
	public String handleImageURLFromTemplateExtraCssFile(String src,
			File templateExtraCssFile) {

		String resolvedURL = src;
		try {
			// Uses the same htdocs handling as the module template case, with the template
			// directory found from the extra CSS file; any failure leaves src unchanged.
			File templateDirectory = FileSystemUtil
					.findTemplateDirectory(templateExtraCssFile);
			File htdocsDirectory = templateDirectory.getParentFile();
			setHtdocsDirectory(htdocsDirectory);
			resolvedURL = ResourceUtil.normalizeURL(src, htdocsDirectory,
					templateExtraCssFile.getParentFile());
		} catch (Exception e) {
		}
		return resolvedURL;
	}

}
