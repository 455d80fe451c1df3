/*
 * Gathers the Spring beans behind the classes found by OpenServiceAnnotatedClassScanner and keeps
 * them in an insertion-ordered map keyed by bean name. After injection, init reads each scanned
 * class's @Service value as the bean name and fetches the bean of that name and type from the
 * context. Callers then read the map as a read-only view or as its values, or fetch one bean by
 * name, cast to the type they expect.
 */
package com.taobao.tae.sdk.service.util;

import com.google.common.collect.Maps;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.service.annotation.OpenServiceAnnotatedClassScanner;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Repository;
import org.springframework.stereotype.Service;

/**
 * 用来管理在Spring配置容器中存在的开放交易服务的Spring Bean的工具
 *
 */

@Repository("openServiceSpringBeanContainer")
public class OpenServiceSpringBeanContainer {

    @Autowired
    private OpenServiceAnnotatedClassScanner openServiceAnnotatedClassScanner;

    @Autowired
    private ApplicationContext applicationContext;

    /**
     * func: 存放用@Service注解的class,在Spring容器中的Service bean
     * K -- Spring容器中beanName
     * V -- 实际的bean对象
     */
    private final Map<String, Object> beansMap = Maps.newLinkedHashMap();

    @PostConstruct
    public void init() {
        Set<Class<?>> openServiceClassesSet = openServiceAnnotatedClassScanner.scan();
        for (Class<?> openServiceClass : openServiceClassesSet) {
            Service service = openServiceClass.getAnnotation(Service.class);
            // A scanned class lacking @Service makes service null, so this line would throw
            // NullPointerException and abort init.
            String serviceBeanName = service.value();

            // Passing the class makes Spring reject a bean under that name whose type does not
            // match the scanned class.
            Object serviceBean = applicationContext.getBean(serviceBeanName, openServiceClass);
            // If two classes share a name, the later put replaces the bean but keeps the first
            // entry's position.
            beansMap.put(serviceBeanName, serviceBean);
        }
    }

    @Nonnull
    @ReadOnly
    public Map<String, Object> valuesAsMap() {
        // The wrapper is a view, so later changes to beansMap still show through it.
        return Collections.unmodifiableMap(beansMap);
    }

    /**
     * @return 在spring容器中存在的，且被@Service标示的类
     */
    @Nonnull
    @ReadOnly
    public Collection<Object> values() {
        // Returns the map's own values view in registration order, tracking the map rather than
        // copying it.
        return beansMap.values();
    }

    /**
     * @param serviceBeanName 交易服务在spring中注解值
     *
     * @return 交易服务在spring的bean对象
     * @throws ClassCastException   若无法转换为指定的类
     * @throws NullPointerException 若交易服务不存在
     */
    @Nonnull
    public <T> T getServiceBean(final String serviceBeanName) throws ClassCastException, NullPointerException {
        // Because of erasure, this cast is unchecked, so a wrong T surfaces as ClassCastException
        // at the caller's assignment, not here.
        T serviceBean = (T) beansMap.get(serviceBeanName);
        if (null == serviceBean) {
            String message = CallerClassMessage.DEFAULT.getMessage("service.bean.not.found",
                    new Object[]{serviceBeanName});
            throw new NullPointerException(message);
        }

        return serviceBean;
    }
}
