/*
 * Combines several method interceptors into one. isCare asks the registered interceptors in turn,
 * and the first that accepts the call is stored in a thread-local slot. callMethod and
 * onMethodBegin then forward to the interceptor in that slot, so isCare must run first on the same
 * thread. When the slot is empty, callMethod returns null and onMethodBegin does nothing.
 */
package com.taobao.tae.sdk.api.engine.impl;

import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.StringValue;
import com.caucho.quercus.env.Value;
import com.taobao.com.caucho.quercus.ext.JavaClassDef;
import com.google.common.collect.Sets;
import com.taobao.commons.annotation.ReadOnly;
import com.taobao.commons.util.thread.ThreadLocalContext;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ChainableMethodInterceptor implements JavaClassDef.MethodInterceptor {

    /**
     * The slot key is the interface's class name, so every instance of this class on one thread
     * shares the same slot.
     */
    private static final String METHOD_INTERCEPTOR_OBJECT_ID = JavaClassDef.MethodInterceptor.class.getName();

    /**
     * A hash set ignores duplicate registrations, and its iteration order is not the order in
     * which interceptors were added.
     */
    private final Set<JavaClassDef.MethodInterceptor> methodInterceptorsSet = Sets.newHashSet();

    private final ThreadLocalContext threadLocalContext = ThreadLocalContext.getSingleton();

    @Nonnull
    public ChainableMethodInterceptor addMethodInterceptor(JavaClassDef.MethodInterceptor methodInterceptor) {
        this.methodInterceptorsSet.add(methodInterceptor);
        return this;
    }

    @Nonnull
    @ReadOnly
    public Collection<JavaClassDef.MethodInterceptor> getMethodInterceptors() {
        // A read-only live view: later registrations show up in it, but callers cannot modify the
        // set through it.
        return Collections.unmodifiableCollection(this.methodInterceptorsSet);
    }

    protected void setCurrentMethodInterceptor(JavaClassDef.MethodInterceptor methodInterceptor) {
        threadLocalContext.set(METHOD_INTERCEPTOR_OBJECT_ID, methodInterceptor);
    }

    @Nullable
    protected JavaClassDef.MethodInterceptor currentMethodInterceptor() {
        JavaClassDef.MethodInterceptor currentMethodInterceptor = (JavaClassDef.MethodInterceptor) threadLocalContext.get(METHOD_INTERCEPTOR_OBJECT_ID);
        return currentMethodInterceptor;
    }

    @Nullable
    @Override
    public Value callMethod(Env env, Value qThis, StringValue methodName, int hash, Value[] args) {
        JavaClassDef.MethodInterceptor currentMethodInterceptor = currentMethodInterceptor();
        if (currentMethodInterceptor != null) {
            return currentMethodInterceptor.callMethod(env, qThis, methodName, hash, args);
        }
        return null;
    }

    @Override
    public boolean isCare(Env env, Value qThis, StringValue methodName, int hash, Value[] args) {
        // When several interceptors accept the same call, the one chosen depends on the set's
        // iteration order.
        for (JavaClassDef.MethodInterceptor methodInterceptor : this.methodInterceptorsSet) {
            if (methodInterceptor.isCare(env, qThis, methodName, hash, args)) {
                setCurrentMethodInterceptor(methodInterceptor);
                // 一旦发现有需要拦截器进行拦截我们就不再往下做继续判断
                return true;
            }
        }
        return false;
    }

    @Override
    public void onMethodBegin(Env env, Value[] args) {
        JavaClassDef.MethodInterceptor currentMethodInterceptor = currentMethodInterceptor();
        if (currentMethodInterceptor != null) {
            currentMethodInterceptor.onMethodBegin(env, args);
        }
    }
}
