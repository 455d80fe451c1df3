/*
 * Builds and prepares Quercus PHP environments for a TaeContext. createEnv wraps the caller's
 * Writer as a WriteStream and creates the Env through the shared TaobaoQuercus instance. It hooks
 * the context's response, adds a fail-fast error handler in some deployment environments, and
 * copies the context's function and class allow and deny lists. initEnv then fills an Env's script
 * bindings, working directory and include policy, and ends by calling env.start(). The Env from
 * setSysEnv sits in a static field that every instance shares, and it decides fail-fast for every
 * later call.
 */
package com.taobao.tae.engine.php;

import com.caucho.quercus.page.QuercusPage;
import com.caucho.vfs.FilePath;
import com.caucho.vfs.WriteStream;
import com.caucho.vfs.WriterStreamImpl;
import com.taobao.com.caucho.quercus.ext.TaobaoEnv;
import com.taobao.com.caucho.quercus.ext.TaobaoQuercus;
import com.taobao.com.caucho.quercus.ext.WriteStreamWriterAdapter;
import com.taobao.tae.common.context.App;
import com.taobao.tae.common.context.Env;
import com.taobao.tae.common.context.Request;
import com.taobao.tae.common.context.Response;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.common.engine.TaeServiceHome;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.script.SimpleBindings;
import javax.script.SimpleScriptContext;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public class PhpEnvHelper {
    /**
     * Set on every WriteStream that createEnv prepares, so PHP output always ends lines with "\n"
     * whatever the platform.
     */
    public static final String DEFAULT_NewlineString = "\n";

    /**
     * Stays null when no Env bean is injected; isFailFast then returns false, so no fail-fast
     * handler is installed.
     */
    private static Env sysEnv;

    /**
     * Mask handed to setErrorHandler together with the fail-fast handler.
     */
    private static int errormask = 255;

    /**
     * An instance setter that writes the static field, so injecting into any instance changes what
     * the static createEnv sees.
     */
    @Autowired(required = false)
    public void setSysEnv(Env sysEnv) {
        PhpEnvHelper.sysEnv = sysEnv;
    }

    public Env getSysEnv() {
        return sysEnv;
    }

    /**
     * A StringWriter is wrapped directly by WriteStreamWriterAdapter; any other Writer goes
     * through a WriterStreamImpl inside a plain WriteStream.
     */
    private static WriteStream getWriteStream(Writer boss) {
        if (boss instanceof StringWriter) {
            return new WriteStreamWriterAdapter(boss);
        } else {
            WriterStreamImpl writer = new WriterStreamImpl();
            writer.setWriter(boss);
            WriteStream ws = new WriteStream(writer);
            return ws;
        }
    }

    /**
     * Writes into a fresh StringWriter, so output takes the adapter branch of getWriteStream.
     */
    static com.caucho.quercus.env.Env createEnv(TaeContext ectx, QuercusPage phpPage) {
        return createEnv(ectx, phpPage, new StringWriter());
    }

    static com.caucho.quercus.env.Env createEnv(TaeContext ectx, QuercusPage phpPage, Writer boss) {
        WriteStream ws = getWriteStream(boss);
        return createEnv(ectx, phpPage, ws);
    }

    static com.caucho.quercus.env.Env createEnv(TaeContext ectx, QuercusPage phpPage, WriteStream ws) {
        ws.setNewlineString(DEFAULT_NewlineString);

        // A context without a "response" binding passes null as the HTTP response to Quercus.
        Response response = (Response) ectx.getBinding().get("response");
        HookHttpServletResponse httpResponse = response != null ? new HookHttpServletResponse(response) : null;

        com.caucho.quercus.env.Env env = ((TaobaoQuercus) PhpEngineInitializer.getQuercus()).createEnv(phpPage, ws, null, httpResponse);
        // The hook response is built before the Env exists, so it only learns its Env here, after
        // creation.
        if (null != httpResponse) {
            httpResponse.setEnv(env);
        }
        if (isFailFast(sysEnv)) {
            env.setErrorHandler(errormask, QuercusFailFastErrorHandler.instance);
        }

        // The allow and deny lists and the execute-limit flag are applied only when Quercus
        // returns a TaobaoEnv; any other Env gets none of them.
        if (env instanceof TaobaoEnv) {
            TaobaoEnv taobaoEnv = (TaobaoEnv) env;
            taobaoEnv.setFunctionWhiteList(ectx.getFunctionWhiteList());
            taobaoEnv.setFunctionBlackList(ectx.getFunctionBlackList());
            taobaoEnv.setClassWhiteList(ectx.getClassWhiteList());
            taobaoEnv.setClassBlackList(ectx.getClassBlackList());
            taobaoEnv.setCheckExecuteLimit(ectx.isCheckExecuteLimit());
        }
        return env;
    }

    static void initEnv(TaeContext ectx, com.caucho.quercus.env.Env env, File codeFile, PhpIncludeInterceptor interceptor) {
        TaeServiceHome home = TaeServiceHome.getInstance();

        Map<String, Object> binding = ectx.getBinding();
        // The context binding is copied into new engine-scope Bindings, so the entries added below
        // never change ectx's own map. When the binding is null or empty, SimpleScriptContext's
        // default engine bindings stay in place, so the later puts still work.
        final ScriptContext scriptContext = new SimpleScriptContext();
        if (binding != null && !binding.isEmpty()) {
            Bindings bindings = new SimpleBindings();
            bindings.putAll(binding);
            scriptContext.setBindings(bindings, ScriptContext.ENGINE_SCOPE);
        }
        // Global scope uses the service home's bindings object itself, not a copy.
        scriptContext.setBindings(home.getBindings(), ScriptContext.GLOBAL_SCOPE);

        App app = ectx.getApp();
        if (app != null) {
            scriptContext.getBindings(ScriptContext.ENGINE_SCOPE).put("appLog", app.getAppLog());
        }

        if (env instanceof TaobaoEnv) {
            ((TaobaoEnv) env).setInjectFetcher(home);
        }

        Object obj = ectx.getBinding().get("request");
        if (obj != null) {
            // A "_GET" already present in the context binding wins; otherwise one is built from
            // the request. For example, parameters a=1 and ids[]=1&ids[]=2 give {"a": "1",
            // "ids[]": ["1", "2"]}.
            if (scriptContext.getBindings(ScriptContext.ENGINE_SCOPE).get("_GET") == null) {
                if (obj instanceof Request) {
                    Request request = (Request) obj;
                    scriptContext.getBindings(ScriptContext.ENGINE_SCOPE)
                            .put("_GET", constructRequestGetParams(request));
                } else if (obj instanceof HttpServletRequest) {
                    HttpServletRequest request = (HttpServletRequest) obj;
                    scriptContext.getBindings(ScriptContext.ENGINE_SCOPE)
                            .put("_GET", constructRequestGetParams(request));
                }
            }
        }

        // Exposes the Env's response to scripts as _RESPONSE.
        scriptContext.getBindings(ScriptContext.ENGINE_SCOPE).put("_RESPONSE", env.getResponse());

        Object widgetPramas = ectx.getBinding().get("widgetParams");
        if (widgetPramas != null) {
            scriptContext.getBindings(ScriptContext.ENGINE_SCOPE).put("_MODULE", widgetPramas);
        }

        // Each old-SDK entry becomes a special value on the Env under its own key.
        Map<String, String> oldSdkRegion = ectx.getOldSdkRegion();
        if (oldSdkRegion != null && !oldSdkRegion.isEmpty()) {
            for (String key : oldSdkRegion.keySet()) {
                env.setSpecialValue(key, oldSdkRegion.get(key));//兼容老的sdk
            }
        }

        // Set only after every engine-scope entry above has been added.
        env.setScriptContext(scriptContext);
        env.setSpecialValue("__MethodInterceptor__", new PhpMethodInterceptor(ectx));

        // The working directory becomes the folder that holds codeFile; with no file it is left
        // unchanged.
        if (codeFile != null) {
            env.setPwd(new FilePath(codeFile.getParentFile().getAbsolutePath()));
        }

        TaobaoEnv.PhpIncludeFetcher envIncludeFetcher;
        // A caller-supplied interceptor takes over include handling; otherwise includes are
        // limited to the app's deploy directory.
        if (interceptor != null) {
            envIncludeFetcher = new PhpIncludeFetcherWrapper(interceptor);
        } else {
            envIncludeFetcher = new AppPhpIncludeInterceptor(ectx.getApp(), env);
        }
        env.setSpecialValue("__keyOfPhpIncludeFetcher__", envIncludeFetcher);

        // Runs last, once the script context, special values and working directory are all set.
        env.start();
    }

    /**
     * True only for the online, predeploy and daily environments; any other value, or null, gives
     * false.
     */
    private static boolean isFailFast(Env env) {
        return Env.online.equals(env) || Env.predeploy.equals(env) || Env.daily.equals(env);
    }

    /**
     * A name ending in "[]" keeps all its values as an array; any other name keeps the single
     * value that getParameter returns.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> constructRequestGetParams(HttpServletRequest request) {
        Map<String, Object> getVar = new HashMap<String, Object>();
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            if (name.endsWith("[]")) {
                getVar.put(name, request.getParameterValues(name));
            } else {
                getVar.put(name, request.getParameter(name));
            }
        }
        return getVar;
    }

    /**
     * Same mapping as the HttpServletRequest overload, applied to a Request.
     */
    private static Map<String, Object> constructRequestGetParams(Request request) {
        Map<String, Object> getVar = new HashMap<String, Object>();
        Enumeration e = request.getParameterNames();
        while (e.hasMoreElements()) {
            String name = (String) e.nextElement();
            if (name.endsWith("[]")) {
                getVar.put(name, request.getParameterValues(name));
            } else {
                getVar.put(name, request.getParameter(name));
            }
        }
        return getVar;
    }

    /**
     * Passes each fetcher call straight to the interceptor; fetchPhpIncludee hands its includePath
     * to fetchContent.
     */
    private static class PhpIncludeFetcherWrapper implements TaobaoEnv.PhpIncludeFetcher {
        private final PhpIncludeInterceptor interceptor;

        public PhpIncludeFetcherWrapper(PhpIncludeInterceptor interceptor) {
            this.interceptor = interceptor;
        }

        @Override
        public String fetchPhpIncludee(String includePath) {
            return interceptor.fetchContent(includePath);
        }

        @Override
        public boolean checkInclude(String include, String includePath) {
            return interceptor.checkInclude(include, includePath);
        }

        @Override
        public String getIncludeeEncoding(String include, String includePath) {
            return interceptor.getIncludeeEncoding(include, includePath);
        }
    }

    private static class AppPhpIncludeInterceptor implements TaobaoEnv.PhpIncludeFetcher {
        private final App app;
        private final com.caucho.quercus.env.Env env;

        public AppPhpIncludeInterceptor(App app, com.caucho.quercus.env.Env env) {
            this.app = app;
            this.env = env;
        }

        /**
         * Returns no content.
         */
        @Override
        public String fetchPhpIncludee(String include) {
            return null;
        }

        @Override
        public boolean checkInclude(String include, String includePath) {
            // 只允许include部署目录下的文件
            File f = new File(includePath);
            // Resolves "..", and symbolic links where possible, before the prefix test; if
            // canonicalizing fails, the plain absolute path is used. For example, with deploy dir
            // "/apps/demo", "/apps/demo/lib/../a.php" becomes "/apps/demo/a.php" and passes.
            try {
                includePath = f.getCanonicalPath(); //调用canonical后的绝对路径
            } catch (IOException e) {
                includePath = f.getAbsolutePath();
            }
            if (app != null && includePath.startsWith(app.getDeployDir())) {
                return true;
            }

            // A rejected path, or a missing app, throws instead of returning false, carrying the
            // Env for location reporting.
            throw new TaePhpEngineException("invalid include:" + include, env);
        }

        @Override
        public String getIncludeeEncoding(String include, String includePath) {
            // Every include is read with the app's file encoding, whatever the path.
            return app.getFileEncoding();
        }
    }
}
