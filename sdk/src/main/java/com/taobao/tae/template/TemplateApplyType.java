/*
 * Four apply sources: current backup, prototype template, instance template, or that template's
 * backup.
 */
package com.taobao.tae.template;

public enum TemplateApplyType {
    APPLY_CURRENT_BACKUP,APPLY_PROTOTYPE_TEMPLATE,APPLY_INST_TEMPLATE,APPLY_INST_TEMPLATE_BACKUP
}
