/*
 * Validates a non-system module's PHP page by rendering it and checking the HTML it produces. The
 * PHP file comes from the module directory and the file the template names; if it is missing,
 * error 140/3 is added and checking stops. Rendering runs in two passes with different OpenService
 * implementation packages. The second pass runs only when the first passes, and its results
 * replace the first pass's. Within a pass, the page is rendered once for each supported width.
 * Each rendering is stored as the template's content and then checked for its root element, its
 * HTML elements and TBML rules, stopping at the first failure.
 */
package com.taobao.tae.sdk.api.validator;

import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.JavaValue;
import com.caucho.quercus.env.NullValue;
import com.caucho.quercus.env.StringValue;
import com.caucho.quercus.env.Value;
import com.taobao.com.caucho.quercus.ext.JavaClassDef;
import com.google.common.collect.Maps;
import com.taobao.commons.validator.AbstractValidator;
import com.taobao.commons.validator.ValidationResult;
import com.taobao.commons.validator.ValidationResults;
import com.taobao.commons.validator.Validators;
import com.taobao.tae.common.engine.AppEngine;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.engine.RenderEngine;
import com.taobao.tae.sdk.api.engine.RenderEngineFactory;
import com.taobao.tae.sdk.api.engine.impl.DefaultRenderEngineFactory;
import com.taobao.tae.sdk.api.filter.SdkTBMLFilters;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.render.ModuleRenderContextBuilder;
import com.taobao.tae.sdk.api.render.impl.ModuleRenderContextBuilderImpl;
import com.taobao.tae.sdk.api.util.ModuleUtil;
import com.taobao.top.tbml.logger.FilteredLogger;

import java.io.File;
import java.io.StringWriter;
import java.util.Map;
import java.util.Set;

import org.jsoup.nodes.Element;

/**
 * 模块php模板文件校验器，用php模板渲染引擎渲染php模板文件，拿到渲染的html进行tbml校验
 */
public class ModulePhpPageFileValidator extends AbstractValidator<ModuleTemplate, String> {

	/**
	 * Stateless singleton; the collaborators below are shared by every call.
	 */
	public static final ModulePhpPageFileValidator INSTANCE = new ModulePhpPageFileValidator();

	private ModulePhpPageFileValidator() {

	}

	private final RenderEngineFactory renderEngineFactory = DefaultRenderEngineFactory.INSTANCE;
	private final ModuleRenderContextBuilder moduleRenderContextBuilder = new ModuleRenderContextBuilderImpl();
	/**
	 * Reads the template's current content and, when the content passes, stores the root element
	 * in the context under "module.page.element".
	 */
	private final ModuleRootElementValidator moduleRootElementValidator = ModuleRootElementValidator.INSTANCE;
	private final ModuleElementsValidator moduleElementsValidator = ModuleElementsValidator.INSTANCE;

	
	@Override
	public ValidationResults<String> validate(ModuleTemplate validatedObject) throws NullPointerException,
			RuntimeException {
		// Starts each validation with a fresh, empty context.
		return validate(validatedObject, Maps.<String, Object> newHashMap());
	}
	
	public void doValidate(ModuleTemplate moduleTemplate, Map<String, Object> context,
			ValidationResults<String> results) throws NullPointerException, IllegalArgumentException,
			RuntimeException {

		String moduleID = moduleTemplate.getId();
		// System modules are accepted with no results added.
		if (ModuleUtil.isSystemModule(moduleID)) {
			// 系统模块不校验php文件
			return;
		}
		File modulePhpPageFile = new File(moduleTemplate.getModuleDirectoryAbsolutePath(), moduleTemplate.getFile());
		// A path that exists but is a directory is also reported as error 3.
		if (!modulePhpPageFile.exists() || !modulePhpPageFile.isFile()) {
			ValidationResult<String> result = ValidatorUtil.newErrorResult(
					140,
					3, modulePhpPageFile.getAbsolutePath());

			results.add(result);
			return;
		}
		
		validateModulePageContent(moduleTemplate, modulePhpPageFile, results);
		
	}

	/**
	 * 校验php文件
	 * @param moduleTemplate
	 * @param modulePhpPageFile
	 * @param results
	 */
	private void validateModulePageContent(ModuleTemplate moduleTemplate, File modulePhpPageFile,
			ValidationResults<String> results) {
		
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		String language = siteTemplate.getLanguage();
		EngineLanguage engineLanguage = EngineLanguage.toEngineLanguage(language);
		// The engine is chosen from the site template's language and reused for both passes and
		// every width.
		RenderEngine renderEngine = this.renderEngineFactory.createRenderEngine(engineLanguage);
		
		/**
		 * 先用空Service校验PHP文件，校验出错则跳过下一步
		 */
		validateModulePageContent(moduleTemplate, modulePhpPageFile, renderEngine, "com.taobao.tae.sdk.api.service.empty.impl", results);
		// Each width in the first pass adds a normal result, so the results are cleared before the
		// second pass. After that, a successful run holds only the second pass's results.
		if(results.isValid()){
			results.clear();
			
			/**
			 * 进行有数据的Service校验PHP文件
			 */
			validateModulePageContent(moduleTemplate, modulePhpPageFile, renderEngine, "com.taobao.tae.sdk.api.service.non.empty.impl", results);
		}
	}

