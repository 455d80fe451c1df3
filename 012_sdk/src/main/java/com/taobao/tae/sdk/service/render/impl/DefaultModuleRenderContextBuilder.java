/*
 * Builds render contexts for the modules placed on one layout of a page template.
 * newModuleRenderContextsMap parses the page JSON, finds or creates the stored layout at the given
 * index, and parses the site descriptor once. It then parses each module's module.xml and hands it
 * to newModuleRenderContext. That method merges a global map (toolbar attributes, current shop and
 * user), the open-service beans and the caller's map. It then adds the module's resolved
 * parameters under "_MODULE" and, when its layout column resolves, the column width under
 * "regionWidth". Contexts are grouped by column name, in the iteration order of the layout's
 * column map.
 */
package com.taobao.tae.sdk.service.render.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.lang.StringUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.config.Configs;
import com.taobao.tae.sdk.api.config.SiteLayout;
import com.taobao.tae.sdk.api.config.SiteLayoutColumn;
import com.taobao.tae.sdk.api.config.SiteLayoutType;
import com.taobao.tae.sdk.api.enums.ApplySites;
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
import com.taobao.tae.sdk.service.util.OpenServiceSpringBeanContainer;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component("moduleRenderContextBuilder")
public class DefaultModuleRenderContextBuilder implements ModuleRenderContextBuilder {

    ////////// Logger
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Message catalog that supplies the log and exception texts, looked up by keys such as
     * "layout.data.not.found".
     */
    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
    ////////// Autowired
    @Autowired
    private SystemPropertyDAO systemPropertyDAO;
    @Autowired
    private AccountManager accountManager;
    /**
     * Every bean this container exposes is copied into each module context, so templates can reach
     * them by name.
     */
    @Autowired
    private OpenServiceSpringBeanContainer openServiceSpringBeanContainer;
    @Autowired
    private ModuleManager moduleManager;
    /**
     * Used twice: to find or create the stored layout for the page, and, per module, to resolve
     * its column and layout for the region width.
     */
    @Autowired
    private LayoutManager layoutManager;

    ////////// methods

    @Nonnull
    @Override
    @ReadOnly
    public Map<String, List<ModuleRenderContext>> newModuleRenderContextsMap(
            File templateDirectory,
            File pageFile,
            String layoutType,
            int layoutOrder
    ) throws Exception {

        // A linked map, so the result lists columns in the order they are first met in the
        // layout's column map.
        Map<String, List<ModuleRenderContext>> newModuleRenderContextsMap = Maps.newLinkedHashMap();

        // Parse page file
        Page jsonPage = PageUtil.parseJSONPage(pageFile);
        // layoutOrder is a position in the page's layout list; it must be in range, and the entry
        // there must be a Layout.
        Layout jsonLayout = (Layout) jsonPage.getLayouts().get(layoutOrder);
        // The template directory name, the page file name and the layout position together
        // identify the stored layout.
        com.taobao.tae.sdk.model.Layout layout = layoutManager.createLayoutIfRequired(
                jsonLayout,
                templateDirectory.getName(),
                pageFile.getName(),
                layoutOrder
        );
        // Without a stored layout, nothing can be built: the failure is logged and an empty
        // immutable map is returned. layoutType appears only in this message.
        if (layout == null) {
            if (logger.isErrorEnabled()) {
                logger.error(
                        defaultMessage.getMessage(
                                "layout.data.not.found",
                                new Object[]{templateDirectory.getAbsolutePath(), pageFile.getName(), layoutType, layoutOrder}
                        )
                );
            }
            return Collections.emptyMap();

        }
        Map<String, LayoutColumn> layoutColumnsMap = layout.getLayoutColumnsMap();


        // Parse site file within directory: SITE_DESCRIPTOR
        String templateDirectoryAbsolutePath = templateDirectory.getAbsolutePath();
        File templateDescriptor = FileSystemUtil.siteDescriptor(templateDirectoryAbsolutePath);
        // Parsed once per call and attached to every module template below.
        SiteTemplate siteTemplate = TemplateUtil.parseSite(templateDescriptor);

        /////////// Parse module descriptor.
        for (Map.Entry<String, LayoutColumn> layoutColumnEntry : layoutColumnsMap.entrySet()) {
            String layoutColumnName = layoutColumnEntry.getKey();
            LayoutColumn layoutColumn = layoutColumnEntry.getValue();
            List<Module> modulesList = layoutColumn.getModulesList();

            // A column's list is created the first time its name is seen, sized to that column's
            // module count.
            List<ModuleRenderContext> moduleRenderContextsList = newModuleRenderContextsMap.get(layoutColumnName);

            if (moduleRenderContextsList == null) {
                moduleRenderContextsList = Lists.newArrayListWithCapacity(modulesList.size());
                newModuleRenderContextsMap.put(layoutColumnName, moduleRenderContextsList);
            }

            for (Module module : modulesList) {
                String moduleID = module.getModuleID();
                File moduleDirectory = null;
                try {
                    // A failure here is reported under the same "module.descriptor.not.found" key
                    // as a parse failure, with the module ID as argument.
                    moduleDirectory = moduleManager.makeModuleDirectory(templateDirectory, moduleID);
                } catch (Exception e) {
                    throw new Exception(defaultMessage.getMessage("module.descriptor.not.found", new Object[]{moduleID}));
                }
                File moduleDescriptor = new File(moduleDirectory, "module.xml");
                ModuleTemplate moduleTemplate = null;
                try {
                    moduleTemplate = TemplateUtil.parseModule(moduleDescriptor);
                    // This must be set before the context is built, because the global context,
                    // the applySite choice and the template ID all read the site template.
                    moduleTemplate.setSiteTemplate(siteTemplate);
                } catch (Exception e) {
                    throw new Exception(
                            defaultMessage.getMessage(
                                    "module.descriptor.not.found",
                                    new Object[]{moduleID}
                            ),
                            e
                    );
                }
                // The "module" entry is how newModuleRenderContext finds the Module; without it,
                // neither regionWidth nor any module parameter is added.
                Map<String, Object> context = Maps.newHashMapWithExpectedSize(1);

                context.put("module", module);
                // Build module ModuleRenderContext
                ModuleRenderContext moduleRenderContext = newModuleRenderContext(moduleTemplate, context);
                moduleRenderContextsList.add(moduleRenderContext);
            }
        }


        // A read-only view of the outer map; the per-column lists inside it are the same list
        // objects.
        return Collections.unmodifiableMap(newModuleRenderContextsMap);
    }

