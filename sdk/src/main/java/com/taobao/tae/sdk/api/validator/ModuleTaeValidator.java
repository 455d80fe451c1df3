/*
 * Validator for a module's site template: it reads the template type and adds no results, so the
 * results it is given come back unchanged.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;

import java.util.Map;

/**
 * 模块TAE校验器
 * 
 */
public class ModuleTaeValidator extends AbstractValidator<ModuleTemplate,String> {

	/**
	 * Shared singleton; construction is private.
	 */
	public static final ModuleTaeValidator INSTANCE = new ModuleTaeValidator();

	private ModuleTaeValidator() {

	}

	private static final int majorErrorCode = 130;

	@Override
	public void doValidate(ModuleTemplate moduleTemplate, Map<String, Object> context, ValidationResults<String> results)
			throws NullPointerException {

		// A module without a site template fails here with a NullPointerException.
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		siteTemplate.getTemplateType();
	}

}
