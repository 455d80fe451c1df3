/*
 * Runs PHP pages through a TaobaoQuercus engine inside the servlet API. init points the engine's
 * working directory at the web root and applies each init-param through setInitParam. initQuercus
 * then copies the collected sizes, versions, modules, classes, ini values and server environment
 * into the engine. Per request, service resolves and parses the script, opens a GBK writer on the
 * response and creates an Env. injectGlobalServiceAndVariables fills that Env's script context
 * with PHP superglobals and request attributes, falling back to beans of a Spring context. The
 * engine and the Spring context are each created once per servlet instance under a lock on this
 * object and shared by all requests.
 */
package com.taobao.tae.sdk.app.view.servlet;

import com.caucho.config.ConfigException;
import com.caucho.java.WorkDir;
import com.caucho.quercus.QuercusDieException;
import com.caucho.quercus.QuercusErrorException;
import com.caucho.quercus.QuercusExitException;
import com.caucho.quercus.QuercusLineRuntimeException;
import com.caucho.quercus.QuercusRequestAdapter;
import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.QuercusValueException;
import com.caucho.quercus.module.QuercusModule;
import com.caucho.quercus.page.QuercusPage;
import com.caucho.quercus.servlet.PhpClassConfig;
import com.caucho.quercus.servlet.api.QuercusHttpServletRequestImpl;
import com.caucho.vfs.FilePath;
import com.caucho.vfs.Path;
import com.caucho.vfs.Vfs;
import com.caucho.vfs.WriteStream;
import com.taobao.com.caucho.quercus.ext.TaobaoQuercus;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;
import javax.script.SimpleScriptContext;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Servlet to run PHP scripts.
 */
public class QuercusServletImpl extends HttpServlet {
	private static final Log log = LogFactory.getLog(QuercusServletImpl.class);
	/**
	 * Null until getQuercus first runs; other code reaches the engine through getQuercus.
	 */
	protected TaobaoQuercus _quercus;

	protected ServletConfig _config;

	/**
	 * Both cache sizes stay -1 unless an init-param sets them, and initQuercus passes the value to
	 * the engine unchanged.
	 */
	private int _pageCacheSize = -1;
	private int _regexpCacheSize = -1;

	private String _iniPath;

	private String _scriptEncoding;

	private String _mysqlVersion;
	private String _phpVersion;

	protected ServletContext _servletContext;
	/**
	 * Built on first use in injectGlobalServiceAndVariables under the lock on this servlet, then
	 * reused by every request.
	 */
	protected ApplicationContext serviceAppContext;

	/**
	 * These lists are read only by initQuercus, which runs during init, so entries added after
	 * init never reach the engine.
	 */
	private ArrayList<QuercusModule> _moduleList = new ArrayList<QuercusModule>();

	private ArrayList<PhpClassConfig> _classList = new ArrayList<PhpClassConfig>();

	private ArrayList<PhpClassConfig> _classImplList = new ArrayList<PhpClassConfig>();

	private ArrayList<PhpIni> _phpIniList = new ArrayList<PhpIni>();

	private ArrayList<ServerEnv> _serverEnvList = new ArrayList<ServerEnv>();

	/**
	 * Sets the page cache entries.
	 */
	public void setPageCacheEntries(int entries) {
		// Shares its field with setPageCacheSize, so whichever is called last decides the size.
		_pageCacheSize = entries;
	}

	/**
	 * Sets the page cache size.
	 */
	public void setPageCacheSize(int size) {
		_pageCacheSize = size;
	}

	/**
	 * Sets the regexp cache size.
	 */
	public void setRegexpCacheSize(int size) {
		_regexpCacheSize = size;
	}

	/**
	 * Adds a module
	 */
	public void addModule(QuercusModule module) throws ConfigException {
		_moduleList.add(module);
	}

	/**
	 * Adds a class
	 */
	public void addClass(PhpClassConfig classConfig) throws ConfigException {
		_classList.add(classConfig);
	}

	/**
	 * Adds a class implementation
	 */
	public void addImplClass(PhpClassConfig classConfig) throws ConfigException {
		_classImplList.add(classConfig);
	}

	/**
	 * Adds the default ini configuration
	 */
	public PhpIni createDefaultPhpIni() throws ConfigException {
		// initQuercus calls this on every init, so these three ini values are always in the list
		// that is applied to the engine.
		PhpIni ini = new PhpIni();

		ini.setProperty("default_mimetype", "text/html;GBK");
		ini.setProperty("log_errors", "On");
		ini.setProperty("error_log", "php_errors.log");

		_phpIniList.add(ini);

		return ini;
	}