    /**
     * Collapses all parameters into one map, keyed by parameter name and kept in the collection's
     * order, and stores it under "_MODULE". Option-based parameters get their selected values.
     * Free-value parameters get their typed value, or no entry when empty.
     */
    private void setModuleParameters(ModuleRenderContext moduleRenderContext,
                                     Collection<ModuleParameter> moduleParameters) {

        // 构造所有的模块参数到一个模块参数上面
        Map<String, Object> moduleParamsMap = Maps.newLinkedHashMap();
        boolean ischeckbox = false;
        for (ModuleParameter moduleParameter : moduleParameters) {
            String moduleParamName = moduleParameter.getName();
            List<ModuleParameterOption> options = moduleParameter.getOptions();
            FormType formType = FormType.valueOf(moduleParameter.getFormType());
            if (FormType.CHECKBOX.equals(formType)) {
                ischeckbox = true;
            }
            // Option-based parameter: its value comes from the options marked selected, in option
            // order.
            if (!options.isEmpty()) {
                List<String> selectedValuesList = Lists.newLinkedList();

                for (ModuleParameterOption option : options) {
                    if (StringUtils.isNotEmpty(option.getAttributeSelected())) {
                        selectedValuesList.add(option.getAttributeValue());
                    }
                }

                // A non-checkbox parameter with nothing selected falls back to its first option.
                // For options [red, blue] with none marked, the list becomes [red]. A checkbox
                // with nothing selected keeps an empty list.
                if (selectedValuesList.isEmpty() && !ischeckbox) {
                    selectedValuesList.add(options.get(0).getAttributeValue());
                }

                // Checkbox values are joined with the "@_@" separator. All other option types are
                // joined by StringUtil.toCSV.
                String values = ischeckbox ? StringUtil.toString(selectedValuesList, "@_@") :
                        StringUtil.toCSV(selectedValuesList);
                moduleParamsMap.put(moduleParamName, values);
            } else {
                String moduleParameterValue = moduleParameter.getValue();

                // A null or empty value leaves the name out of the map. Otherwise the raw string
                // is converted by the ParameterType matching the parameter's declared type.
                if (StringUtils.isNotEmpty(moduleParameterValue)) {
                    String type = moduleParameter.getType();
                    ParameterType paramType = ParameterType.fromValue(type);
                    Object parameterValue = paramType.resolveValue(moduleParameterValue);

                    moduleParamsMap.put(moduleParamName, parameterValue);
                }

            }
            // The flag is cleared so each parameter's join style depends only on its own form
            // type.
            ischeckbox = false;
        }


        Map<String, Object> moduleRenderContextMap = moduleRenderContext.getContext();

        // This replaces any "_MODULE" entry already in the context, including one passed in the
        // caller's map.
        moduleRenderContextMap.put("_MODULE", moduleParamsMap);
    }

