package com.taobao.tae.openservice.domain;

/** A promotion of the shop, as PromotionManager.queryShopPromotions answers it. */
public class OpenShopPromotion {
}
