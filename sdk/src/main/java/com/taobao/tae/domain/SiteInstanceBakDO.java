/*
 * Declares an empty type with no fields and no methods.
 */
package com.taobao.tae.domain;

public class SiteInstanceBakDO {
}
