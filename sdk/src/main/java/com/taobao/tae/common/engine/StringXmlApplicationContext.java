package com.taobao.tae.common.engine;

import java.nio.charset.StandardCharsets;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.AbstractXmlApplicationContext;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.core.io.Resource;

/**
 * A Spring context of the beans that an XML text (such as a service definition from Diamond)
 * declares, under a parent context.
 */
public class StringXmlApplicationContext extends AbstractXmlApplicationContext {

	private final Resource[] configResources;

	public StringXmlApplicationContext(String xml, ApplicationContext parent) {
		super(parent);
		this.configResources = new Resource[] { new ByteArrayResource(xml.getBytes(StandardCharsets.UTF_8)) };
		refresh();
	}

	@Override
	protected Resource[] getConfigResources() {
		return configResources;
	}
}
