/*
 * Lets PHP code call methods on Java OpenServiceProxy objects. isCare accepts only JavaValue
 * receivers that wrap an OpenServiceProxy. callMethod then turns each PHP argument into a Java
 * object, calls the proxy method named by the PHP call through one shared invoker, and wraps the
 * result back into a PHP value. onMethodBegin does no setup.
 */
package com.taobao.tae.sdk.api.engine.impl;

import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.JavaMapAdapter;
import com.caucho.quercus.env.JavaValue;
import com.caucho.quercus.env.NullValue;
import com.caucho.quercus.env.StringValue;
import com.caucho.quercus.env.Value;
import com.taobao.com.caucho.quercus.ext.JavaClassDef;
import com.taobao.tae.sdk.api.service.OpenServiceProxy;
import com.taobao.tae.sdk.api.service.OpenServiceProxyMethodInvoker;

import java.util.Map;

/**
 * Lets PHP call methods on OpenServiceProxy objects. Arguments go through Value.toJavaObject only,
 * without the array-to-map step AppEngineServiceMethodInterceptor applies.
 */
public class OpenServiceProxyMethodInterceptor implements JavaClassDef.MethodInterceptor {

    /**
     * One invoker is kept per interceptor and reused for every call it handles.
     */
    private final OpenServiceProxyMethodInvoker openServiceProxyMethodInvoker =
            new OpenServiceProxyMethodInvoker();

    @Override
    public Value callMethod(Env env, Value qThis, StringValue methodName, int hash, Value[] args) {
        // The cast assumes isCare has accepted the receiver.
        OpenServiceProxy openServiceProxy = (OpenServiceProxy) qThis.toJavaObject();

        String javaMethodName = methodName.toJavaString();
        int argsLength = args.length;
        // A call with no arguments gives an empty array, so the method is looked up with zero
        // parameters.
        Object[] argsArray = new Object[argsLength];
        for (int i = 0; i < argsLength; i++) {
            argsArray[i] = args[i].toJavaObject();
        }
        Object value = null;
        Value objectValue = null;
        try {
            // The Java method is chosen by the PHP method name as written.
            value = openServiceProxyMethodInvoker.invoke(openServiceProxy, javaMethodName, argsArray);
            // Maps are wrapped so PHP can index them like arrays. Other results keep their Java
            // class definition.
            if (value == null) {
                objectValue = NullValue.NULL;
            } else if (value instanceof java.util.Map) {
                objectValue = new JavaMapAdapter(env, (Map) value);
            } else {
                objectValue = new JavaValue(env, value, env.getJavaClassDefinition(value.getClass()));
            }
        } catch (Exception e) {
            // A failure from the invoke call or from wrapping its result becomes an unchecked
            // exception that keeps the original as its cause.
            throw new RuntimeException(e);
        }
        return objectValue;
    }

    @Override
    public boolean isCare(Env env, Value qThis, StringValue methodName, int hash, Value[] args) {
        // Other PHP values are declined before any conversion.
        if (qThis instanceof JavaValue) {
            Object javaVariable = qThis.toJavaObject();
            return (javaVariable instanceof OpenServiceProxy);
        }
        return false;
    }

    @Override
    public void onMethodBegin(Env env, Value[] args) {
        // nothing to do
    }
}
