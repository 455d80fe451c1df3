/*
 * Captures the Spring ApplicationContext in a public static field when Spring calls
 * setApplicationContext, so code outside Spring can reach it; until then the field is null.
 */
package com.taobao.tae.sdk.app;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class TaeAppSpringAppContext implements ApplicationContextAware {
	public static ApplicationContext taeAppContext;
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		TaeAppSpringAppContext.taeAppContext = applicationContext;
	}
}
