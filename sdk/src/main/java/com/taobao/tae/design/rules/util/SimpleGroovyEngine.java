/*
 * Compiles Groovy source into classes, caches each class under the script name plus an MD5 of the
 * source, and builds a fresh object from the cached class on every call. Script instances get the
 * shared TaeServiceHomeBinding. execute then sets a "log" property, adds "env" to the caller's
 * context when it is missing, and invokes the named method with the context map as its single
 * argument. The context must therefore be non-null and mutable.
 */
package com.taobao.tae.design.rules.util;

import com.taobao.tae.common.context.Env;
import com.taobao.tae.engine.groovy.TaeServiceHomeBinding;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;
import groovy.lang.GroovyRuntimeException;
import groovy.lang.Script;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
* @Description simpleGroovy的执行引擎
*/
public class SimpleGroovyEngine {
	public static Log log = LogFactory.getLog(SimpleGroovyEngine.class);
	private static Binding binding = TaeServiceHomeBinding.getInstance();
	/**
	 * Shared across all calls and threads. A changed source yields a new MD5 and therefore a new
	 * entry.
	 */
	private static Map<String, Class<Script>> scripts = new ConcurrentHashMap<String, Class<Script>>();
	@Resource
	private static Env env;
	
	public static Object execute(String sourceCode, Map<String, Object> context, String scriptName) throws Exception {
		return execute(sourceCode, "execute", context, scriptName);
	}
	
	public static Object execute(String sourceCode, String method, Map<String, Object> context, String scriptName) throws Exception {
		GroovyObject groovyObject = createGroovyObject(sourceCode, scriptName);
		groovyObject.setProperty("log", log);
		if(context.get("env") == null) {
			context.put("env", env);
		}
		return groovyObject.invokeMethod(method, context);
	}
	
	
	public static GroovyObject createGroovyObject(String sourceCode, String scriptName){
		try {
			GroovyClassLoader groovyClassLoader = new GroovyClassLoader();
			// 编译后的脚本类按脚本名和源码摘要缓存
			String scriptKey = scriptName+"_"+Md5Encrypter.md5(sourceCode);
			// The same name and source reuse the compiled class, so only the first call pays for
			// parsing. Each call still gets its own instance.
			if (!scripts.containsKey(scriptKey)) {
				Class<Script> scriptClass = groovyClassLoader
						.parseClass(sourceCode);
				scripts.put(scriptKey, scriptClass);
			}
			GroovyObject object = (GroovyObject) scripts.get(scriptKey)
					.newInstance();
			if (object instanceof Script) {
				Script script = (Script) object;
				script.setBinding(binding);
			}
			return object;
		} catch (Exception e) {
			log.error("simple groovy engine execute error", e);
			// Any failure in compiling or instantiating is logged and rethrown wrapped in
			// GroovyRuntimeException, with the cause kept.
			throw new GroovyRuntimeException(
					"Failed to create Script instance for class: "
							+ " Reason: " + e, e);
		}
	}
	
}