	/**
	 * Adds a server environment configuration
	 */
	public ServerEnv createServerEnv() throws ConfigException {
		// Returns an empty entry already registered in the list. The caller fills it with
		// setProperty before init applies it.
		ServerEnv ini = new ServerEnv();

		_serverEnvList.add(ini);

		return ini;
	}

	/**
	 * Sets the ini file path
	 */
	public void setIniFile(String relPath) {
		_iniPath = relPath;
	}

	/**
	 * Sets the character encoding of php scripts.
	 */
	public void setScriptEncoding(String encoding) throws ConfigException {
		_scriptEncoding = encoding;
	}

	/**
	 * Sets the mysql version
	 */
	public void setMysqlVersion(String version) {
		_mysqlVersion = version;
	}

	/**
	 * Sets the php version
	 */
	public void setPhpVersion(String version) {
		_phpVersion = version;
	}

	/**
	 * Initialize the script manager.
	 */
	public void init(ServletConfig config) throws ServletException {
		_config = config;
		_servletContext = config.getServletContext();

		// The engine's working directory must be set before initQuercus, which resolves the ini
		// file through getPwd. This call also creates and starts the engine.
		Path pwd = new FilePath(_servletContext.getRealPath("/"));
		getQuercus().setPwd(pwd);

		Vfs.setPwd(pwd);
		// The engine's work directory is placed under WEB-INF/work of the web root.
		WorkDir.setLocalWorkDir(pwd.lookup("WEB-INF/work"));

		Enumeration paramNames = config.getInitParameterNames();

		while (paramNames.hasMoreElements()) {
			String paramName = String.valueOf(paramNames.nextElement());
			String paramValue = config.getInitParameter(paramName);

			setInitParam(paramName, paramValue);
		}

		initQuercus(config);
	}

	/**
	 * Any unknown name throws, which makes init fail. The cache sizes go through Integer.parseInt,
	 * so a non-numeric value throws NumberFormatException. For example, page-cache-entries=256
	 * sets the page cache size to 256.
	 */
	protected void setInitParam(String paramName, String paramValue)
			throws ServletException {
		if ("ini-file".equals(paramName))
			setIniFile(paramValue);
		else if ("mysql-version".equals(paramName))
			setMysqlVersion(paramValue);
		else if ("php-version".equals(paramName))
			setPhpVersion(paramValue);
		else if ("script-encoding".equals(paramName))
			setScriptEncoding(paramValue);
		else if ("page-cache-entries".equals(paramName)
				|| "page-cache-size".equals(paramName))
			setPageCacheSize(Integer.parseInt(paramValue));
		else if ("regexp-cache-size".equals(paramName))
			setRegexpCacheSize(Integer.parseInt(paramValue));
		else
			throw new ServletException(paramName
					+ " is not a recognized init-param");
	}

