/*
 * Builds a VelocityEngine from classpath properties and compiles CodeUnits into CompiledVelocity
 * objects. Spring calls afterPropertiesSet, which runs init. init merges the default properties
 * with an optional override file, reads the unicode and input.encoding keys, may install an
 * HTML-escaping insertion handler, and initializes the engine. init must finish before compile is
 * used, because compile relies on the runtime instance and encoding it sets. compile parses each
 * unit through a single-use CodeUnitResourceLoader, swaps in the dummy loader, and pairs the
 * template with the injected tools. The getCompiledCode overrides only narrow the inherited return
 * type.
 */
package com.taobao.tae.engine.velocity;

import com.taobao.tae.engine.CodeEngine;
import com.taobao.tae.engine.CodeUnit;
import com.taobao.tae.engine.CompiledCode;
import com.taobao.tae.engine.TaeEngineException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.velocity.Template;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeInstance;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Component;

@Component("taeVelocityEngine")
public class TaeVelocityEngine extends CodeEngine<Template, String> implements InitializingBean {
	private String velocityConfig;
	private VelocityEngine velocityEngine;
	private RuntimeInstance velocityRuntimeInstance;
	private boolean unicode = false;
	/**
	 * Used unless the loaded properties set input.encoding.
	 */
	private String inputEncoding = "GBK";
	private boolean enableHtmlEscape = false;

	@Resource(name = "velocityTools")
	private Object velocityTools;

	public void init() throws Exception {
		Properties velocityProperties = loadProperties("engine/tae_velocity_default.properties");
		// The override file is read only when it is named and differs from the default, and its
		// keys replace the defaults.
		if (StringUtils.isNotBlank(velocityConfig) && !"engine/tae_velocity_default.properties".equals(velocityConfig)) {
			velocityProperties.putAll(loadProperties(velocityConfig));
		}

		velocityEngine = new VelocityEngine();
		// Reads the private ri field, so this depends on VelocityEngine keeping its
		// RuntimeInstance under that name. That instance is initialized at the end of init and
		// shared by every compiled template.
		Field field = VelocityEngine.class.getDeclaredField("ri");
		field.setAccessible(true);
		velocityRuntimeInstance = (RuntimeInstance) field.get(velocityEngine);
		// A missing key or any value other than "true" (in any case) leaves unicode false.
		unicode = "true".equalsIgnoreCase(velocityProperties.getProperty("unicode"));

		if (velocityProperties.getProperty("input.encoding") != null) {
			inputEncoding = velocityProperties.getProperty("input.encoding");
		}
		// Escaping is on if the setter flag is set or the system property is exactly "true". Both
		// must be in place before init runs.
		String escapeHtml = System.getProperty("velocity.escape", "false");
		if (enableHtmlEscape || "true".equals(escapeHtml)) {
			velocityProperties.setProperty("eventhandler.referenceinsertion.class", "com.taobao.tae.engine.velocity.event.EscapeHtmlEvent");
		}
		velocityEngine.init(velocityProperties);
	}

	/**
	 * Errors are logged and the properties read so far are returned. For a missing file that is an
	 * empty set, because loading a null stream fails.
	 */
	private Properties loadProperties(String file) {
		Properties properties = new Properties();
		InputStream in = null;
		try {
			in = Thread.currentThread().getContextClassLoader().getResourceAsStream(file);
			properties.load(in);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("加载配置文件出错：" + file, e);
		} finally {
			IOUtils.closeQuietly(in);
		}

		return properties;
	}

	@Override
	protected CompiledCode<Template, String> compile(CodeUnit codeUnit) throws TaeEngineException {
		Template template;
		try {
			String fileEncoding = inputEncoding;

			template = new Template();
			// RuntimeInstance is taken from the VelocityEngine by reflection in init().
			template.setRuntimeServices(velocityRuntimeInstance);
			// Template.process asks the loader for this name, so the loader's reference check sees
			// the very same codekey object.
			template.setName(codeUnit.codekey);
			template.setEncoding(fileEncoding);

			template.setResourceLoader(new CodeUnitResourceLoader(codeUnit, unicode, fileEncoding));
			template.process();
			// No data means nothing was parsed, so this is reported as a missing resource.
			if (template.getData() == null) {
				throw new ResourceNotFoundException("parse resource failed. codekey: '" + codeUnit.codekey + "'");
			}
			// After parsing, any further load attempt on this template throws instead of
			// re-reading the unit.
			template.setResourceLoader(CodeUnitResourceLoader.dummyResourceLoader);
		} catch (Exception e) {
			throw new TaeEngineException(e);
		}

		// The same tools object is passed to every compiled template and read as a String-keyed
		// map.
		CompiledVelocity cv = new CompiledVelocity(codeUnit, template,(Map<String, Object>) velocityTools);
		return cv;
	}

	public void afterPropertiesSet() throws Exception {
		this.init();
	}

	public void setVelocityConfig(String velocityConfig) {
		this.velocityConfig = velocityConfig;
	}

	public void setVelocityTools(Object velocityTools) {
		this.velocityTools = velocityTools;
	}

	public boolean isEnableHtmlEscape() {
		return enableHtmlEscape;
	}

	public void setEnableHtmlEscape(boolean enableHtmlEscape) {
		this.enableHtmlEscape = enableHtmlEscape;
	}

    @Override
    public CompiledVelocity getCompiledCode(CodeUnit codeUnit) throws TaeEngineException {
        return (CompiledVelocity) super.getCompiledCode(codeUnit);
    }

    @Override
    public CompiledVelocity getCompiledCode(String codekey) throws TaeEngineException {
        return (CompiledVelocity) super.getCompiledCode(codekey);
    }
}
