/*
 * Thin read-only wrapper around an OpenShopDO. The constructor keeps the reference it is given,
 * and most getters forward straight to that object, so the values follow any later change to the
 * wrapped object.
 */
package com.taobao.tae.openservice.service.impl;

import com.taobao.tae.openservice.domain.OpenShopDO;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShopModel {

	private static Log logger = LogFactory.getLog(ShopModel.class);

	private OpenShopDO dataObject;

	/**
	 * The reference is stored without a null check; with null, every forwarding getter throws
	 * NullPointerException on its first call.
	 */
	public ShopModel(OpenShopDO dataObject) {
		this.dataObject = dataObject;
	}

	/**
	 * The value comes back from the data object unchanged, null included; no defaults are applied
	 * here.
	 */
	public Integer getCollectedCount() {
		return dataObject.getCollectedCount();
	}

	public String getDomainName() {
		return dataObject.getDomainName();
	}

	public Integer getId() {
		return dataObject.getId();
	}

	public Integer getItemCount() {
		return dataObject.getItemCount();
	}

	public String getLogoUrl() {
		return dataObject.getLogoUrl();
	}

	public String getMainBusiness() {
		return dataObject.getMainBusiness();
	}

	public Long getOwnerId() {
		return dataObject.getOwnerId();
	}

	public String getOwnerNick() {
		return dataObject.getOwnerNick();
	}

	public String getShopLogo() {
		return dataObject.getShopLogo();
	}

	public Date getStartTime() {
		return dataObject.getStartTime();
	}

	public String getTitle() {
		return dataObject.getTitle();
	}

    public String getIntroduction() {
        return dataObject.getIntroduction();
    }

    public String getBulettin() {
        return dataObject.getIntroduction();
    }

    public String getFavoriteUrl() {
        return null;
    }
}