	private void initQuercus(ServletConfig config) throws ServletException {
		TaobaoQuercus quercus = getQuercus();

		quercus.setServletContext(_servletContext);

		quercus.setPageCacheSize(_pageCacheSize);
		quercus.setRegexpCacheSize(_regexpCacheSize);

		if (_iniPath != null) {
			// The configured path is turned into an absolute file path first, then looked up from
			// the engine's working directory.
			String realPath = _servletContext.getRealPath(_iniPath);
			quercus.setIniFile(getQuercus().getPwd().lookup(realPath));
		}

		if (_scriptEncoding != null)
			quercus.setScriptEncoding(_scriptEncoding);

		if (_mysqlVersion != null)
			quercus.setMysqlVersion(_mysqlVersion);

		if (_phpVersion != null)
			quercus.setPhpVersion(_phpVersion);

		for (QuercusModule module : _moduleList)
			quercus.addModule(module);

		for (PhpClassConfig cls : _classList) {
			quercus.addJavaClass(cls.getName(), cls.getType());
		}

		for (PhpClassConfig cls : _classImplList) {
			quercus.addImplClass(cls.getName(), cls.getType());
		}

		createDefaultPhpIni();
		for (PhpIni phpIni : _phpIniList) {
			for (Map.Entry<String, String> entry : phpIni._propertyMap
					.entrySet()) {
				quercus.setIni(entry.getKey(), entry.getValue());
			}
		}

		for (ServerEnv serverEnv : _serverEnvList) {
			for (Map.Entry<String, String> entry : serverEnv._propertyMap
					.entrySet()) {
				quercus.setServerEnv(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * Service.
	 */
	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			Path path = getPath(request);
			QuercusPage page;

			// A missing script is logged and answered with 404 before any writer or Env is
			// created.
			try {
				page = getQuercus().parse(path);
			} catch (FileNotFoundException ex) {
				log.error(ex);
				response.sendError(HttpServletResponse.SC_NOT_FOUND);

				return;
			}

			WriteStream ws = openWrite(response);
			ws.setNewlineString("\n");

			TaobaoQuercus quercus = getQuercus();

			Env env = quercus.createEnv(page, ws, null, response);

			try {
				// The bindings are put on the Env before start and executeTop run the page.
				injectGlobalServiceAndVariables(env, request, response);

				env.start();

				// This charset matches the GBK encoding that openWrite set before obtaining the
				// writer.
				response.setContentType("text/html;charset=GBK");
				env.executeTop();
			} catch (QuercusExitException e) {
				throw e;
			} catch (QuercusErrorException e) {
				throw e;
			} catch (QuercusLineRuntimeException e) {
				// Line-level runtime and value errors are logged and also written into the page
				// output, and the request completes normally.
				log.error(e);
				ws.println(e.getMessage());
			} catch (QuercusValueException e) {
				log.error(e);
				ws.println(e.toString());
			} catch (Throwable e) {
				// For any other failure, the stack trace goes into the output only if the response
				// is already committed. Setting ws to null keeps finally from closing the stream
				// before the exception is rethrown.
				if (response.isCommitted())
					e.printStackTrace(ws.getPrintWriter());

				ws = null;
				throw e;
			} finally {
				if (env != null)
					env.close();

				// The writer is closed here only when the Env has no duplex attached.
				if (ws != null && env.getDuplex() == null)
					ws.close();
			}
		} catch (QuercusDieException e) {
			log.error(e);
		} catch (QuercusExitException e) {
			log.error(e);
		} catch (QuercusErrorException e) {
			log.error(e);
		} catch (RuntimeException e) {
			throw e;
		} catch (Throwable e) {
			throw new ServletException(e);
		}
	}

	protected WriteStream openWrite(HttpServletResponse response)
			throws IOException {
		// Must precede getWriter, because the servlet API ignores a character encoding set after
		// the writer has been obtained.
		response.setCharacterEncoding("GBK");
		Writer out = response.getWriter();

		return Vfs.openWrite(out);
	}

	/**
	 * Prefers the servlet path alone when it names a file, and otherwise appends the path info.
	 * For example, with servlet path /index.php and path info /a: if /index.php is a file it is
	 * returned; if not, the real path of /index.php/a is looked up.
	 */
	private Path getPath(HttpServletRequest request) {
		String scriptPath = QuercusRequestAdapter.getPageServletPath(new QuercusHttpServletRequestImpl(request));
		String pathInfo = QuercusRequestAdapter.getPagePathInfo(new QuercusHttpServletRequestImpl(request));

		Path pwd = Vfs.lookup();

		Path path = pwd.lookup(_servletContext.getRealPath(scriptPath));

		if (path.isFile()) {
			return path;
		} else {
			String fullPath;

			if (pathInfo != null)
				fullPath = scriptPath + pathInfo;
			else
				fullPath = scriptPath;

			return pwd.lookup(_servletContext.getRealPath(fullPath));
		}
	}

	public void injectGlobalServiceAndVariables(Env env,
			HttpServletRequest request, HttpServletResponse response) {
		HttpServletRequest currentRequest = request;

		synchronized (this) {
			// Checked and created under the same lock as getQuercus. The context also stores the
			// applicationContextSupport bean as a servlet context attribute, only when the Spring
			// context is built.
			if (serviceAppContext == null) {
				serviceAppContext = new ClassPathXmlApplicationContext(
						"/spring/spring-app-service.xml");
				// the design-rules pages of the app take the rules from this context
				_servletContext.setAttribute("applicationContextSupport", serviceAppContext.getBean("applicationContextSupport"));
			}
		}

		// A new bindings object is built per request around the shared Spring context, so any name
		// not put below resolves to a bean of that name.
		Bindings bindings = new SpringAppContextBindings(serviceAppContext);

		boolean isMultipart = ServletFileUpload.isMultipartContent(request);

		// If multipart parsing fails, the error is logged, the original request is kept and _FILES
		// is not bound.
		if (isMultipart) {
			try {
				FileUploadRequestWrapper requestWrapper = new FileUploadRequestWrapper(
						request);

				bindings.put("_FILES", requestWrapper.getFileItems());
				currentRequest = requestWrapper;
			} catch (Exception e) {
				log.error("multipart request parsing failed", e);
			}
		}

		Map<String, Object> getVar = constructPhpGet(currentRequest);
		Map<String, String> cookies = constructPhpCookies(currentRequest);

		// _GET and _POST are the same map of all request parameters, whatever the HTTP method.
		bindings.put("_GET", getVar);
		bindings.put("_POST", getVar);
		bindings.put("_COOKIE", cookies);

		Map<String, Object> requestVar = new HashMap<String, Object>();

		// Cookies are merged after parameters, so a cookie overrides a parameter with the same
		// name. For example, parameter id=5 and cookie id=abc give _REQUEST id=abc.
		requestVar.putAll(getVar);
		requestVar.putAll(cookies);

		bindings.put("_REQUEST", requestVar);
		bindings.put("_SERVER", constructPhpServer(currentRequest));

		// Request attributes are bound last, so an attribute named like a superglobal replaces it.
		// Any bound name also shadows a Spring bean of the same name.
		Enumeration attributeNames = currentRequest.getAttributeNames();

		while (attributeNames.hasMoreElements()) {
			String key = (String) attributeNames.nextElement();
			bindings.put(key, currentRequest.getAttribute(key));
		}

		SimpleScriptContext simpleScriptContext = new SimpleScriptContext();
		simpleScriptContext.setBindings(bindings,
				SimpleScriptContext.ENGINE_SCOPE);

		env.setScriptContext(simpleScriptContext);
	}

	private Map<String, Object> constructPhpServer(HttpServletRequest request) {
		Map<String, Object> server = new HashMap<String, Object>();
		String ip;

		// When an X-Forwarded-For header is present, REMOTE_ADDR takes its whole value; otherwise
		// it takes the connection's remote address.
		if (request.getHeader("x-forwarded-for") != null)
			ip = request.getHeader("x-forwarded-for");
		else
			ip = request.getRemoteAddr();

		server.put("REMOTE_ADDR", ip);

		server.put("REQUEST_METHOD", request.getMethod());

		if (StringUtils.isNotEmpty(request.getQueryString())) {
			server.put("QUERY_STRING", request.getQueryString());
		}

		server.put("REQUEST_URI", request.getRequestURI());

		if (StringUtils.isNotEmpty(request.getQueryString())) {
			server.put("QUERY_STRING", request.getQueryString());
		}

		server.put("REQUEST_METHOD", request.getMethod());

		// HTTP_HOST and HTTP_USER_AGENT are set only when their headers are non-empty, and
		// QUERY_STRING only when a query string is present.
		String host = request.getHeader("Host");

		if (StringUtils.isNotEmpty(host)) {
			server.put("HTTP_HOST", host);
		}

		String userAgent = request.getHeader("User-Agent");

		if (StringUtils.isNotEmpty(userAgent)) {
			server.put("HTTP_USER_AGENT", userAgent);
		}

		return server;
	}

	public Map<String, Object> constructPhpGet(HttpServletRequest request) {
		Map<String, Object> getVar = new HashMap<String, Object>();

		Enumeration names = request.getParameterNames();

		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();

			// Names ending in [] keep every value as a String array under the name with the
			// brackets. Other names keep only the first value. For example,
			// ?tag[]=a&tag[]=b&x=1&x=2 gives tag[] mapped to {a, b} and x mapped to 1.
			if (name.endsWith("[]")) {
				getVar.put(name, request.getParameterValues(name));
			} else {
				getVar.put(name, request.getParameter(name));
			}
		}

		return getVar;
	}

	public Map<String, String> constructPhpCookies(HttpServletRequest request) {
		Map<String, String> cookies = new HashMap<String, String>();

		// getCookies returns null when the request carries no cookies, which leaves the map empty.
		// A later cookie with the same name overwrites an earlier one.
		if (request.getCookies() != null) {
			for (Cookie cookie : request.getCookies()) {
				cookies.put(cookie.getName(), cookie.getValue());
			}
		}

		return cookies;
	}

	/**
	 * Returns the wrapped Quercus
	 */
	public TaobaoQuercus getQuercus() {
		synchronized (this) {
			// The engine is configured with unicode semantics and GBK script encoding, then
			// initialized and started before any caller receives it.
			if (_quercus == null) {
				_quercus = new TaobaoQuercus();

				_quercus.setUnicodeSemantics(true);
				_quercus.setScriptEncoding("GBK");

				_quercus.init();

				_quercus.start();
			}
		}

		return _quercus;
	}

	/**
	 * Closes the wrapped Quercus.
	 */
	public void destroy() {
		// Closes the shared engine when the container takes the servlet out of service.
		_quercus.close();
	}

	public static class PhpIni {
		/**
		 * Package-private so that initQuercus can read the entries directly. A repeated key keeps
		 * its last value.
		 */
		HashMap<String, String> _propertyMap = new HashMap<String, String>();

		public void setProperty(String key, String value) {
			_propertyMap.put(key, value);
		}

	}

	public static class ServerEnv {
		Map<String, String> _propertyMap = new HashMap<String, String>();

		public void setProperty(String key, String value) {
			_propertyMap.put(key, value);
		}

	}

}