	/**
	 * 校验渲染后的页面内容：根标签、HTML标签和tbml
	 * @param moduleTemplate
	 * @param results
	 */
	public void validateModulePageContent(ModuleTemplate moduleTemplate, ValidationResults<String> results){
		
		// A context local to this check; it is separate from the render context.
		Map<String, Object> context = Maps.newHashMap();
		String renderedContent = moduleTemplate.getContent();
		ValidationResults<String> partResults = Validators.newValidationResults();
		
		/**
		 * 获取根标签
		 */
		this.moduleRootElementValidator.doValidate(moduleTemplate, context, partResults);
		// The check stops at the first stage that fails, so element and TBML errors appear only
		// when the page has a valid root.
		if ( !partResults.isValid()) {
			results.add(partResults);
			return;
		}
		// Set by the root element validator only when its results were valid, which the check
		// above ensures.
		Element moduleRootElement = (Element) context.get("module.page.element");
		
		/**
		 * 校验HTML标签
		 */
		context.put("module.id", moduleTemplate.getId());
		context.put("module.xml", moduleTemplate);
		String modulePhpFileName = moduleTemplate.getFile();
		File modulePhpFile = new File(moduleTemplate.getModuleDirectoryAbsolutePath(), modulePhpFileName);
		// Adds to the same partResults, which is still valid at this point, so any new error here
		// comes from the element check.
		this.moduleElementsValidator.doValidate(moduleRootElement, context, partResults);
		if ( !partResults.isValid()) {
			results.add(partResults);
			return;
		}
		
		
		
		// TBML problems reach partResults through this logger as error 130/44.
		FilteredLogger filteredLogger = new ModulePhpFileValidationResultsFilteredLogger(moduleTemplate, modulePhpFile, partResults);
		
		/**
		 * 用tbml进行标签校验
		 */
		SdkTBMLFilters.filterModuleHtml(renderedContent, modulePhpFile, filteredLogger);
		
		if ( !partResults.isValid()) {
			results.add(partResults);
			return;
		}
		// On success the rendered HTML is added as a normal result, one for each width checked.
		ValidationResult<String> result = Validators.newNormalResult(renderedContent);
		results.add(result);
  		
	}
	
	private void validateModulePageContent(ModuleTemplate moduleTemplate, File modulePhpPageFile,
			RenderEngine renderEngine, String openServiceLocalImplPackageName, ValidationResults<String> results) {
		/**
		 * 校验php文件的渲染结果
		 */
		/**
		 * 根据模块宽度渲染模块
		 */
		Set<Integer> moduleSupportedWidthSet = ModuleUtil.getSupportedWidthSet(moduleTemplate.getSupportedWidth());
		// For example, a template that supports two widths is rendered and checked twice, with
		// regionWidth set to each width in turn.
		for(Integer moduleSupportedWidth: moduleSupportedWidthSet) {
			
			Map<String, Object> context = Maps.newHashMap();
			
			/**
			 * 指定OpenService本地实现类所在的包
			 */
			context.put("open.service.impl.package.name", openServiceLocalImplPackageName);

			
			ModuleRenderContext renderContext = this.moduleRenderContextBuilder.newModuleRenderContext(moduleTemplate,
					context);
			renderContext.getContext().put("regionWidth", moduleSupportedWidth);
			
			
			
			/**
			 * Service拦截器
			 */
			renderContext.getContext().put("AppEngine", AppEngine.instance);
			// Calls on AppEngine objects marked TraceOnly return PHP null during validation
			// instead of running.
			renderContext.getEnvContext().put("__MethodInterceptor__", NullAppEngineServiceMethodInterceptor.INSTANCE);

			StringWriter renderedContentWriter = new StringWriter();
			
			// Any exception from rendering becomes error 140/4 with its message, and the remaining
			// widths are skipped.
			try {
				renderEngine.render(modulePhpPageFile, renderContext, renderedContentWriter);
			}catch (Exception e) {
				ValidationResult<String> result = ValidatorUtil.newErrorResult(
						140,
						4, 
						modulePhpPageFile.getAbsolutePath(),
						e.getMessage());
				results.add(result);
				return;
			}
			
			String renderedContent = renderedContentWriter.toString();
			// Overwrites the template's content, because the content check below reads the page
			// from the template rather than taking it as an argument.
			moduleTemplate.setContent(renderedContent);
			
			validateModulePageContent(moduleTemplate, results);
			// Stops at the first width whose output fails, leaving that width's errors in the
			// results.
			if(!results.isValid()) {
				return;
			}
		}
	}
	
	static class NullAppEngineServiceMethodInterceptor implements JavaClassDef.MethodInterceptor{

		public static NullAppEngineServiceMethodInterceptor INSTANCE = new NullAppEngineServiceMethodInterceptor();
		
		
		private NullAppEngineServiceMethodInterceptor(){
			
		}
		
		@Override
		public Value callMethod(Env env, Value qThis, StringValue methodName, int hash, Value[] args) {
			// Every intercepted call yields PHP null whatever its method name or arguments.
			return NullValue.create();
		}

		@Override
		public void onMethodBegin(Env env, Value[] args) {
			
		}

		@Override
		public boolean isCare(Env env, Value qThis, StringValue methodName, int hash, Value[] args) {
			
			/**
			 * 判断调用对象是否为TraceOnly的Java对象, 如果是则需要拦截此方法
			 */
			if (qThis instanceof JavaValue) {
				Object javaVariable = qThis.toJavaObject();
				// Only Java objects that are AppEngine.TraceOnly instances are intercepted; all
				// other calls run normally.
				return javaVariable instanceof AppEngine.TraceOnly;
			}
			return false;
		}
	}

}
