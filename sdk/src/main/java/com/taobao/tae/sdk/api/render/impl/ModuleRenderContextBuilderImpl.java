/*
 * Builds ModuleRenderContext objects for a module template. An empty global map seeds the main
 * context. Fixed sample user, shop and site objects are added under "_user", "_shop" and "_site",
 * followed by instances of the annotated classes found in the package named by the settings entry
 * "open.service.impl.package.name". The env context holds the same global map under
 * "globalContext". The module and template ids, the module directory, the template itself and the
 * resolved parameters under "_MODULE" are then attached. The page-level map is not supported and
 * always throws.
 */
package com.taobao.tae.sdk.api.render.impl;

import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.OpenSiteDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.ShopDTO;
import com.alibaba.intl.ae.shop.modules.sdkopenservice.service.domain.UserDTO;
import com.google.common.collect.Maps;
import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.filter.OrConditionMultiFilter;
import com.taobao.commons.util.scanner.ClassScanner;
import com.taobao.commons.util.scanner.DefaultClassScanner;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.Param;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.render.ModuleRenderContext;
import com.taobao.tae.sdk.api.render.ModuleRenderContextBuilder;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.commons.lang.StringUtils;

public class ModuleRenderContextBuilderImpl implements ModuleRenderContextBuilder {
    /**
     * One scanner instance is reused by every findOpenServiceMap call.
     */
    private final ClassScanner classScanner = new DefaultClassScanner();

