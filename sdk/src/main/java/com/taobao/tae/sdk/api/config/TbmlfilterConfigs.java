/*
 * Empty class with no fields or methods, holding no configuration.
 */
package com.taobao.tae.sdk.api.config;

public class TbmlfilterConfigs {
}
