package com.taobao.tae.sdk.api.engine;

import com.taobao.com.caucho.quercus.ext.JavaClassDef;
import com.taobao.tae.sdk.api.engine.impl.ChainableMethodInterceptor;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a page is rendered with: the context (its globals) and the environment context (settings of
 * the engine, such as whitelists or the method interceptor).
 */
public class RenderContext {

    private final Map<String, Object> context;

    private final Map<String, Object> envContext;

    public RenderContext(Map<String, Object> context, Map<String, Object> envContext) throws NullPointerException {
        if (context == null || envContext == null) {
            throw new NullPointerException();
        }
        this.context = context;
        this.envContext = envContext;
    }

    public RenderContext() {
        this(new LinkedHashMap<String, Object>(), new LinkedHashMap<String, Object>());
    }

    public Map<String, Object> getContext() {
        return context;
    }

    public Map<String, Object> getEnvContext() {
        return envContext;
    }

    /**
     * Adds an interceptor of the PHP calls on Java objects: the interceptors of a context form one
     * chain, kept in the environment context under the name the engine looks for.
     */
    public void addMethodInterceptor(JavaClassDef.MethodInterceptor methodInterceptor) {
        ChainableMethodInterceptor chain = (ChainableMethodInterceptor) envContext.get(JavaClassDef.METHOD_INTERCEPTOR_CONTEXT_NAME);
        if (chain == null) {
            chain = new ChainableMethodInterceptor();
            envContext.put(JavaClassDef.METHOD_INTERCEPTOR_CONTEXT_NAME, chain);
        }
        chain.addMethodInterceptor(methodInterceptor);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RenderContext)) {
            return false;
        }
        RenderContext that = (RenderContext) o;
        return context.equals(that.context) && envContext.equals(that.envContext);
    }

    @Override
    public int hashCode() {
        return 31 * context.hashCode() + envContext.hashCode();
    }
}
