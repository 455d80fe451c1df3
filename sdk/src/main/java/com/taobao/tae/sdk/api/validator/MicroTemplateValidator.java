/*
 * Runs the full validation of a micro template directory as a chain of validators sharing one
 * context and one results set. It reads the site template first. It then checks meta info, the
 * site descriptor, the directory, the JSON pages, the modules directory and the designer module
 * count, in that order. It returns as soon as the results hold an error, so later checks never see
 * an input that an earlier one rejected. The finally block clears the thread's ThreadLocalContext
 * on every exit, including exceptions.
 */
package com.taobao.tae.sdk.api.validator;

import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.tae.sdk.api.model.SiteTemplate;

import java.io.File;
import java.util.Map;

public class MicroTemplateValidator extends AbstractSDKValidator<File> {
	/**
	 * 单例
	 */
	public final static MicroTemplateValidator INSTANCE = new MicroTemplateValidator();
	
	/**
	 * Each field only refers to the shared singleton of that validator.
	 */
	private final MicroTemplateDirectoryValidator microTemplateDirectoryValidator = MicroTemplateDirectoryValidator.INSTANCE;

	private final MicroJsonPageFilesValidator microJsonPageFilesValidator = MicroJsonPageFilesValidator.INSTANCE;

	private final ModulesValidator modulesValidator = ModulesValidator.INSTANCE;
	
	private final DesignerModuleNumValidator designerModuleNumValidator = DesignerModuleNumValidator.INSTANCE;
	
	private final TemplateDescriptorValidator templateDescriptorValidator = TemplateDescriptorValidator.INSTANCE;
	
	private final TemplateMetaInfoValidator templateMetaInfoValidator = TemplateMetaInfoValidator.INSTANCE;

	private MicroTemplateValidator() {
	}
	

	@Override
	protected void doValidate(File templateDirectory,
			Map<String, Object> context, ValidationResults<String> results)
			throws NullPointerException, IllegalArgumentException,
			RuntimeException {
		
		try{
			SiteTemplate siteTemplate = this.getSiteTemplate(templateDirectory, context,
					results);
	
			// Without a parsed site template, none of the later checks can run.
			if (siteTemplate == null) {
				return;
			}
	
			// Each step returns once the results are invalid, so each later validator may rely on
			// the earlier ones having passed.
			templateMetaInfoValidator.doValidate(templateDirectory, context, results);
			if (!results.isValid()){
				return;
			}
			
			templateDescriptorValidator.doValidate(siteTemplate, context, results);
			if (!results.isValid()){
				return;
			}
	
			microTemplateDirectoryValidator.doValidate(templateDirectory, context,
					results);
			if (!results.isValid()){
				return;
			}
	
			microJsonPageFilesValidator.doValidate(siteTemplate, context, results);
			if (!results.isValid()){
				return;
			}
	
			File modulesDirectory = new File(templateDirectory,
					"modules");
	
			modulesValidator.doValidate(modulesDirectory, context, results);
			if (!results.isValid()){
				return;
			}
			
			designerModuleNumValidator.doValidate(modulesDirectory, context, results);
			if (results.isValid()){
				return;
			}
		}finally{
			// Runs however the method exits, whether by return or by exception, so the
			// thread-local state from this run is removed.
			ThreadLocalContext.getSingleton().remove();
		}
	}

}
