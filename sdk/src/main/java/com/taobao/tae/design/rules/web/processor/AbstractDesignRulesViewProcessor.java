/*
 * Renders a JSP view for a processor. A subclass fills a model map, each entry becomes a request
 * attribute, common attributes are added, and the request is forwarded to a page whose path comes
 * from requestURIMapping. Model entries are set first, so the common keys contextPath and request
 * overwrite any model entries with the same names.
 */
package com.taobao.tae.design.rules.web.processor;

import com.google.common.collect.Maps;
import com.taobao.tae.design.rules.util.ApplicationContextSupport;

import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;

public abstract class AbstractDesignRulesViewProcessor implements
		DesignRulesProcessor {

	@Override
	public void process(HttpServletRequest request,
			HttpServletResponse response,
			ApplicationContextSupport applicationContextSupport)
			throws Exception {
		Map<String, Object> model = Maps.newHashMap();
		handleModel(request, applicationContextSupport, model);
		for (Map.Entry<String, Object> entry : model.entrySet()) {
			String attributeName = entry.getKey();
			Object attributeValue = entry.getValue();
			request.setAttribute(attributeName, attributeValue);
		}
		setCommonVarilablesInfoRequestContext(request);

		// Reaching the servlet context through the session creates a session if none exists.
		ServletContext servletContext = request.getSession()
				.getServletContext();
		RequestDispatcher requestDispatcher = servletContext
				.getRequestDispatcher(getView());
		requestDispatcher.forward(request, response);
	}

	private void setCommonVarilablesInfoRequestContext(HttpServletRequest request) {
		String contextPath = request.getContextPath();
		// An empty context path, as for an application deployed at the root, becomes "/".
		contextPath = StringUtils.isNotBlank(contextPath) ? contextPath : "/";
		request.setAttribute("contextPath", contextPath);
		request.setAttribute("request", request);
	}

	protected String getView() {
		// For example, the mapping /design/rules/list gives
		// /META-INF/design_rules_pages/design/rules/list.jsp.
		return "/META-INF/design_rules_pages" + requestURIMapping() + ".jsp";
	}

	/**
	 * Runs before any attribute is set, and every entry put here becomes a request attribute under
	 * its key.
	 */
	protected abstract void handleModel(HttpServletRequest request,
			ApplicationContextSupport applicationContextSupport,
			Map<String, Object> model) throws Exception;
}
