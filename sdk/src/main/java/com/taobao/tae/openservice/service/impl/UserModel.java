/*
 * Wraps an OpenUserDO for read access: it passes the profile fields straight through, parses the
 * stored registration-date text and delegates credit and good rate to a UserInfoQueryManager.
 */
package com.taobao.tae.openservice.service.impl;

import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.openservice.service.UserInfoQueryManager;

import java.util.Date;

public class UserModel {
    private OpenUserDO              dataObject;
    private UserInfoQueryManager userInfoQueryManager;

    /**
     * Neither argument is checked; a null argument fails at the first getter that uses it.
     */
    public UserModel(OpenUserDO dateObject, UserInfoQueryManager userInfoQueryManager) {
        this.dataObject = dateObject;
        this.userInfoQueryManager = userInfoQueryManager;
    }

    public String getCity() {
        return dataObject.getCity();
    }

    public String getCountry() {
        return dataObject.getCountry();
    }

    public Long getId() {
        return dataObject.getId();
    }

    public String getNick() {
        return dataObject.getNick();
    }

    public String getProvince() {
        return dataObject.getProvince();
    }

    /**
     * Malformed or null text makes valueOf throw IllegalArgumentException; the result is a
     * java.sql.Date, which is a subclass of java.util.Date.
     */
    public Date getRegistrationDate() {
        // the data object keeps the date as its text, yyyy-MM-dd
        return java.sql.Date.valueOf(dataObject.getRegistrationDate());
    }

    /**
     * Credit and good rate ignore the wrapped object's ID; their values depend only on the
     * manager.
     */
    public long getCredit() {
        return userInfoQueryManager.getSellerCredit();
    }

    public String getGoodRate() {
        return userInfoQueryManager.getSellerGoodRate();
    }
}
