/*
 * Intercepts script calls on AppEngine.TraceOnly objects and routes them to a backing service. For
 * the "taobao" app, the arguments are converted and sent through an OpenService proxy under the
 * current site id, and the result is wrapped back as a script value. For any other app, the
 * service page is found through an app.yml locator, which is switched to the other app's file when
 * the module comes from a different app. The named function in that page then runs through the
 * QuercusExecutor, writing to the shared writer. The locator, executor and writer must be set
 * before the first intercepted call.
 */
package com.taobao.tae.sdk.api.engine.impl;

import com.caucho.quercus.env.ArrayValue;
import com.caucho.quercus.env.CompiledConstStringValue;
import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.JavaMapAdapter;
import com.caucho.quercus.env.JavaValue;
import com.caucho.quercus.env.NullValue;
import com.caucho.quercus.env.StringValue;
import com.caucho.quercus.env.Value;
import com.taobao.com.caucho.quercus.ext.JavaClassDef;
import com.google.common.collect.Maps;
import com.taobao.commons.util.message.CallerClassMessage;
import com.taobao.commons.util.thread.ThreadLocalContext;
import com.taobao.tae.common.engine.AppEngine;
import com.taobao.tae.config.domain.Config;
import com.taobao.tae.sdk.api.engine.RenderContext;
import com.taobao.tae.sdk.api.model.ModuleTemplate;
import com.taobao.tae.sdk.api.model.SiteTemplate;
import com.taobao.tae.sdk.api.service.OpenServiceProxy;
import com.taobao.tae.sdk.api.service.OpenServiceProxyMethodInvoker;
import com.taobao.tae.sdk.api.util.AppUtil;
import com.taobao.tae.sdk.api.util.TemplateUtil;
import com.taobao.tae.sdk.api.util.YamlConfigFileLocator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.Writer;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class AppEngineServiceMethodInterceptor implements JavaClassDef.MethodInterceptor {

    /**
     * The site id is kept per thread in this shared thread-local context, not per interceptor
     * instance.
     */
    private static final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

    private static final String SITE_ID_CONTEXT_NAME = "_site.id_";

    private final CallerClassMessage defaultMessage = CallerClassMessage.DEFAULT;

    private final OpenServiceProxyMethodInvoker openServiceProxyMethodInvoker =
            new OpenServiceProxyMethodInvoker();

    /**
     * Built from the caller's context and env context; addContext puts entries into its map, and
     * onMethodBegin and initAppLogger read it.
     */
    private final RenderContext renderContext;

    /**
     * Used by callMethod(File...) to run the service function, so it must be set before any
     * intercepted call.
     */
    private QuercusExecutor quercusExecutor;

    private Writer writer;

    /**
     * The locator for the current app's app.yml; getConfig, getAppDirectory, initAppLogger and
     * service page lookup all read it.
     */
    private YamlConfigFileLocator yamlConfigFileLocator;

    /**
     * When set, it marks a module (non-home) page: the site id then comes from its site template,
     * and its included app decides whether another app's app.yml is used.
     */
    private ModuleTemplate moduleTemplate;

    public AppEngineServiceMethodInterceptor(RenderContext renderContext) {
        this.renderContext = new RenderContext(renderContext.getContext(), renderContext.getEnvContext());
    }

    public static int getSiteId() {
        // Yields 0 when no site id has been set on the current thread.
        Integer siteID = (Integer) threadLocalContext.get(SITE_ID_CONTEXT_NAME);
        return siteID == null ? 0 : siteID.intValue();
    }

    public static void setSiteId(int siteId) {
        threadLocalContext.set(SITE_ID_CONTEXT_NAME, siteId);
    }

    public YamlConfigFileLocator getYamlConfigFileLocator() {
        return yamlConfigFileLocator;
    }

    public void setYamlConfigFileLocator(YamlConfigFileLocator yamlConfigFileLocator) {
        this.yamlConfigFileLocator = yamlConfigFileLocator;
    }

    public ModuleTemplate getModuleTemplate() {
        return moduleTemplate;
    }

    public void setModuleTemplate(ModuleTemplate moduleTemplate) {
        this.moduleTemplate = moduleTemplate;
    }

    public AppEngineServiceMethodInterceptor addContext(Map<String, Object> context) {
        // Later entries overwrite existing keys of the same name; it returns this so calls can be
        // chained.
        renderContext.getContext().putAll(context);
        return this;
    }

    @Nullable
    protected String getMessage(String messageKey, Object... formatArguments) {
        return defaultMessage.getMessage(messageKey, formatArguments);
    }

    public QuercusExecutor getQuercusExecutor() {
        return quercusExecutor;
    }

    public void setQuercusExecutor(QuercusExecutor quercusExecutor) {
        this.quercusExecutor = quercusExecutor;
    }

    public Writer getWriter() {
        return writer;
    }

    public void setWriter(Writer writer) {
        this.writer = writer;
    }

    public Config getConfig() {
        return yamlConfigFileLocator.getYamlConfig();
    }

    public File getAppDirectory() {
        return yamlConfigFileLocator.getAppDirectory();
    }

    /**
     * Turns a script array into a HashMap keyed by each key's string form, with each value
     * converted by its own toJavaObject; any other object is returned as is. For example, array(0
     * => 'a', 'k' => 2) becomes {"0"="a", "k"=2}.
     */
    private Object toJavaObject(Env env, Object rawObject) {
        Object javaObject = rawObject;
        if (rawObject instanceof ArrayValue) {
            ArrayValue arrayValue = (ArrayValue) rawObject;
            Map<String, Object> map = Maps.newHashMapWithExpectedSize(arrayValue.getSize());
            Value[] keys = arrayValue.getKeyArray(env);
            for (Value key : keys) {
                Value value = arrayValue.get(key);
                String keyObject = key.toJavaString();
                Object valueObject = value.toJavaObject();
                map.put(keyObject, valueObject);
            }
            javaObject = map;
        }
        return javaObject;
    }

    @Override
    public Value callMethod(Env env, Value qThis, StringValue methodName, int hash, Value[] args) {
        if ( !(qThis instanceof JavaValue)) {
            throw new IllegalStateException("not JavaValue");
        }

        Object javaVariable = qThis.toJavaObject();
        // The cast relies on isCare having accepted only TraceOnly objects; anything else fails
        // here with a ClassCastException.
        AppEngine.TraceOnly traceOnly = (AppEngine.TraceOnly) javaVariable;
        String actualAppName = traceOnly.appName;
        String serviceName = traceOnly.serviceName;
        String methodNameValue = methodName.toJavaString();

        // Starts as this app's locator and is replaced only when a module page calls a service of
        // another app.
        YamlConfigFileLocator realYamlConfigFileLocator = yamlConfigFileLocator;

        if ("taobao".equals(actualAppName)) {
            // Uses the thread's site id for a home page; for a module page, the site is taken from
            // the module's site template instead.
            int siteID = getSiteId();
            if (moduleTemplate != null) { // 非首页的情况
                SiteTemplate siteTemplate = moduleTemplate.getSiteTemplate();
                siteID = TemplateUtil.getApplySite(siteTemplate);
            }
            // 通过OpenService Call淘宝内部的一些服务
            OpenServiceProxy openServiceProxy = new OpenServiceProxy(siteID, serviceName, false);
            int argsLength = args.length;
            Object[] argsArray = new Object[argsLength];
            // Each argument is unwrapped to Java and script arrays become maps, so the proxy
            // receives plain Java values.
            for (int i = 0; i < argsLength; i++) {
                Object javaObject = toJavaObject(env, args[i].toJavaObject());
                argsArray[i] = javaObject;
            }
            Object value = null;
            Value objectValue = null;
            try {
                value = openServiceProxyMethodInvoker.invoke(openServiceProxy, methodNameValue, argsArray);
                // Maps the result back for the script: null becomes NULL, a Map becomes a map
                // adapter, and any other object becomes a JavaValue using the class definition for
                // its runtime class.
                if (value == null) {
                    objectValue = NullValue.NULL;
                } else if (value instanceof java.util.Map) {
                    objectValue = new JavaMapAdapter(env, (Map) value);
                } else {
                    objectValue = new JavaValue(env, value, env.getJavaClassDefinition(value.getClass()));
                }
            } catch (Exception e) {
                // Any failure from the proxy call, including a checked exception, surfaces as an
                // IllegalStateException with the cause attached.
                throw new IllegalStateException("OpenService invocation error!", e);
            }
            return objectValue;
        }

        // 服务属于其他应用时，改用该应用的app.yml配置
        if (moduleTemplate != null) {
            String appName = moduleTemplate.getIncludedApp();
            // A blank app name on the trace object means this app, taken from the app directory's
            // name.
            if (StringUtils.isBlank(actualAppName)) {
                actualAppName = getAppDirectory().getName();
            }

            if ( !appName.equals(actualAppName)) {
                // The other app is looked up as a sibling directory. For example, with the app
                // directory /apps/shop and the app name "cart", the file read is
                // /apps/cart/app.yml.
                File appRootDirectory = getAppDirectory().getParentFile();
                File actualAppDirectory = new File(appRootDirectory, actualAppName);
                try {
                    realYamlConfigFileLocator = YamlConfigFileLocator.newInstance(new File(actualAppDirectory,
                            "app.yml"));
                } catch (Exception e) { // 对app.yml转换过程中发生的Exception做捕获
                    String moduleID = moduleTemplate.getId();
                    String moduleName = moduleTemplate.getName();
                    String modulePhpFileName = moduleTemplate.getFile();

                    // The message key is filled with the module id, module name, module file, and
                    // the app name twice.
                    String message
                            = this.getMessage("app.name.config.error",
                            moduleID, moduleName, modulePhpFileName, actualAppName, actualAppName);

                    throw new RuntimeException(message);
                }
            }
        }

        File servicePageFile = null;
        try {
            servicePageFile = realYamlConfigFileLocator.getServicePageFile(serviceName);
        } catch (FileNotFoundException e) {
            // A missing service page becomes an unchecked exception carrying only the original
            // message.
            throw new RuntimeException(e.getMessage());
        }

        return callMethod(env, servicePageFile, methodNameValue, args);
    }

    /**
     * Creates the app logger only once per render context: it is stored under "appLog" and reused
     * on later calls.
     */
    private void initAppLogger() {
        Map<String, Object> context = renderContext.getContext();
        Logger appLogger = (Logger) context.get("appLog");
        if (appLogger == null) {
            appLogger = AppUtil.getAppLogger(yamlConfigFileLocator.getAppDirectory());
            context.put("appLog", appLogger);
        }
    }

    /**
     * Ensures the app logger is in the context, then runs the named function from the service file
     * with this interceptor's render context and writer; any failure is rethrown unchecked with
     * its message only.
     */
    protected Value callMethod(Env env, File serviceHandlerFile, String methodName, Value[] args) {
        Value value = null;
        initAppLogger();
        try {
            value = quercusExecutor.executeFunction(serviceHandlerFile, renderContext, writer, methodName, args);
        }
        catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        return value;
    }

    @Override
    public boolean isCare(Env env, Value qThis, StringValue methodName, int hash, Value[] args) {
        if (qThis instanceof JavaValue) {
            Object javaVariable = qThis.toJavaObject();
            return (javaVariable instanceof AppEngine.TraceOnly);
        }
        return false;
    }

    @Override
    public void onMethodBegin(Env env, Value[] args) {
        // 还原渲染context到Env中
        for (Map.Entry<String, Object> entry : renderContext.getContext().entrySet()) {
            final String key = entry.getKey();
            env.setRef(new CompiledConstStringValue(key), env.getGlobalVar(key));
        }
    }
}
