/*
 * Holds one site record as a plain serializable bean, with getters and setters and no logic beyond
 * them. It keeps a user id and nick, the site category id and type, two status codes, the domain,
 * apply info and two instance ids, one default and one for design, next to creation and
 * modification times. toString prints an identifying subset of these fields.
 */
package com.taobao.tae.domain;

import java.io.Serializable;
import java.util.Date;

/**
 * 装修DO
 */
public class TaeSiteDO implements Serializable {

    /**
     * Fixed serialization id, so serialized instances stay readable across rebuilds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = -4241731834013856564L;

    private Integer id;
    private Long userId;
    private String nick;
    private Integer shopSiteId;
    private String siteName;
    private Integer siteCategoryId;
    private Integer siteCategoryType;
    /**
     * status and specificStatus are independent raw codes; no enum or check here limits either
     * one.
     */
    private Integer status;
    private Integer specificStatus;
    private String domain;
    /**
     * The default and design instance ids are set separately; nothing here keeps them equal or
     * distinct.
     */
    private Long defaultSiteInstanceId;
    private Long designSiteInstanceId;
    private String applyInfo;
    private Date gmtCreated;
    private Date gmtModified;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public Integer getShopSiteId() {
        return shopSiteId;
    }

    public void setShopSiteId(Integer shopSiteId) {
        this.shopSiteId = shopSiteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public Integer getSiteCategoryId() {
        return siteCategoryId;
    }

    public void setSiteCategoryId(Integer siteCategoryId) {
        this.siteCategoryId = siteCategoryId;
    }

    public Integer getSiteCategoryType() {
        return siteCategoryType;
    }

    public void setSiteCategoryType(Integer siteCategoryType) {
        this.siteCategoryType = siteCategoryType;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getSpecificStatus() {
        return specificStatus;
    }

    public void setSpecificStatus(Integer specificStatus) {
        this.specificStatus = specificStatus;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public Long getDefaultSiteInstanceId() {
        return defaultSiteInstanceId;
    }

    public void setDefaultSiteInstanceId(Long defaultSiteInstanceId) {
        this.defaultSiteInstanceId = defaultSiteInstanceId;
    }

    public String getApplyInfo() {
        return applyInfo;
    }

    public void setApplyInfo(String applyInfo) {
        this.applyInfo = applyInfo;
    }

    public Date getGmtCreated() {
        return gmtCreated;
    }

    public void setGmtCreated(Date gmtCreated) {
        this.gmtCreated = gmtCreated;
    }

    public Date getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(Date gmtModified) {
        this.gmtModified = gmtModified;
    }

    public Long getDesignSiteInstanceId() {
        return designSiteInstanceId;
    }

    public void setDesignSiteInstanceId(Long designSiteInstanceId) {
        this.designSiteInstanceId = designSiteInstanceId;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Prints only the ids, nick and category id. shopSiteId appears under the label
        // shopOrSiteId, and the two instance ids appear as defaultInstanceId and designInstanceId,
        // so log searches must use those labels. siteName, the statuses, domain, applyInfo and the
        // dates are left out.
        sb.append("TaeSiteDO[").append("id=").append(this.id).append(",userId=").append(this.userId).append(",nick=")
                .append(this.nick).append(",siteCategoryId=").append(this.siteCategoryId).append(",shopOrSiteId=")
                .append(this.shopSiteId).append(",defaultInstanceId=").append(this.defaultSiteInstanceId)
                .append(",designInstanceId=").append(this.designSiteInstanceId).append("]");
        return sb.toString();
    }

}
