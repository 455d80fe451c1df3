/*
 * Counts the entries of a modules directory whose names ModuleUtil treats as local modules. When
 * that count exceeds the Configs maximum, it adds one error, 1009/1, with the count and the limit.
 * A single shared INSTANCE is used.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.util.ModuleUtil;

import java.io.File;
import java.util.Map;

public class DesignerModuleNumValidator extends AbstractValidator<File, String> {
    
    private static final int majorErrorCode = 1009;
    public static final DesignerModuleNumValidator INSTANCE = new DesignerModuleNumValidator();

    private DesignerModuleNumValidator(){}

    @Override
	protected void doValidate(File modulesDirectory,
			Map<String, Object> contextMap, ValidationResults<String> results)
			throws NullPointerException, IllegalArgumentException,
			RuntimeException {
		// listFiles returns null when the path is not a readable directory, so callers must pass
		// an existing one.
		File[] subFiles = modulesDirectory.listFiles();
		int designerModuleNumber = 0;
		int maxDesignerModuleNumber = Configs.getDesignerModulesMaxsize();

		// 计算设计器模块总数
		for (File moduleDirectory : subFiles) {
			String moduleID = moduleDirectory.getName();
			// Entries are judged by name only, so plain files with a matching name count too.
			if (ModuleUtil.isLocalModule(moduleID)) {
				designerModuleNumber++;
			}
		}

		// Equal is allowed: a maximum of 10 with 10 local modules passes.
		if (designerModuleNumber > maxDesignerModuleNumber) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					majorErrorCode, 1, designerModuleNumber,
					maxDesignerModuleNumber);
			results.add(result);
		}
	}
}
