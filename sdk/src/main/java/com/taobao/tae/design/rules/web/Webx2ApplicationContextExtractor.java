/*
 * Finds a Spring ApplicationContext by reflection, with no compile-time link to the classes it
 * reads. getServiceManagersMap copies the static serviceManagers map from the loader class.
 * extract then asks each service manager for its BeanFactoryService and returns that service's
 * bean factory as an ApplicationContext. Any failure is logged and becomes an empty map or a null
 * result instead of an exception.
 */
package com.taobao.tae.design.rules.web;

import com.google.common.collect.Maps;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;

public class Webx2ApplicationContextExtractor {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    // 适用于webx2
    private static final String serviceManagersFieldName = "serviceManagers";

    private static final String singletonServiceManagerLoaderClassName = "com.alibaba.service.context.SingletonServiceManagerLoader";

    private static final String BEAN_FACTORY_SERVICE_CLASS_SHORT_NAME = "BeanFactoryService";

    private static final String BEAN_FACTORY_SERVICE_GET_BEAN_FACTORY_METHOD_NAME = "getBeanFactory";

    private static final String SERVICE_MANAGER_GET_SERVICE_METHOD_NAME = "getService";

    public ApplicationContext extract() {
        Map<String, Object> serviceManagersMap = getServiceManagersMap();
        // Managers are tried in HashMap iteration order, which is unspecified. The first manager
        // that yields a context wins; any that throw, including a failed cast, are logged and
        // skipped.
        for (Map.Entry<String, Object> entry : serviceManagersMap.entrySet()) {
            Object serviceManager = entry.getValue();
            Method getServiceMethod = null;
            Method getBeanFactoryMethod = null;
            try {
                // getDeclaredMethod sees only methods declared on the runtime class itself, not
                // inherited ones; if the lookup or invoke fails, the manager is skipped.
                getServiceMethod = serviceManager.getClass()
                    .getDeclaredMethod(SERVICE_MANAGER_GET_SERVICE_METHOD_NAME, String.class);
                Object service = getServiceMethod.invoke(serviceManager,
                                                         BEAN_FACTORY_SERVICE_CLASS_SHORT_NAME);
                getBeanFactoryMethod = service.getClass()
                    .getDeclaredMethod(BEAN_FACTORY_SERVICE_GET_BEAN_FACTORY_METHOD_NAME);
                Object applicationContext = getBeanFactoryMethod.invoke(service);
                return (ApplicationContext) applicationContext;
            } catch (Exception e) {
                if (logger.isErrorEnabled()) {
                    logger.error(e.getMessage(), e);
                }
            }
        }
        return null;
    }

    private Map<String, Object> getServiceManagersMap() {
        Map<String, Object> serviceManagersMap = Maps.newHashMap();
        Field serviceManagersField = null;
        boolean accessabled = false;
        try {
            // The class is loaded with the thread context class loader and without initializing
            // it, so it resolves in the web application's loader.
            Class<?> SingletonServiceManagerLoaderClass = Class.forName(singletonServiceManagerLoaderClassName,
                                                                        false,
                                                                        Thread.currentThread()
                                                                        .getContextClassLoader());
            serviceManagersField = SingletonServiceManagerLoaderClass.getDeclaredField(serviceManagersFieldName);
            // The field's original accessibility is remembered and restored in the finally block,
            // even when reading the field fails.
            accessabled = serviceManagersField.isAccessible();
            serviceManagersField.setAccessible(true);
            // get(null) reads the static field, and its entries are copied, so later changes to
            // the framework's map do not affect the loop in extract.
            serviceManagersMap.putAll((Map<String, Object>) serviceManagersField.get(null));
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error("Webx版本匹配错误，无法找到对应字段！", e);
            }
            return serviceManagersMap;
        } finally {
            if (serviceManagersField != null)
                serviceManagersField.setAccessible(accessabled);
        }
        return serviceManagersMap;
    }

}
