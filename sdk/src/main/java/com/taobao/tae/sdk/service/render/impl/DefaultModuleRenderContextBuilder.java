/*
 * Builds the contexts that module templates are rendered with. newModuleRenderContextsMap parses a
 * page's JSON and picks one layout by its order. It fetches or creates the stored layout, then
 * parses module.xml for every module in every column, attaches the shared site template and calls
 * newModuleRenderContext. That method builds a global context holding the toolbar markup, the
 * current shop and the current user. The global context is copied, together with the open-service
 * beans, into the render context and also referenced from a separate environment context. It then
 * adds the column's region width and the module's parameters under "_MODULE". Building any context
 * also writes the current shop and user IDs back as the default system properties.
 */
package com.taobao.tae.sdk.service.render.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.openservice.domain.OpenShopDO;
import com.taobao.tae.openservice.domain.OpenUserDO;
import com.taobao.tae.sdk.api.enums.LayoutType;
import com.taobao.tae.sdk.api.json.Layout;
import com.taobao.tae.sdk.api.json.Page;
import com.taobao.tae.sdk.api.model.FormType;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.ParameterType;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.render.ModuleRenderContextBuilder;
import com.taobao.tae.sdk.api.util.FileSystemUtil;
import com.taobao.tae.sdk.api.util.PageUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.dao.SystemPropertyDAO;
import com.taobao.tae.sdk.manager.AccountManager;
import com.taobao.tae.sdk.manager.LayoutManager;
import com.taobao.tae.sdk.manager.ModuleManager;
import com.taobao.tae.sdk.model.LayoutColumn;
import com.taobao.tae.sdk.model.Module;
import com.taobao.tae.sdk.model.ModuleParameter;
import com.taobao.tae.sdk.model.ModuleParameterOption;
import com.taobao.tae.sdk.model.SystemPropertyDO;
import com.taobao.tae.sdk.service.util.OpenServiceSpringBeanContainer;
import com.taobao.tae.sdk.util.TemplateConstants;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("moduleRenderContextBuilder")
public class DefaultModuleRenderContextBuilder implements ModuleRenderContextBuilder
{
	private final Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private SystemPropertyDAO systemPropertyDAO;
	@Autowired
	private AccountManager accountManager;
	@Autowired
	private OpenServiceSpringBeanContainer openServiceSpringBeanContainer;
	@Autowired
	private ModuleManager moduleManager;
	/**
	 * Message source used to turn the error keys below into exception and log text.
	 */
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	@Autowired
	private LayoutManager layoutManager;

	/**
	 * Key under which the caller's context map carries the Module whose parameters and width are
	 * rendered.
	 */
	public static final String MODULE_CONTEXT_NAME = "module.context";

	@Override
	@Nonnull
	@ReadOnly
	public Map<String, List<ModuleRenderContext>> newModuleRenderContextsMap(File templateDirectory, File pageFile,
			String layoutType, int layoutOrder) throws Exception
	{
		// A linked map keeps columns in the order layoutColumnsMap yields them, and the map is
		// made unmodifiable before it is returned.
		Map<String, List<ModuleRenderContext>> newModuleRenderContextsMap = Maps.newLinkedHashMap();

		Page jsonPage = PageUtil.parseJSONPage(pageFile);

		Layout jsonLayout = jsonPage.getLayouts().get(layoutOrder);

		// The stored layout is keyed by template directory name, page file name and layout order;
		// layoutType is used only in the error message below.
		com.taobao.tae.sdk.model.Layout layout = layoutManager.createLayoutIfRequired(
				jsonLayout, templateDirectory.getName(), pageFile.getName(), layoutOrder);
		if (layout == null)
		{
			if (logger.isErrorEnabled())
			{
				logger.error(defaultMessage.getMessage("layout.data.not.found", new Object[] {
						templateDirectory.getAbsolutePath(), pageFile.getName(), layoutType, layoutOrder }));
			}
			// With no layout data the caller gets an empty, immutable map rather than an
			// exception.
			return Collections.emptyMap();
		}

		Map<String, LayoutColumn> layoutColumnsMap = layout.getLayoutColumnsMap();

		String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
		// The site descriptor is parsed once per call and the same SiteTemplate is shared by every
		// module template built below.
		File templateDescriptor = FileSystemUtil.siteDescriptor(templateDirectoryAbsolutePath);
		SiteTemplate siteTemplate = TemplateUtil.parseSite(templateDescriptor, false, false);

		for (Entry<String, LayoutColumn> layoutColumnEntry : layoutColumnsMap.entrySet())
		{
			String layoutColumnName = layoutColumnEntry.getKey();
			LayoutColumn layoutColumn = layoutColumnEntry.getValue();

			List<Module> modulesList = layoutColumn.getModulesList();
			// The list is created, sized to the column's module count, the first time a column
			// name is seen.
			List<ModuleRenderContext> moduleRenderContextsList = newModuleRenderContextsMap.get(layoutColumnName);
			if (moduleRenderContextsList == null)
			{
				moduleRenderContextsList = Lists.newArrayListWithCapacity(modulesList.size());
				newModuleRenderContextsMap.put(layoutColumnName, moduleRenderContextsList);
			}

			for (Module module : modulesList)
			{
				String moduleID = module.getModuleID();
				File moduleDirectory = null;
				try
				{
					// Any failure to locate the module directory is rethrown with the
					// descriptor-not-found message and the module ID, which aborts the whole
					// build.
					moduleDirectory = moduleManager.makeModuleDirectory(templateDirectory, moduleID);
				} catch (Exception e)
				{
					throw new Exception(defaultMessage.getMessage("module.descriptor.not.found",
							new Object[] { moduleID }));
				}

				// module.xml is expected directly inside the module directory.
				File moduleDescriptor = new File(moduleDirectory, "module.xml");

				ModuleTemplate moduleTemplate = null;
				try
				{
					moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
					// newModuleRenderContext reads the site template from the module template, so
					// it must be set before that call.
					moduleTemplate.setSiteTemplate(siteTemplate);
				} catch (Exception e)
				{
					throw new Exception(defaultMessage.getMessage("module.descriptor.not.found",
							new Object[] { moduleID }), e);
				}

				// The only entry is the Module, which newModuleRenderContext reads back under
				// MODULE_CONTEXT_NAME.
				Map<String, Object> context = Maps.newHashMapWithExpectedSize(1);
				context.put(MODULE_CONTEXT_NAME, module);
				ModuleRenderContext moduleRenderContext = newModuleRenderContext(moduleTemplate, context);

				moduleRenderContextsList.add(moduleRenderContext);
			}
		}

		return Collections.unmodifiableMap(newModuleRenderContextsMap);
	}

