/*
 * Keeps one RenderEngine per EngineLanguage in a map and hands out those shared instances. After
 * Spring injects the ApplicationContext, init registers every RenderEngine bean under the language
 * it reports and stops startup when one reports none; setRenderEngines can also fill the map
 * directly. createRenderEngine only looks up the map, returning the registered instance rather
 * than building a new one, and throws UnsupportedOperationException for an unregistered language.
 * Log and error texts are looked up by message key through CallerClassMessage.
 */
package com.taobao.tae.sdk.engine.impl;

import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.sdk.api.engine.EngineLanguage;
import com.taobao.tae.sdk.api.engine.RenderEngine;
import com.taobao.tae.sdk.api.engine.RenderEngineFactory;

import java.util.Collection;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * {@link RenderEngineFactory}的实现，在初始化时加载所有的{@link RenderEngine}的实例.
 * 
 * 
 */
@Service("renderEngineFactory")
public class DefaultRenderEngineFactory implements RenderEngineFactory {
	/** {@link RenderEngine}语言和其实实例的对应map */
	private final Map<EngineLanguage, RenderEngine> renderEnginesMap = Maps.newHashMap();
	/** 日志 */
	private final Logger logger = LoggerFactory.getLogger(getClass());
	/** Spring上下文 */
	@Autowired
	private ApplicationContext applicationContext;

	/**
	 * 在容器初始化是加载所有RenderEngine的实例.
	 */
	@PostConstruct
	public void init() throws UnsupportedOperationException {
		// The result maps bean names to every bean assignable to RenderEngine.
		Map<String, RenderEngine> renderEngineBeansMap = applicationContext.getBeansOfType(RenderEngine.class);
		for (Map.Entry<String, RenderEngine> renderEngineEntry : renderEngineBeansMap.entrySet()) {
			RenderEngine renderEngine = renderEngineEntry.getValue();
			EngineLanguage engineLanguage = renderEngine.getEngineLanguage();
			if (engineLanguage == null) {
				String message = getMessage("render.engine.language.nonnull", renderEngine.getClass());
				// Throwing from this @PostConstruct method makes creation of this bean fail.
				throw new UnsupportedOperationException(message);
			}
			// Two engines reporting the same language leave only the one met later in iteration,
			// with no error.
			renderEnginesMap.put(engineLanguage, renderEngine);
			// The guard avoids building the message when info logging is off.
			if (logger.isInfoEnabled()) {
				String message = getMessage("render.engine.load.success", renderEngineEntry.getKey(),
						renderEngine.getClass(), engineLanguage);
				logger.info(message);
			}
		}
	}

	/**
	 * 获取本地化消息.
	 * 
	 * @param messageKey
	 *            消息的key
	 * @param arguments
	 *            消息参数
	 * @return 消息对应的字符串
	 */
	private String getMessage(String messageKey, Object... arguments) {
		return CallerClassMessage.DEFAULT.getMessage(messageKey, arguments);
	}

	/**
	 * 注入所有RenderEngine实例.
	 * 
	 * @param renderEngines
	 *            RenderEngine实例集合
	 */
	public void setRenderEngines(Collection<RenderEngine> renderEngines) {
		for (RenderEngine renderEngine : renderEngines) {
			// No null check here, so an engine with a null language is stored under the null key;
			// init can later replace entries with beans of the same language.
			renderEnginesMap.put(renderEngine.getEngineLanguage(), renderEngine);
		}
	}

	/**
	 * 返回所有RenderEngine实例.
	 * 
	 * @return RenderEngine实例集合
	 */
	public Collection<RenderEngine> getRenderEngines() {
		// values() is a live view, so later changes to the map show through the returned
		// collection.
		return renderEnginesMap.values();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RenderEngine createRenderEngine(EngineLanguage engineLanguage) throws UnsupportedOperationException {
		// Every call for one language returns the same instance.
		RenderEngine renderEngine = renderEnginesMap.get(engineLanguage);
		if (renderEngine == null) {
			String message = getMessage("render.engine.not.found", engineLanguage);
			throw new UnsupportedOperationException(message);
		}
		return renderEngine;
	}
}
