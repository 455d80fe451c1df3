/*
 * Builds the agent matching a DynamicService's type and checks whether an existing agent still
 * matches it, passing the Spring context it receives as parent to Spring-type agents.
 */
package com.taobao.tae.service;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class HSFServiceAgentFactory implements ApplicationContextAware {

	private ApplicationContext parentSpringContext;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.parentSpringContext = applicationContext;
	}

	public HSFServiceAgent createHSFServiceAgent(DynamicService ds) {
		// Constructing an agent runs init, which fetches the definition and may block up to 15
		// seconds.
		switch (ds.type) {
		case Groovy:
			return new GroovyHsfServiceAagent(ds.name);
		case Spring:
			return new SpringHsfServiceAgent(ds.name, parentSpringContext);

		default:
			throw new IllegalStateException(" unknow type " + ds);
		}
	}

	public boolean isMatch(DynamicService ds, HSFServiceAgent agent) {
		switch (ds.type) {
		case Groovy:
			return (agent instanceof GroovyHsfServiceAagent);
		case Spring:
			return (agent instanceof SpringHsfServiceAgent);

		default:
			throw new IllegalStateException(" unknow type " + ds);
		}
	}

}
