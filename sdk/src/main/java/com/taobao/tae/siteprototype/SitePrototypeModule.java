package com.taobao.tae.siteprototype;

/**
 * A module in a region of a site prototype's layout; it takes the prototype's template id.
 */
public class SitePrototypeModule extends PrototypeCommonInfo {
}
