/* Stand-in for the outside library com.taobao.commons (not served by any registry): keeps the request being served on its thread. */
package com.taobao.commons.web.servlet.listener;

import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;
import javax.servlet.http.HttpServletRequest;

public class ThreadLocalContextBindingServletRequestListener implements ServletRequestListener {

	private static final ThreadLocal<HttpServletRequest> requests = new ThreadLocal<HttpServletRequest>();

	/** The request the current thread serves, or null outside a request. */
	public static HttpServletRequest getRequest() {
		return requests.get();
	}

	@Override
	public void requestInitialized(ServletRequestEvent event) {
		if (event.getServletRequest() instanceof HttpServletRequest) {
			requests.set((HttpServletRequest) event.getServletRequest());
		}
	}

	@Override
	public void requestDestroyed(ServletRequestEvent event) {
		requests.remove();
	}
}
