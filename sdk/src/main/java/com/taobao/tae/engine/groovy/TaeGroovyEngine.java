/*
 * Compiles Groovy sources for the engine and installs WrapperInterceptor through a ProxyMetaClass
 * on each object that compile returns. init, run by Spring via afterPropertiesSet, does the setup
 * in order: it loads compiler settings from the default properties file plus an optional override,
 * builds the shared loader, puts a script logger into the binding, runs an optional init script
 * and publishes the static instance. compile(CodeUnit) creates a new class loader per call, while
 * executeScript uses the shared one. Created objects receive the binding, or its variables, and
 * any @Import targets.
 */
package com.taobao.tae.engine.groovy;

import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.engine.CodeEngine;
import com.taobao.tae.engine.CodeUnit;
import com.taobao.tae.engine.TaeEngineException;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyCodeSource;
import groovy.lang.GroovyObject;
import groovy.lang.GroovyRuntimeException;
import groovy.lang.ProxyMetaClass;
import groovy.lang.Script;

import java.beans.IntrospectionException;
import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

/**
 * 该Engine支持外部的配置文件定制groovy compiler.
 * 缺省读取的配置文件名叫做 engine/tae_groovy_default.properties,
 * 可通过groovyConfig指定另一个配置文件覆盖其中的配置。
 * <p/>
 * 这里提供了一个binding,开发者可以将希望在groovy中使用的变量或者对象保存在其中。
 *
 */
@Service("taeGroovyEngine")
public class TaeGroovyEngine extends CodeEngine<GroovyObject, Object> implements InitializingBean {
    /**
     * Exposed to scripts under the binding name "log" by init.
     */
    private static final Log scriptlog = LogFactory.getLog("GroovyScript");

    @Resource
    private WrapperInterceptor wrapperInterceptor;

    /**
     * Filled from properties in init and passed to every loader the engine creates; until init
     * runs it holds the CompilerConfiguration defaults.
     */
    private CompilerConfiguration compilerConfig = new CompilerConfiguration();

    /**
     * Built in init and used by executeScript; getGroovyClassLoader returns it when no prefix
     * matches.
     */
    private GroovyClassLoader groovyClassLoader;
    /**
     * Loaders keyed by code-key prefix, added by addKeyPrefix and removed and cleared by
     * cleanKeyPrefix.
     */
    private Map<String, GroovyClassLoader> groovyClassLoaders = new ConcurrentHashMap<String, GroovyClassLoader>();
    private String groovyConfig;
    /**
     * Defaults to the shared TaeServiceHomeBinding singleton, and every compiled object receives
     * this same binding.
     */
    private Binding binding = TaeServiceHomeBinding.getInstance();
    private String initcode;
    /**
     * Assigned at the end of init, so getInstance throws until init has finished, including while
     * the init script itself runs.
     */
    private static TaeGroovyEngine instance;

    @SuppressWarnings("unused")
    public void init() throws Exception {
        Properties groovyProperties = loadProperties("engine/tae_groovy_default.properties");
        // Override keys replace default keys of the same name; naming the default file again skips
        // a second load.
        if (StringUtils.isNotBlank(groovyConfig) && !"engine/tae_groovy_default.properties".equals(groovyConfig)) {
            groovyProperties.putAll(loadProperties(groovyConfig));
        }
        // Configured before any loader below is created from this configuration.
        compilerConfig.configure(groovyProperties);

        groovyClassLoader = new GroovyClassLoader(Thread.currentThread().getContextClassLoader(), compilerConfig);

        binding.setVariable("log", scriptlog);

        // The init script compiles under code key "system_function" and runs with a fresh
        // TaeContext; any failure is logged and init still completes.
        if (initcode != null) {
            // 处理公用函数
            try {
                InputStream initStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(initcode);
                CodeUnit codeUnit;
                try {
                    codeUnit = new CodeUnit("system_function", IOUtils.toString(initStream));
                } finally {
                    IOUtils.closeQuietly(initStream);
                }
                CompiledGroovy compiledGroovy = compile(codeUnit);
                if (compiledGroovy != null) {
                    compiledGroovy.eval(new TaeContext());
                }
            } catch (Exception e) {
                log.error("执行公用函数", e);
            }
        }
        instance = this;
    }
    /**
     * 在init()执行之前调用会抛出IllegalStateException
     * 
     * @return
     */
    public static TaeGroovyEngine getInstance() {

        if (instance == null)
            throw new IllegalStateException("TaeGroovyEngine not initiated yet!");
        return instance;
    }

