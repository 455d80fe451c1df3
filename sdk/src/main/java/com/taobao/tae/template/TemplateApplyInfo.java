/*
 * Parameters for applying a template to a site instance: the template id, the target
 * SiteInstanceDO, an optional backup id, and whether to back up first, with that backup's name and
 * comment. Fields are package-private with plain accessors. Nothing here checks that a backup name
 * or comment is set when backBeforeApply is true.
 */
package com.taobao.tae.template;

import com.taobao.tae.domain.SiteInstanceDO;

public class TemplateApplyInfo {
    Integer templateId;
    SiteInstanceDO siteInstanceDO;
    Long backupId;
    /**
     * Primitive, so it defaults to false when unset, unlike the nullable wrapper fields beside it.
     */
    boolean backBeforeApply;
    String backupName;
    String backupComment;

    public SiteInstanceDO getSiteInstanceDO() {
        return siteInstanceDO;
    }

    public void setSiteInstanceDO(SiteInstanceDO siteInstanceDO) {
        this.siteInstanceDO = siteInstanceDO;
    }

    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public boolean isBackBeforeApply() {
        return backBeforeApply;
    }

    public void setBackBeforeApply(boolean backBeforeApply) {
        this.backBeforeApply = backBeforeApply;
    }

    public String getBackupName() {
        return backupName;
    }

    public void setBackupName(String backupName) {
        this.backupName = backupName;
    }

    public String getBackupComment() {
        return backupComment;
    }

    public void setBackupComment(String backupComment) {
        this.backupComment = backupComment;
    }

    public Long getBackupId() {
        return backupId;
    }

    public void setBackupId(Long backupId) {
        this.backupId = backupId;
    }
}
