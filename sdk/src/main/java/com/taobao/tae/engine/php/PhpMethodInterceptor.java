/*
 * Routes PHP method calls made on Java objects that are AppEngine.TraceOnly to
 * TaeServiceHome.invokeTaeService. isCare decides which calls are intercepted, and it throws for
 * blacklisted reflective method names on any Java object. callMethod turns the arguments into Java
 * objects and resolves the app name and version. It then invokes the named service and turns the
 * result back into a PHP value with CompiledPhp.toValue.
 */
package com.taobao.tae.engine.php;

import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.JavaValue;
import com.caucho.quercus.env.StringValue;
import com.caucho.quercus.env.Value;
import com.taobao.com.caucho.quercus.ext.JavaClassDef;
import com.taobao.tae.common.context.DataId;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.common.engine.AppEngine;
import com.taobao.tae.common.engine.TaeServiceHome;
import com.taobao.tae.engine.TaeEngineException;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PhpMethodInterceptor implements JavaClassDef.MethodInterceptor {
    private final static Log log = LogFactory.getLog(PhpMethodInterceptor.class);

    private final TaeContext ctx;

    public PhpMethodInterceptor(TaeContext ctx) {
        this.ctx = ctx;
    }

    @Override
    public void onMethodBegin(Env env, Value[] values) {

    }

    @Override
    public Value callMethod(Env env, Value instance, StringValue methodName, int hash, Value[] args) {
        if (!(instance instanceof JavaValue)) {
            throw new IllegalStateException("not JavaValue");
        }
        Object javaVariable = instance.toJavaObject();
        String methodNameStr = methodName.toJavaString();

        Object[] javaArgs = new Object[args.length];
        int n = args.length;
        for (int i = 0; i < n; ++i) {
            javaArgs[i] = args[i].toJavaObject();
        }


        // The cast relies on isCare having already accepted only TraceOnly instances.
        AppEngine.TraceOnly traceOnly = (AppEngine.TraceOnly) javaVariable;
        if (log.isDebugEnabled()) {
            log.debug("yeah! " + traceOnly.appName + "'s " + traceOnly.serviceName + ":"
                    + traceOnly.version + "." + methodName + "() called with args:" + Arrays.toString(args));
        }

        // A missing context is only logged; the app name then comes from the TraceOnly alone, and
        // ctx goes to invokeTaeService as null.
        if (ctx == null) {
            log.warn("No TaeContext found!");
        }

        String version = traceOnly.version;
        String appname = traceOnly.appName;
        if (ctx != null) {
            appname = (appname != null && !appname.equals("") ? appname : ctx.getAppName());
        }


        if (ctx != null && ctx.getBinding() != null && ctx.getBinding()
                .containsKey("BINDING_KEY_BACKEND_VERSION")) {
            version = (String) ctx.getBinding().get("BINDING_KEY_BACKEND_VERSION");
        }
        if (null == version)
            version = "";

        if ((appname != null && !appname.equals(""))) {
            String uniqueAppName = DataId.getUniqueAppName(appname, version);
            TaeServiceHome home = TaeServiceHome.getInstance();
            Object result = home.invokeTaeService(ctx, uniqueAppName, traceOnly.serviceName, methodNameStr, javaArgs);

            return CompiledPhp.toValue(env, result);
        } else {
            throw new IllegalArgumentException("No appname:" + appname);
        }
    }

    /**
     * Reflective and class-loading method names that isCare rejects on any Java object.
     */
    private static Set<String> methodBlackList;

    static {
        methodBlackList = new HashSet<String>() {
            private static final long serialVersionUID = 1L;

            {
                add("getClass");
                add("getClassLoader");
                add("loadClass");
                add("newInstance");
            }
        };
    }

    @Override
    public boolean isCare(Env env, Value instance, StringValue methodName, int hash, Value[] args) {
        if (instance instanceof JavaValue) {
            Object javaVariable = instance.toJavaObject();
            String methodNameStr = methodName.toJavaString();

            if (methodBlackList.contains(methodNameStr)) {
                throw new TaeEngineException(methodNameStr + " method not allowed");
            }
            return (javaVariable instanceof AppEngine.TraceOnly);
        }
        return false;
    }
}