    /**
     * Merges entries in a fixed order, so later sources win on key clashes: global entries, then
     * open-service beans, then the caller's map. It then adds "regionWidth" and "_MODULE". The
     * environment context is kept separately.
     */
    @Nonnull
    @Override
    public ModuleRenderContext newModuleRenderContext(
            ModuleTemplate moduleTemplate,
            Map<String, Object> contextMap) {

        Map<String, Object> globleContext = buildGlobalContext(moduleTemplate);

        Map<String, Object> context = initContext(moduleTemplate, globleContext);
        // Caller entries override global and bean entries that share a key.
        context.putAll(contextMap);

        Map<String, Object> evnContext = initEnvContext(moduleTemplate, globleContext);

        ModuleRenderContext renderContext = new ModuleRenderContext(context, evnContext);

        SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
        // 取siteTemplate的applySites属性
        String applySite = siteTemplate == null ? ApplySites.AE_WINPORT_BASIC.getValueAsString()
                : siteTemplate.getApplySites();
        File moduleDirectory = new File(moduleTemplate.getModuleDirectoryAbsolutePath());
        String templateID = siteTemplate == null ? "" : siteTemplate.getId();
        String moduleID = moduleTemplate.getId();
        // The formatted apply-site value selects the site layout configuration, which later
        // supplies the column widths.
        String siteID = ApplySites.format(applySite);
        SiteLayout siteLayout = Configs.getSiteLayout(siteID);

        renderContext.setModuleID(moduleID);
        renderContext.setModuleTemplate(moduleTemplate);
        renderContext.setTemplateID(templateID);
        renderContext.setModuleDirectory(moduleDirectory);

        // Null when the caller's map has no "module" entry. Then regionWidth is skipped and
        // "_MODULE" becomes an empty map.
        Module module = (Module) contextMap.get("module");

        Map<String, ModuleParameter> moduleParametersMap = module == null ? Collections.<String, ModuleParameter>emptyMap() : module.getModuleParametersMap();

        setRegionWidth(renderContext, module, siteLayout);
        setModuleParameters(renderContext, moduleParametersMap.values());

        return renderContext;
    }

    /**
     * Walks module → layout column ID → column name and layout ID → layout name → site layout type
     * → site column width. Nothing is added when the module is null or its column is not found.
     */
    private void setRegionWidth(ModuleRenderContext renderContext, Module module, SiteLayout siteLayout) {
        if (module != null) {
            Integer layoutColumnID = module.getLayoutColumnID();
            LayoutColumn layoutColumn = layoutManager.getLayoutColumn(layoutColumnID);
            if (layoutColumn != null) {
                String layoutColumnName = layoutColumn.getName();
                Integer layoutID = layoutColumn.getLayoutID();
                com.taobao.tae.sdk.model.Layout layout = layoutManager.getLayout(layoutID);
                String layoutTypeName = layout.getName();
                SiteLayoutType siteLayoutType = siteLayout.getSiteLayoutType(layoutTypeName);
                SiteLayoutColumn siteLayoutColumn = siteLayoutType.getSiteLayoutColumn(layoutColumnName);
                // The configured width is a string, e.g. "190" becomes 190. A non-numeric width
                // throws NumberFormatException.
                int regionWidth = Integer.parseInt(siteLayoutColumn.getWidth());
                renderContext.getContext().put("regionWidth", regionWidth);
            }
        }
    }

    private Map<String, Object> initContext(
            ModuleTemplate moduleTemplate,
            Map<String, Object> globleContext) {
        Map<String, Object> context = Maps.newHashMap();
        context.putAll(globleContext);

        injectOpenServiceSpringBeansIntoContext(context);
        return context;
    }

    private void injectOpenServiceSpringBeansIntoContext(
            Map<String, Object> context) {

        Map<String, Object> openServiceSpringBeansMap = openServiceSpringBeanContainer.valuesAsMap();
        context.putAll(openServiceSpringBeansMap);
    }

    private Map<String, Object> initEnvContext(ModuleTemplate moduleTemplate,
                                               Map<String, Object> globleContext) {
        // Returns a new empty map; neither argument is read.
        Map<String, Object> evnContext = Maps.newHashMap();

        return evnContext;
    }

    private Map<String, Object> buildGlobalContext(ModuleTemplate moduleTemplate) {

        SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();

        Map<String, Object> globleContext = new HashMap<String, Object>();
        // The fixed attribute string is stored verbatim under "_MODULE_TOOLBAR" for templates to
        // emit.
        globleContext.put("_MODULE_TOOLBAR", " data-isedit=\"0\" data-isdel=\"1\" data-ismove=\"1\" ");

        // inject account
        injectAccount(globleContext, siteTemplate);

        return globleContext;
    }


    /**
     * 注入用户信息
     *
     * @param context
     */
    private void injectAccount(Map<String, Object> context, SiteTemplate siteTemplate) {
        Integer currendUserId = Integer.valueOf(0);
        // The shop is looked up by the site template's ID, or "" when there is none, and the user
        // by that shop's user ID. A null shop fails at getUserId.
        String templateID = siteTemplate == null ? "" : siteTemplate.getId();
        ShopDTO currentShop = accountManager.getCurrentShop(templateID);
        context.put("_shop", currentShop);
        Long userID = currentShop.getUserId();
        UserDTO currentUser = accountManager.getCurrentUser(userID);
        context.put("_user", currentUser);
    }

}
