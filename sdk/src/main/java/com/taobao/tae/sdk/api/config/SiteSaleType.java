/*
 * Holds the sale type IDs one site supports, exposed as a read-only set.
 */
package com.taobao.tae.sdk.api.config;

import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;

public class SiteSaleType {
    private final int siteID;
    private final Set<Integer> supportedSaleTypesSet;

    /**
     * A null set makes Collections.unmodifiableSet throw NullPointerException.
     */
    public SiteSaleType(int siteID, @Nonnull Set<Integer> supportedSaleTypesSet) throws NullPointerException{
        this.siteID = siteID;
        // A read-only wrapper over the caller's set, not a copy, so the caller's later changes
        // remain visible.
        this.supportedSaleTypesSet = Collections.unmodifiableSet(supportedSaleTypesSet);
    }

    public int getSiteID() {
        return siteID;
    }

    public Set<Integer> getSupportedSaleTypesSet() {
        return supportedSaleTypesSet;
    }

    @Override
    public String toString() {
        return "SiteSaleType{" +
                "siteID=" + siteID +
                ", supportedSaleTypesSet=" + supportedSaleTypesSet +
                '}';
    }
}
