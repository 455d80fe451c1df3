/*
 * Holds the per-request state that page and widget code reads: request, domain, path, site,
 * several users, client IP, page and widget ids, action, flags, token and environment mode. Nearly
 * all members are plain getters and setters. getSiteOwner is the exception: it resolves the owner
 * lazily, first through an optional SiteOwnerProvider using the site's user id, then by a bare
 * fallback User, and caches the result in the field.
 */
package com.taobao.tae.common.context;

public class Context {
	private Request request;
	private String domain;
	private String path;
	private Site site;
	private User developer;
	private User siteOwner;
	private User browser;
	private User mostVisitUser;
	private String browIp;
	/**
	 * Defaults are success true, page and widget ids -1, and an empty action.
	 */
	private boolean widgetExecuteSuccess = true;
	private long pageId = -1;
	private long widgetId = -1;
	private String action = "";
	private boolean structOnly = false;
	private String tbToken;
	private String envMode;//环境模式
	/**
	 * Read only by getSiteOwner; when null, the owner comes from the site fallback alone.
	 */
	private transient SiteOwnerProvider siteOwnerProvider;
	
	/**
	 * Only the browser user and the client IP are printed; the other fields are left out.
	 */
	public String toString() {
		return new StringBuilder(this.getClass().getSimpleName()).append(
				"{browser:").append(browser).append(",browIp").append(browIp)
				.append("}").toString();
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public User getDeveloper() {
		return developer;
	}

	public void setDeveloper(User developer) {
		this.developer = developer;
	}

	/**
	 * When no owner is set or provided and site is set, the result is a new User holding only
	 * the site's user id. A provider lookup needs site to be non-null.
	 */
	public User getSiteOwner() {
		// The provider may return null, in which case the fallback below still runs.
		if (siteOwner == null && siteOwnerProvider != null && site != null) {
			siteOwner = siteOwnerProvider.getUser(site.getUserId());
		}
		// With no site and no owner set, the method returns null.
		if (siteOwner == null && site != null) {
			siteOwner = new User();
			siteOwner.setUserId(site.getUserId());
		}
		// The first non-null owner is kept, so later changes to site or provider have no effect
		// until the owner is cleared.
		return siteOwner;
	}

	/**
	 * Passing null clears the cache, so the next getSiteOwner call resolves the owner again.
	 */
	public void setSiteOwner(User siteOwner) {
		this.siteOwner = siteOwner;
	}

	public User getBrowser() {
		return browser;
	}

	public void setBrowser(User browser) {
		this.browser = browser;
	}

	public String getBrowIp() {
		return browIp;
	}

	public void setBrowIp(String browIp) {
		this.browIp = browIp;
	}

	public boolean isWidgetExecuteSuccess() {
		return widgetExecuteSuccess;
	}

	public void setWidgetExecuteSuccess(boolean widgetExecuteSuccess) {
		this.widgetExecuteSuccess = widgetExecuteSuccess;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getPageId() {
		return pageId;
	}

	public void setPageId(long pageId) {
		this.pageId = pageId;
	}

	public long getWidgetId() {
		return widgetId;
	}

	public void setWidgetId(long widgetId) {
		this.widgetId = widgetId;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public boolean isStructOnly() {
		return structOnly;
	}

	public void setStructOnly(boolean structOnly) {
		this.structOnly = structOnly;
	}

	public String getTbToken() {
		return tbToken;
	}

	public void setTbToken(String tbToken) {
		this.tbToken = tbToken;
	}

	public void setSiteOwnerProvider(SiteOwnerProvider siteOwnerProvider) {
		this.siteOwnerProvider = siteOwnerProvider;
	}
	
	public String getEnvMode() {
		return envMode;
	}

	public void setEnvMode(String envMode) {
		this.envMode = envMode;
	}

	/**
	 * The login user and the browser share one field, so setting either changes both getters.
	 */
	public User getLoginUser() {
		return browser;
	}

	public void setLoginUser(User loginUser) {
		this.browser = loginUser;
	}

	public User getMostVisitUser() {
		return mostVisitUser;
	}

	public void setMostVisitUser(User mostVisitUser) {
		this.mostVisitUser = mostVisitUser;
	}

}
