/*
 * Intercepts calls on compiled Groovy objects through the ProxyMetaClass that TaeGroovyEngine
 * installs. Before a call to a Script method annotated with Import, it fetches each listed code
 * key and stores the compiled object in the script's binding. After a call to a Script method
 * annotated with ViewConfig, it merges the Map result into the thread's TaeContext binding and
 * returns the rendered template text instead. Other objects and unannotated methods pass through
 * unchanged.
 */
package com.taobao.tae.engine.groovy;

import com.taobao.tae.common.context.App;
import com.taobao.tae.common.context.TaeBinding;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.engine.TaeEngineException;
import com.taobao.tae.engine.groovy.helper.CustomFunction;
import com.taobao.tae.engine.velocity.CompiledVelocity;
import com.taobao.tae.engine.velocity.TaeVelocityEngine;

import groovy.lang.Interceptor;
import groovy.lang.MetaMethod;
import groovy.lang.Script;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.reflection.CachedMethod;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 在groovy被调用的方法执行前后进行拦截操作
 * <p/>
 * 
 */
@Component
public class WrapperInterceptor implements Interceptor {
    private static final Log logger = LogFactory.getLog(WrapperInterceptor.class);
    @Autowired(required = false)
    private TaeVelocityEngine velocityEngine;

    /**
     * 方法调用前拦截
     * 
     * @param object
     * @param methodName
     * @param arguments
     */
    @Override
    public Object beforeInvoke(Object object, String methodName, Object[] arguments) {
        if (object instanceof Script) {
            Script script = (Script) object;
            // Annotations are read only when the meta method is backed by a reflective Java method
            // (CachedMethod); otherwise the call proceeds untouched.
            MetaMethod metaMethod = script.getMetaClass().getMetaMethod(methodName, arguments);
            if (metaMethod == null) {
                return null;
            }

            // 取出Import注解
            Import include = null;
            if (metaMethod instanceof CachedMethod) {
                CachedMethod cachedMethod = (CachedMethod) metaMethod;
                Method javaMethod = cachedMethod.getCachedMethod();
                include = javaMethod.getAnnotation(Import.class);
            }
            if (include == null)
                return null;
            // Entries are trimmed and paired by position, and a count mismatch throws
            // IllegalArgumentException before the method runs.
            String[] codekeys = include.codekey().split(",");
            String[] bindtos = include.bindto().split(",");
            if (codekeys.length != bindtos.length) {
                throw new IllegalArgumentException("count of codekey and bindto not match");
            }
            for (int i = 0; i < codekeys.length; i++) {
                String codekey = codekeys[i].trim();
                String bindto = bindtos[i].trim();
                try {
                    // Uses the static engine instance, so this throws IllegalStateException until
                    // TaeGroovyEngine.init has finished.
                    CompiledGroovy importedGroovy = TaeGroovyEngine.getInstance().getCompiledCode(
                        codekey);
                    if (importedGroovy != null) {
                        if (bindto.trim().length() > 0) {
                            // The binding is the one the engine gave the script, by default the
                            // shared singleton, so the name stays set for later scripts too.
                            script.getBinding().setVariable(bindto, importedGroovy.getCompiledObject());
                        }
                    } else {
                        logger.error("No include found. codekey:" + codekey);
                    }
                } catch (TaeEngineException e) {
                    logger.error("Execute include failed. codekey:" + codekey, e);
                }
            }
        }
        return null;
    }

    /**
     * 方法调用后拦截
     * 
     * @param object
     * @param methodName
     * @param arguments
     * @param result
     */
    @Override
    public Object afterInvoke(Object object, String methodName, Object[] arguments, Object result) {

    	// Methods named in CustomFunction.functionNames keep their result, whatever the target
    	// object.
    	if (ArrayUtils.indexOf(CustomFunction.functionNames, methodName) != -1){//自定义函数不走vm的流程
    		return result;
    	}
    	
    	if (object instanceof Script) {
            Script script = (Script) object;
            MetaMethod metaMethod = script.getMetaClass().getMetaMethod(methodName, arguments);
            if (metaMethod == null) {
                return result;
            }

            // 取出ViewConfig注解，判断是否需要用vm
            ViewConfig viewConfig = null;
            if (metaMethod instanceof CachedMethod) {
                CachedMethod cachedMethod = (CachedMethod) metaMethod;
                Method javaMethod = cachedMethod.getCachedMethod();
                viewConfig = javaMethod.getAnnotation(ViewConfig.class);
            }
            if (viewConfig == null) {
                return result;
            }

            // 取rpc方法结果，应用vm页面
            String vmPath = null;
            // A TaeContext must be on the current thread; a context without an App falls back to
            // new App() for the name.
            TaeContext ectx = TaeContext.getThreadLocalInstance();
            App app = ectx.getApp();
            if (app == null)
                app = new App();
            String uniqueAppName = app.getUniqueAppName();
            // For example, uniqueAppName "shop" with render "view/list.vm" or "/view/list.vm"
            // gives vmPath "/shop/view/list.vm".
            String render = viewConfig.render().startsWith("/") ? viewConfig.render() : "/" + viewConfig.render(); //相对于工程的路径，以"/"开头
            vmPath = "/" + uniqueAppName + render;
            try {
                CompiledVelocity compiledVelocity = velocityEngine.getCompiledCode(vmPath);
                if (compiledVelocity != null) {
                    if (result instanceof Map) {
                        // The existing bindings are copied first, so the method's map entries
                        // override same-named ones; the merged binding stays on the context
                        // afterwards.
                        TaeBinding binding = new TaeBinding();
                        // copy外部传入的绑定变量
                        binding.putAll(ectx.getBinding());
                        binding.putAll((Map) result);
                        ectx.setBinding(binding);
                        String ret = compiledVelocity.eval(ectx);
                        return ret;
                    } else {
                        // This RuntimeException is not caught by the TaeEngineException handler
                        // below.
                        throw new RuntimeException("groovy method return value type is not map");
                    }
                } else {
                    // A missing template or a Velocity failure is only logged, and the raw result
                    // is returned.
                    logger.warn("no compiledCode found,maybe vm file not found in path[" + vmPath + "]");
                }
            } catch (TaeEngineException e) {
                logger.error(e.getMessage());
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Always true, so ProxyMetaClass runs the real method after beforeInvoke and discards its null
     * return.
     */
    public boolean doInvoke() {
        return true;
    }
}
