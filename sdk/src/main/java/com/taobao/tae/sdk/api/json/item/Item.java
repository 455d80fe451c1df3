package com.taobao.tae.sdk.api.json.item;

/**
 * 商品（同步自站点管理的商品数据）；ItemUtil.convert 由它得出 ItemDTO
 */
public class Item {
}
