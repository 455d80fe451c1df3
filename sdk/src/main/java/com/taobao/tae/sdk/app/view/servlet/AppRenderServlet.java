/*
 * Prepares each request for an app and then hands it to the embedded PHP servlet. On every call,
 * service takes the app directory to be the parent of the web root's app.xml, stores its name in
 * the thread-local context and prepares the app's database files, data source and scripts. It then
 * parses app.xml into a TaeApp. The app, fixed domain and CDN values, and a placeholder user for
 * the role the request URI requires become request attributes. The delegate QuercusServletImpl
 * copies those attributes into its script bindings and renders the page. The data source is
 * created once per servlet context and shared through DataSourcePool.
 */
package com.taobao.tae.sdk.app.view.servlet;

import com.taobao.tae.sdk.app.DataSourcePool;
import com.taobao.tae.sdk.app.TAEDataBaseFileInitializer;
import com.taobao.tae.sdk.app.TAEDataBaseScriptsInitializer;
import com.taobao.tae.sdk.app.TAEDataSourceInitializer;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.sdk.app.openapi.TaeApp;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * 功能： wrap QuercusServlet with more feature,eg. mysql persistence and tae
 * open platform
 * 
 */

public class AppRenderServlet extends HttpServlet {

	/**
	 * Set in init and used both to resolve app.xml and as the lock guarding data source creation.
	 */
	private ServletContext servletContext;
	private HttpServlet delegateServlet;

	@Override
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		this.servletContext = config.getServletContext();

		// The delegate receives the same config, so every init-param of this servlet must be one
		// that QuercusServletImpl.setInitParam accepts, or init fails.
		this.delegateServlet = new QuercusServletImpl();
		this.delegateServlet.init(config);
	}

	/**
	 * Runs on every request: the file and script initializers run each time, while a data source
	 * is created only when the pool has none for this context.
	 */
	private void initDataBase(File appDirectory) throws SQLException,
			IOException {
		String appName = appDirectory.getName();
		TAEDataBaseFileInitializer fileInitializer = new TAEDataBaseFileInitializer(
				appName);

		fileInitializer.init();

		DataSource dataSource;

		// The lookup, creation and registration must happen as one step under the lock; otherwise
		// two first requests could each build a data source.
		synchronized (servletContext) {
			dataSource = DataSourcePool.getDataSource(servletContext);

			if (dataSource == null) {
				TAEDataSourceInitializer intializer = new TAEDataSourceInitializer();

				dataSource = intializer.init(appDirectory);

				// The engine's database is set only in this branch, so only on the request that
				// creates the data source.
				DataSourcePool.setDataSource(servletContext, dataSource);
				// The pages' database functions connect to the app's database.
				((QuercusServletImpl) delegateServlet).getQuercus().setDatabase(dataSource);
			}
		}

		// The scripts initializer is skipped when both the pool and the initializer give no data
		// source.
		if (dataSource != null) {

			TAEDataBaseScriptsInitializer scriptsInitializer = new TAEDataBaseScriptsInitializer(
					appName, dataSource);

			scriptsInitializer.init();
		}
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String appXMLConfigFilePath = servletContext.getRealPath("/app.xml");
		File appXMLConfigFile = new File(appXMLConfigFilePath);
		File appDirectory = appXMLConfigFile.getParentFile();
		// The app services (the file store) find the app by this name.
		ThreadLocalContext.getSingleton().set("appName", appDirectory.getName());

		try {
			initDataBase(appDirectory);
		} catch (SQLException e) {
			throw new ServletException(e);
		}

		// app.xml is read and parsed again on every request.
		TaeApp taeApp = constructTaeApp(appXMLConfigFilePath);

		if (taeApp != null) {
			request.setAttribute("_taeApp", taeApp);

			request.setAttribute("_domainId", 1L);
			request.setAttribute("_cdnServer", "");

			String roleName = taeApp.getRequiredRole(request.getRequestURI());

			// Each role gets its own attribute: the member role gets _shopcustomer with id 1, the
			// customer role gets _shopowner with id 10, and the developer role gets _developer
			// with the app's author nick.
			if (TaeApp.ROLE_MEMBER.equals(roleName)) {
				request.setAttribute("_shopcustomer",
						new OpenUserDO(1L, "member_1"));
			}
			if (TaeApp.ROLE_CUSTOMER.equals(roleName)) {
				request.setAttribute("_shopowner",
						new OpenUserDO(10L, "seller_1"));
			}
			if (TaeApp.ROLE_DEVELOPER.equals(roleName)) {
				request.setAttribute("_developer",
						new OpenUserDO(100L, taeApp.getAuthorNick()));
			}
		}

		// Called after the attributes are set, because the delegate copies request attributes into
		// the page's bindings.
		delegateServlet.service(request, response);
	}

	/**
	 * Always returns a TaeApp. A parse or read error is printed and leaves the fields that were
	 * not yet set empty. Missing child elements give null text, and only the description and
	 * author are trimmed.
	 */
	private TaeApp constructTaeApp(String appXmlFile) {
		TaeApp app = new TaeApp();
		try {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			builder.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			Element appElement = builder.build(new File(appXmlFile))
					.getRootElement();

			app.setId(appElement.getChildText("id"));

			app.setName(appElement.getChildText("name"));
			app.setVersion(appElement.getChildText("version"));
			app.setDescription(appElement.getChildTextTrim("description"));

			Element authorElement = appElement.getChild("author");

			if (authorElement != null) {
				app.setAuthor(authorElement.getTextTrim());
				app.setAuthorNick(authorElement.getAttributeValue("nick"));
			}

			Element securityEelement = appElement
					.getChild("security-constraint");

			if (securityEelement != null) {
				List<Element> authElements = securityEelement
						.getChildren("auth-constraint");
				// Each auth-constraint adds one ACL entry pairing its url-pattern with its
				// role-name. getRequiredRole later consults these entries by request URI.
				for (Element authElement : authElements) {
					app.addAcl(authElement.getChildText("url-pattern"),
							authElement.getChildText("role-name"));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return app;
	}

}