	private void setModuleParameters(ModuleRenderContext moduleRenderContext,
			Collection<ModuleParameter> moduleParameters)
	{
		Map<String, Object> moduleParamsMap = Maps.newLinkedHashMap();
		// FOR CHECKBOX
		boolean ischeckbox = false;
		for (ModuleParameter moduleParameter : moduleParameters)
		{
			String moduleParamName = moduleParameter.getName();
			List<ModuleParameterOption> options = moduleParameter.getOptions();
			FormType formType = FormType.valueOf(moduleParameter.getFormType());
			if (FormType.CHECKBOX.equals(formType))
				ischeckbox = true;
			if (!options.isEmpty())
			{
				List<String> selectedValuesList = Lists.newLinkedList();
				for (ModuleParameterOption option : options)
				{
					if (StringUtils.isNotEmpty(option.getAttributeSelected()))
					{
						selectedValuesList.add(option.getAttributeValue());
					}
				}
				// A checkbox may legitimately store an empty selection, so it gets no default
				// option.
				if (selectedValuesList.isEmpty() && (!ischeckbox))
					selectedValuesList.add(options.get(0).getAttributeValue());
				String values = ischeckbox ? StringUtil.toString(selectedValuesList, "@_@") : StringUtil
						.toCSV(selectedValuesList);
				moduleParamsMap.put(moduleParamName, values);

			} else
			{
				String moduleParameterValue = moduleParameter.getValue();
				if (StringUtils.isNotEmpty(moduleParameterValue))
				{
					String type = moduleParameter.getType();
					ParameterType paramType = ParameterType.fromValue(type);
					Object parameterValue = paramType.resolveValue(moduleParameterValue);
					moduleParamsMap.put(moduleParamName, parameterValue);
				}
			}
			// The flag is only ever set to true above, so it must be reset before the next
			// parameter.
			ischeckbox = false;
		}

		Map<String, Object> moduleRenderContextMap = moduleRenderContext.getContext();
		// The map goes into the render context's own mutable context, replacing any earlier
		// "_MODULE" entry.
		moduleRenderContextMap.put("_MODULE", moduleParamsMap);
	}

	@Override
	@Nonnull
	public ModuleRenderContext newModuleRenderContext(ModuleTemplate moduleTemplate, Map<String, Object> contextMap)
	{
		// The global context is built once and used twice: initContext copies its entries, and the
		// environment context holds the same map object under "globalContext".
		Map<String, Object> globleContext = buildGlobleContext(moduleTemplate);
		Map<String, Object> context = initContext(moduleTemplate, globleContext);

		Map<String, Object> evnContext = initEnvContext(moduleTemplate, globleContext);
		ModuleRenderContext renderContext = new ModuleRenderContext(context, evnContext);
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		File moduleDirectory = new File(moduleTemplate.getModuleDirectoryAbsolutePath());
		String templateID = siteTemplate.getId();
		String moduleID = moduleTemplate.getId();

		renderContext.setModuleID(moduleID);
		renderContext.setModuleTemplate(moduleTemplate);
		renderContext.setTemplateID(templateID);
		renderContext.setModuleDirectory(moduleDirectory);

		// the module instance whose parameters are rendered, if any
		Module module = (Module) contextMap.get(MODULE_CONTEXT_NAME);

		// Without a module in contextMap, no parameters are rendered and setRegionWidth adds
		// nothing.
		Map<String, ModuleParameter> moduleParametersMap = module == null ? Collections.<String, ModuleParameter> emptyMap() : module
				.getModuleParametersMap();

		// width of the layout column holding the module
		setRegionWidth(renderContext, module);

		// expose the parameters to the module template under the name "_MODULE"
		setModuleParameters(renderContext, moduleParametersMap.values());

		return renderContext;
	}

