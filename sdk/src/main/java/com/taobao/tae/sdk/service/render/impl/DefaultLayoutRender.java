/*
 * Renders Velocity template code given as a string against a render context, as the TMALLBRAND
 * layout renderer. init sets up a private engine from a classpath properties file. render then
 * compiles each distinct code string once, caches it, and merges it into a string.
 */
package com.taobao.tae.sdk.service.render.impl;

import com.taobao.commons.lang.ClassLoaderUtil;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.tae.design.rules.util.Md5Encrypter;
import com.taobao.tae.sdk.api.engine.RenderContext;
import com.taobao.tae.sdk.api.engine.RenderEngineException;
import com.taobao.tae.sdk.api.engine.RenderEngineFactory;
import com.taobao.tae.sdk.api.engine.RenderException;
import com.taobao.tae.sdk.api.engine.impl.DefaultRenderEngineFactory;
import com.taobao.tae.sdk.api.enums.BizType;
import com.taobao.tae.sdk.api.render.LayoutRender;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;
import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.runtime.resource.loader.StringResourceLoader;
import org.apache.velocity.runtime.resource.util.StringResourceRepository;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("tmallBrandLayoutRender")
public class DefaultLayoutRender implements LayoutRender {

	private final RenderEngineFactory renderEngineFactory = DefaultRenderEngineFactory.INSTANCE;
	private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;
	private final Logger logger = LoggerFactory.getLogger(this.getClass());
	private VelocityEngine velocityEngine;
	/**
	 * Static, so the compiled-template cache is shared by every instance and keyed by the hash of
	 * the template code.
	 */
	private static Map<String, Template> templates = new ConcurrentHashMap<String, Template>();

	@PostConstruct
	public void init() throws IOException {
		velocityEngine = new VelocityEngine();
		URL resourceURL = ClassLoaderUtil.getResource("META-INF/velocity/config_string.properties");
		InputStream inputStream = null;
		
		try {
			inputStream = resourceURL.openStream();
			Properties properties = new Properties();
			
			properties.load(inputStream);
			velocityEngine.init(properties);
		} finally {
			// The stream is closed whether or not loading and engine initialisation succeed.
			IOUtils.closeQuietly(inputStream);
		}
		
	}

	@Override
	public BizType getBizType() {
		return BizType.TMALLBRAND;
	}

	@Nonnull
	@Override
	public String render(
			@Nonnull RenderContext renderContext,	
			@Nonnull String vmcode)
			throws NullPointerException, IllegalArgumentException, RenderException, RenderEngineException {

		StringWriter writer = new StringWriter();
		VelocityContext velocityContext = new VelocityContext(renderContext.getContext());

		// Identical code always yields the same key, so it compiles only once. Any change to the
		// code produces a new key and a new compile.
		String key = "vm-" + Md5Encrypter.md5(vmcode);
		Template template = templates.get(key);

		if (template == null) {

			StringResourceRepository vsRepository = StringResourceLoader.getRepository();
			// The code is registered in the string resource loader's default repository under the
			// key with GBK encoding, so getTemplate can then find it by name.
			vsRepository.putStringResource(key, vmcode, "GBK");

			template = velocityEngine.getTemplate(key);

			templates.put(key, template);

		}

		try {
			// Merge errors are not thrown: they are logged, and "render error:" plus the exception
			// text is appended after whatever output was already written.
			template.merge(velocityContext, writer);
		} catch (Exception e) {
			logger.error("Velocity Render Error", e);
			writer.append("render error:")
					.append(e.toString());
		}

		return writer.toString();
	}

}