    /**
     * 加载配置文件
     * 
     * @param groovyConfig
     * @return
     */
    private Properties loadProperties(String groovyConfig) {
        // A missing resource gives a null stream, so load throws and the exception is caught
        // below; the result is then empty or partly loaded properties, never null.
        Properties properties = new Properties();
        try {
        InputStream configStream = Thread.currentThread().getContextClassLoader().getResourceAsStream(groovyConfig);
        try {
            properties.load(configStream);
        } finally {
            IOUtils.closeQuietly(configStream);
        }
        } catch (Exception e) {
            e.printStackTrace();
            log.error("加载配置文件出错：" + groovyConfig, e);
        }
        return properties;
    }
    /**
     * 通过key去获取ClassLoader
     * 
     * @param codekey
     * @return
     */
    private GroovyClassLoader getGroovyClassLoader(String codekey) {
        // Returns the loader of the first prefix the key starts with, in the map's iteration
        // order, otherwise the shared loader.
        for (String keyprefix : groovyClassLoaders.keySet()) {
            if (codekey.startsWith(keyprefix)) {
                return groovyClassLoaders.get(keyprefix);
            }
        }
        return groovyClassLoader;
    }

    @Override
    public CompiledGroovy compile(CodeUnit codeUnit) throws TaeEngineException {
        // Each compile gets a fresh loader parented on the thread's context loader, so every
        // compiled class lives in its own loader.
        GroovyClassLoader gcl = new GroovyClassLoader(Thread.currentThread().getContextClassLoader(), compilerConfig);
        return compile(codeUnit, gcl);
    }

    /**
     * 动态编译Groovy
     * 
     * @param codeUnit
     * @return
     * @throws TaeEngineException
     */
    public CompiledGroovy compile(CodeUnit codeUnit, GroovyClassLoader gcl) throws TaeEngineException {

        Class<?> scriptClass = null;
        GroovyObject groovyObject;
        try {
            // File mode reads with the configured source encoding and asks the loader not to cache
            // the parsed source.
            if (codeUnit.codeFile != null) {
                // 文件模式
                File scriptSourceFile = codeUnit.codeFile;
                GroovyCodeSource codeSource = new GroovyCodeSource(scriptSourceFile,
                    compilerConfig.getSourceEncoding());
                scriptClass = gcl.parseClass(codeSource, false);

                groovyObject = createGroovyObject(scriptClass, binding);
            } else {
                // 源码内容模式
                String name = codeUnit.codekey;
                String sourceCode = codeUnit.codeContent;
                // 把类名中的":"替换为"_"
                name = name.replace(":", "_");
                scriptClass = gcl.parseClass(sourceCode, name);
                groovyObject = createGroovyObject(scriptClass, binding);
            }
        } catch (Exception e) {
            throw new TaeEngineException(e);
        }

        ProxyMetaClass proxy;
        try {
            // The proxy metaclass routes each method call on this object through
            // wrapperInterceptor's beforeInvoke and afterInvoke.
            proxy = ProxyMetaClass.getInstance(groovyObject.getClass());
        } catch (RuntimeException e) {
            log.error(e.getMessage());
            throw new RuntimeException(e);
        }
        // 定义拦截器，可以依赖对groovy的方法调用进行拦截处理
        proxy.setInterceptor(wrapperInterceptor);
        groovyObject.setMetaClass(proxy);
        return new CompiledGroovy(codeUnit, groovyObject);
    }

