/*
 * Classifies a module ID as system, local or unknown (null), through a shared singleton.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.enums.ModuleType;

import org.apache.commons.lang.StringUtils;

/**
 * 默认模块类型识别器
 */
public class DefaultModuleTypeIdentifier implements ModuleTypeIdentifier {

    public static final DefaultModuleTypeIdentifier INSTANCE = new DefaultModuleTypeIdentifier();

    private final CallerClassMessage message = CallerClassMessage.DEFAULT;

    /**
     * 识别模块类型
     * 
     * @param moduleID 模块ID
     * @return 模块ID对应的模块类型
     * @throws NullPointerException 模块ID为空时
     */
    public ModuleType identify(String moduleID) throws NullPointerException, IllegalArgumentException {
        // Blank covers null, empty and whitespace-only IDs.
        if (StringUtils.isBlank(moduleID))
            throw new NullPointerException(message.getMessage("module.id.not.blank", new Object[0]));

        // The system check runs first, so an ID that passes it and also contains "dshop-um-"
        // counts as SYSTEM; the local marker may appear anywhere in the ID.
        if (ModuleUtil.isValidSystemModuleCssSelector(moduleID))
            return ModuleType.SYSTEM;

        else if (moduleID.contains("dshop-um-"))
            return ModuleType.LOCAL;

        else
            return null;
    }
}