    @SuppressWarnings("unchecked")
    private Map<String, Object> buildGlobleContext(ModuleTemplate moduleTemplate) {
        // Returns a new empty map on each call. The same instance is copied into the context and
        // held by the env context.
        Map<String, Object> globleContext = new HashMap<String, Object>();
        return globleContext;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> initContext(ModuleTemplate moduleTemplate, Map<String, Object> globleContext,
            Map<String, Object> contextMap) {
        Map<String, Object> context = Maps.<String, Object> newHashMap();
        // Globals are copied first, so the entries injected afterwards replace any global with the
        // same key.
        context.putAll(globleContext);

        // Order matters: service beans go in last, so a service named "_user" would replace the
        // sample user.
        injectUserIntoContext(context);
        injectShopIntoContext(context);
        injectSiteIntoContext(context);

        injectOpenServiceIntoContext(context, contextMap);
        return context;
    }

    private void injectSiteIntoContext(Map<String, Object> context) {
        OpenSiteDTO site = new OpenSiteDTO();
        // The site DTO is filled map-style, and brandId is stored as the string "0".
        site.put("brandId", "0");

        context.put("_site", site);
    }

    private void injectShopIntoContext(Map<String, Object> context) {
        ShopDTO shop = new ShopDTO();
        shop.setUserId(1L);
        shop.setShopNumber(235689);
        shop.setShopUrl("www.shop.example/store/100001");
        // All shop and user values are fixed samples. Only the dates vary, taking the time of the
        // call.
        shop.setOpenTime(new Date());
        shop.setShopName("Taobao Shop");

        context.put("_shop", shop);
    }

    private void injectUserIntoContext(Map<String, Object> context) {
        UserDTO user = new UserDTO();
        user.setCity("Hangzhou");
        user.setCountry("China");
        user.setId(1L);
        user.setProvince("ZheJiang");
        user.setRegistrationDate(new Date());
        user.setFirstName("aa");
        user.setLastName("bb");

        context.put("_user", user);
    }

    @SuppressWarnings("unchecked")
    private void injectOpenServiceIntoContext(Map<String, Object> context, Map<String, Object> contextMap) {
        // A null settings map throws NullPointerException, and a non-string value throws
        // ClassCastException.
        String packageName = (String) contextMap.get("open.service.impl.package.name");

        Map<String, Object> openServiceMap = findOpenServiceMap(packageName);
        context.putAll(openServiceMap);
    }

    private Map<String, Object> findOpenServiceMap(String packageName) {
        ClassLoader classLoader = ClassLoaderUtil.currentClassLoader();
        Map<String, Object> openServiceMap = Maps.<String, Object> newHashMap();
        try {
            // Only classes whose @Resource annotation has a non-blank name pass the filter.
            Set<Class<?>> classes = classScanner.scan(classLoader, packageName, false, openServiceClassFillter, true);

            for (Class<?> klass : classes) {
                // Never null here, because the filter admitted only annotated classes.
                Resource resource = klass.getAnnotation(Resource.class);
                // Each class needs an accessible no-argument constructor. A class that fails to
                // instantiate is reported and skipped, and the remaining classes are still handled.
                Object bean;
                try {
                    bean = klass.newInstance();
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }

                // When two classes share a resource name, the one iterated later replaces the
                // earlier bean.
                String beanName = resource.name();
                openServiceMap.put(beanName, bean);
            }
        } catch (Exception e) {
            // services found before the failure are kept
            e.printStackTrace();
        }

        // The map is empty when the scan itself fails before any class is handled.
        return openServiceMap;
    }

    /**
     * The filter holds no state, so one shared instance serves every scan.
     */
    private static final OpenServiceClassFillter openServiceClassFillter = new OpenServiceClassFillter();

    private static final class OpenServiceClassFillter extends OrConditionMultiFilter<Class<?>> {
        @Override
        public boolean accept(Class<?> filtedObject) {
            Resource resource = filtedObject.getAnnotation(Resource.class);
            // For example, @Resource with no name (default "") or with name " " is rejected as
            // blank.
            if (resource != null && StringUtils.isNotBlank(resource.name())) {
                return true;
            }

            return false;
        }
    }

    private Map<String, Object> initEnvContext(ModuleTemplate moduleTemplate, Map<String, Object> globleContext) {
        Map<String, Object> evnContext = Maps.<String, Object> newHashMap();
        // The env context holds the same global map instance, not a copy.
        evnContext.put("globalContext", globleContext);
        return evnContext;
    }

    @Override
    public ModuleRenderContext newModuleRenderContext(ModuleTemplate moduleTemplate, Map<String, Object> contextMap) {
        Map<String, Object> globleContext = buildGlobleContext(moduleTemplate);

        Map<String, Object> context = initContext(moduleTemplate, globleContext, contextMap);

        Map<String, Object> evnContext = initEnvContext(moduleTemplate, globleContext);

        ModuleRenderContext renderContext = new ModuleRenderContext(context, evnContext);

        // A template without a site template throws NullPointerException at getId below.
        SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
        // java.io.File throws NullPointerException if the module directory path is null.
        File moduleDirectory = new File(moduleTemplate.getModuleDirectoryAbsolutePath());

        String templateID = siteTemplate.getId();
        String moduleID = moduleTemplate.getId();

        renderContext.setModuleID(moduleID);
        renderContext.setTemplateID(templateID);

        renderContext.setModuleDirectory(moduleDirectory);
        renderContext.setModuleTemplate(moduleTemplate);

        // Parameters are added last, into the map returned by the context's getContext.
        this.setModuleParameters(renderContext, moduleTemplate);
        return renderContext;
    }

    private void setModuleParameters(ModuleRenderContext moduleRenderContext, ModuleTemplate moduleTemplate) {
        // The linked map keeps the order of getAllParamsList. For duplicate parameter names, the
        // later value wins.
        Map<String, Object> moduleParamsMap = Maps.<String, Object> newLinkedHashMap();

        List<Param> paramsList = moduleTemplate.getAllParamsList();

        for (Param param : paramsList) {
        	String name = param.getName();
        	Object value = param.resolveValue();
        	
        	moduleParamsMap.put(name, value);
        }

        Map<String, Object> moduleRenderContextMap = moduleRenderContext.getContext();
        moduleRenderContextMap.put(ModuleRenderContext.MODULE_PARAMETERS_CONTEXT_NAME, moduleParamsMap);
    }

    @Override
    public Map<String, List<ModuleRenderContext>> newModuleRenderContextsMap(File templateDirectory,
            File pageDirectoryOrPageFile, String layoutTypeName, int layoutOrder) throws Exception {
        // Every call throws, whatever the arguments.
        throw new UnsupportedOperationException("No Supported!");
    }
}