    /**
     * 批处理执行groovy
     * 
     * @param codekey
     * @param scriptCode
     */
    public void executeScript(String codekey, String scriptCode) {
        // Uses the shared loader and binding. Anything the script throws is logged and rethrown.
        Class<?> scriptClass = groovyClassLoader.parseClass(scriptCode, codekey);
        Script script = InvokerHelper.createScript(scriptClass, binding);
        if (null != script) {
            try {
                script.run();
            } catch (Throwable e) {
                log.error("执行脚本出错：" + codekey, e);
                // Errors and RuntimeExceptions are rethrown as they are, and any other throwable
                // is wrapped in a RuntimeException.
                if (e instanceof Error) {
                    throw (Error) e;
                }
                if (e instanceof RuntimeException) {
                    throw (RuntimeException) e;
                }
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * 参照 InvokerHelper.createScript方法 必须要填写系统变量，例如log,便于生产脚本执行
     * 
     * @param scriptClass
     * @param context
     * @return
     */
    @SuppressWarnings("unchecked")
    public GroovyObject createGroovyObject(Class<?> scriptClass, Binding context) {
        try {
            // Requires a public no-argument constructor. A Script gets the binding itself and
            // resolves names through it on each access, while other classes only get the binding's
            // current variables set as properties; with TaeServiceHomeBinding those are just
            // explicitly set ones such as log, not services.
            GroovyObject object = (GroovyObject) scriptClass.newInstance();
            if (object instanceof Script) {
                Script script = (Script) object;
                script.setBinding(context);
                return script;
            }

            InvokerHelper.setProperties(object, context.getVariables());
            // 这里可以直接类导入
            Import include = object.getClass().getAnnotation(Import.class);
            if (include != null) {
                // Entries pair by position and are used untrimmed; for example, codekey="a,b" with
                // bindto="x,y" sets property x to a's compiled object and y to b's, and a blank
                // bindto entry binds nothing.
                String[] codekeys = include.codekey().split(",");
                String[] bindtos = include.bindto().split(",");
                if (codekeys.length != bindtos.length) {
                    throw new IllegalArgumentException("count of codekey and bindto not match");
                }
                for (int i = 0; i < codekeys.length; i++) {
                    String codekey = codekeys[i];
                    String bindto = bindtos[i];
                    try {
                        // A failure to get an import is logged and skipped, and the object is
                        // still returned without that property.
                        CompiledGroovy importedGroovy = this.getCompiledCode(codekey);
                        if (importedGroovy != null) {
                            if (bindto.trim().length() > 0) {
                                object.setProperty(bindto, importedGroovy.getCompiledObject());
                            }
                        } else {
                            log.error("No include found. codekey:" + codekey);
                        }
                    } catch (TaeEngineException e) {
                        log.error("Execute Import failed. codekey:" + codekey, e);
                    }
                }
            }
            return object;
        } catch (Exception e) {
            // Any failure, including the count mismatch above, surfaces as GroovyRuntimeException,
            // which compile then wraps in TaeEngineException.
            throw new GroovyRuntimeException("Failed to create Script instance for class: " + scriptClass + ". Reason: "
                    + e, e);
        }
    }

    /**
     * 清缓存
     * 
     * @param keyPrefix
     */
    @Override
    public void cleanKeyPrefix(String keyPrefix) {
        // The prefix's dedicated loader is removed and its class cache cleared, then the base
        // class receives keyPrefix plus "/", so "app" becomes "app/".
        GroovyClassLoader gcl = groovyClassLoaders.remove(keyPrefix);
        if (gcl != null) {
            gcl.clearCache();
        }
        gcl = null;
        super.cleanKeyPrefix(keyPrefix + "/");
    }

    /**
     * 增加groovyClassLoader
     * 
     * @param keyPrefix
     */
    @Override
    public void addKeyPrefix(String keyPrefix) {
        // Replaces any loader already registered for the same prefix; the replaced loader's cache
        // is not cleared.
        GroovyClassLoader gcl = new GroovyClassLoader(Thread.currentThread().getContextClassLoader(), compilerConfig);
        groovyClassLoaders.put(keyPrefix, gcl);
    }

    public void setGroovyConfig(String groovyConfig) {
        this.groovyConfig = groovyConfig;
    }

    public void setBinding(Binding binding) {
        this.binding = binding;
    }

    public void setInitcode(String initcode) {
        this.initcode = initcode;
    }

    /**
     * setGroovyConfig and setInitcode matter only before this runs, and a binding set afterwards
     * lacks the log variable that init adds.
     */
    public void afterPropertiesSet() throws Exception {
        init();
    }

    @Override
    public CompiledGroovy getCompiledCode(CodeUnit codeUnit) throws TaeEngineException {
        // Narrows the base-class result to CompiledGroovy for callers such as the import handling
        // above.
        return (CompiledGroovy) super.getCompiledCode(codeUnit);
    }

    @Override
    public CompiledGroovy getCompiledCode(String codekey) throws TaeEngineException {
        return (CompiledGroovy) super.getCompiledCode(codekey);
    }
}
