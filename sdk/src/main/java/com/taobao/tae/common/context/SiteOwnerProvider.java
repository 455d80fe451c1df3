/*
 * Looks up the User that owns the site with a given id.
 */
package com.taobao.tae.common.context;

public interface SiteOwnerProvider {
	public User getUser(long siteId) ;
}
