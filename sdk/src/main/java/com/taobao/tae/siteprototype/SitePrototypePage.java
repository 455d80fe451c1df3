package com.taobao.tae.siteprototype;

/**
 * A page of a site prototype; it takes the prototype's template id.
 */
public class SitePrototypePage extends PrototypeCommonInfo {
}