	/**
	 * The width is found by following module, then layout column, then layout, then LayoutType by
	 * layout name, then the width for the column name. If the column lookup returns null, no
	 * "regionWidth" key is set.
	 */
	private void setRegionWidth(ModuleRenderContext renderContext, Module module)
	{
		if (module != null)
		{
			// set regionWidth into context
			Integer layoutColumnID = module.getLayoutColumnID();
			LayoutColumn layoutColumn = layoutManager.getLayoutColumn(layoutColumnID);
			if (layoutColumn != null)
			{
				String layoutColumnName = layoutColumn.getName();
				Integer layoutID = layoutColumn.getLayoutID();
				com.taobao.tae.sdk.model.Layout layout = layoutManager.getLayout(layoutID);

				String layoutTypeName = layout.getName();
				LayoutType layoutType = LayoutType.getLayoutType(layoutTypeName);
				int regionWidth = layoutType.getWidth(layoutColumnName);
				renderContext.getContext().put("regionWidth", regionWidth);
			}
		}
	}

	/**
	 * Builds the render context from the global context and the open service beans.
	 */
	private Map<String, Object> initContext(ModuleTemplate moduleTemplate, Map<String, Object> globleContext)
	{
		// The open-service beans are put after the global entries, so a bean with the same key as
		// "_shop", "_user" or "_MODULE_TOOLBAR" would replace it.
		Map<String, Object> context = Maps.newHashMap();
		context.putAll(globleContext);
		injectOpenServiceSpringBeansIntoContext(context);
		return context;
	}

	private void injectOpenServiceSpringBeansIntoContext(Map<String, Object> context)
	{
		Map<String, Object> openServiceSpringBeansMap = openServiceSpringBeanContainer.valuesAsMap();
		context.putAll(openServiceSpringBeansMap);
	}

	/**
	 * Keys set here are "siteTempate" (spelled this way), "globalContext", "renderType",
	 * "system_modules" (an empty map) and the apply-sites key.
	 */
	private Map<String, Object> initEnvContext(ModuleTemplate moduleTemplate, Map<String, Object> globleContext)
	{
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		Map<String, Object> evnContext = Maps.newHashMap();
		// add applySites at system level
		String applySites = siteTemplate.getApplySites();
		Map<String, String> systemModules = new HashMap<String, String>();
		evnContext.put("siteTempate", siteTemplate);
		evnContext.put("globalContext", globleContext);
		// marks the page render operation
		evnContext.put("renderType", "renderPage");
		evnContext.put("system_modules", systemModules);
		evnContext.put(TemplateConstants.APPLY_SITES_ENV_CONTEXT_KEY, applySites);

		return evnContext;
	}

	private Map<String, Object> buildGlobleContext(ModuleTemplate moduleTemplate)
	{
		SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
		Map<String, Object> globleContext = new HashMap<String, Object>();
		// Fixed data attributes exposed to module templates for the module toolbar.
		globleContext.put("_MODULE_TOOLBAR", " data-isedit=\"0\" data-isdel=\"1\" data-ismove=\"1\" ");
		// inject accounts
		injectAccount(globleContext, siteTemplate);

		return globleContext;
	}

	/**
	 * 注入当前店铺和当前用户的信息 ， 分别存在用globleContext里的变量_shop和_user中。
	 * 
	 * @param context
	 *            globle上下文
	 * @param siteTemplate
	 *            当前解析的模版
	 */
	private void injectAccount(Map<String, Object> context, SiteTemplate siteTemplate)
	{
		Integer shopId = 0;
		String templateID = siteTemplate.getId();
		// The current shop is looked up by template ID, and its owner ID then selects the current
		// user.
		OpenShopDO currentShop = accountManager.getCurrentShop(templateID);
		context.put("_shop", currentShop);

		Long userID = currentShop.getOwnerId();
		OpenUserDO currentUser = accountManager.getCurrentUser(userID);
		context.put("_user", currentUser);

		// remember the current shop and user as the defaults
		SystemPropertyDO sysShop = systemPropertyDAO.findPropertyByKey("shop.default.id");
		SystemPropertyDO sysUser = systemPropertyDAO.findPropertyByKey("user.default.id");

		sysUser.setValue(currentUser.getId() + "");
		sysShop.setValue(currentShop.getId() + "");

		this.systemPropertyDAO.update(sysUser);
		this.systemPropertyDAO.update(sysShop);

		if (logger.isDebugEnabled())
		{
			logger.debug("注入默认账号，shopId:" + shopId + "  userID: " + userID);
		}
	}
}
