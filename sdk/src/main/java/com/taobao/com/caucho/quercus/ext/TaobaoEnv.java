package com.taobao.com.caucho.quercus.ext;

import com.caucho.quercus.QuercusContext;
import com.caucho.quercus.env.ArrayValue;
import com.caucho.quercus.env.ArrayValueImpl;
import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.JavaInvoker;
import com.caucho.quercus.env.JavaValue;
import com.caucho.quercus.env.QuercusClass;
import com.caucho.quercus.env.StringValue;
import com.caucho.quercus.env.Value;
import com.caucho.quercus.env.Var;
import com.caucho.quercus.page.QuercusPage;
import com.caucho.quercus.servlet.api.QuercusHttpServletRequest;
import com.caucho.quercus.servlet.api.QuercusHttpServletRequestImpl;
import com.caucho.quercus.servlet.api.QuercusHttpServletResponse;
import com.caucho.quercus.servlet.api.QuercusHttpServletResponseImpl;
import com.caucho.vfs.Path;
import com.caucho.vfs.WriteStream;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.Bindings;
import javax.script.ScriptContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The SDK's Quercus environment. The superglobals ($_GET, $_POST, $_COOKIE, $_REQUEST, $_SERVER,
 * $_FILES) that the script context's engine bindings hold replace those Quercus builds from the
 * request; Java maps, lists and arrays in them become PHP arrays. With a whitelist set, only the
 * built-in functions and Java-backed classes that it names can be used; the page's own functions
 * and classes always can; those a black list names never can. Calls of methods of Java objects go
 * through the {@link JavaClassDef.MethodInterceptor} of the page's context, when it has one and cares
 * for them, and are counted. An {@link InjectFetcher} gives the globals the page has not set; a
 * {@link PhpIncludeFetcher} in the page's context decides which files the page may include.
 */
public class TaobaoEnv extends Env {

	private static final List<String> SUPERGLOBALS = Arrays.asList("_GET", "_POST", "_COOKIE", "_REQUEST", "_SERVER", "_FILES");

	private ScriptContext scriptContext;
	private Set<String> functionWhiteList;
	private Set<String> classWhiteList;
	private Set<String> functionBlackList;
	private Set<String> classBlackList;
	private boolean checkExecuteLimit = true;
	private int methodCallTotal;
	private InjectFetcher injectFetcher;

	/** The name under which a page's context holds its PhpIncludeFetcher. */
	public static final String PHP_INCLUDE_FETCHER_CONTEXT_NAME = "__keyOfPhpIncludeFetcher__";

	/** Gives the objects of the names that a page uses as globals without setting them. */
	public interface InjectFetcher {

		Object get(String name);
	}

	/** Decides whether a page may include a file. */
	public interface PhpIncludeFetcher {

		String fetchPhpIncludee(String includePath);

		boolean checkInclude(String include, String includePath);

		String getIncludeeEncoding(String include, String includePath);
	}

	public TaobaoEnv(QuercusContext quercus, QuercusPage page, WriteStream out, HttpServletRequest request,
			HttpServletResponse response) {
		this(quercus, page, out, request == null ? null : new QuercusHttpServletRequestImpl(request),
				response == null ? null : new QuercusHttpServletResponseImpl(response));
	}

	public TaobaoEnv(QuercusContext quercus, QuercusPage page, WriteStream out, QuercusHttpServletRequest request,
			QuercusHttpServletResponse response) {
		super(quercus, page, out, request, response);
	}

	public void setFunctionWhiteList(Set<String> functionWhiteList) {
		this.functionWhiteList = functionWhiteList;
	}

	public void setClassWhiteList(Set<String> classWhiteList) {
		this.classWhiteList = classWhiteList;
	}

	public void setFunctionBlackList(Set<String> functionBlackList) {
		this.functionBlackList = functionBlackList;
	}

	public void setClassBlackList(Set<String> classBlackList) {
		this.classBlackList = classBlackList;
	}

	/** Whether the page's time limit is kept (true unless set otherwise). */
	public void setCheckExecuteLimit(boolean checkExecuteLimit) {
		this.checkExecuteLimit = checkExecuteLimit;
	}

	/** The calls of methods of Java objects that the page made. */
	public int getMethodCallTotal() {
		return methodCallTotal;
	}

	public void setInjectFetcher(InjectFetcher injectFetcher) {
		this.injectFetcher = injectFetcher;
	}

	@Override
	public void checkTimeout() {
		if (checkExecuteLimit) {
			super.checkTimeout();
		}
	}

	@Override
	public Var getRef(StringValue name, boolean isAutoCreate) {
		Var var = super.getRef(name, isAutoCreate);
		if (injectFetcher != null && var != null && var.toValue().isNull()) {
			Object injected = injectFetcher.get(name.toString());
			if (injected != null) {
				var.set(wrapJava(injected));
			}
		}
		return var;
	}

	@Override
	public Value include(Path scriptPwd, StringValue include, boolean isRequire, boolean isOnce) {
		PhpIncludeFetcher fetcher = (PhpIncludeFetcher) getSpecialValue(PHP_INCLUDE_FETCHER_CONTEXT_NAME);
		Path path = fetcher == null ? null : lookupInclude(include);
		if (path == null && fetcher != null && scriptPwd.lookup(include.toString()).exists()) {
			// super.include also looks the file up beside the including script
			path = scriptPwd.lookup(include.toString());
		}
		if (path != null && !fetcher.checkInclude(include.toString(), path.getNativePath())) {
			return error("The page may not include " + include);
		}
		return super.include(scriptPwd, include, isRequire, isOnce);
	}

	@Override
	public int findFunctionId(StringValue name) {
		int id = super.findFunctionId(name);
		if (id >= 0 && functionWhiteList != null && !functionWhiteList.contains(name.toString())
				&& getFunction(id) instanceof JavaInvoker) {
			return -1;
		}
		if (id >= 0 && functionBlackList != null && functionBlackList.contains(name.toString())) {
			return -1;
		}
		return id;
	}

	@Override
	public QuercusClass findClass(String name, int id, boolean useAutoload, boolean useImport, boolean isAutoloadOnly) {
		QuercusClass quercusClass = super.findClass(name, id, useAutoload, useImport, isAutoloadOnly);
		if (quercusClass != null && classWhiteList != null && !classWhiteList.contains(quercusClass.getName())
				&& quercusClass.getClassDef() instanceof com.caucho.quercus.program.JavaClassDef) {
			return null;
		}
		if (quercusClass != null && classBlackList != null && classBlackList.contains(quercusClass.getName())) {
			return null;
		}
		return quercusClass;
	}

	@Override
	public void setScriptContext(ScriptContext context) {
		super.setScriptContext(context);
		this.scriptContext = context;
	}

	@Override
	public void start() {
		super.start();
		Bindings bindings = scriptContext == null ? null : scriptContext.getBindings(ScriptContext.ENGINE_SCOPE);
		if (bindings != null) {
			for (String name : SUPERGLOBALS) {
				Object value = bindings.get(name);
				if (value != null) {
					setGlobalValue(name, toPhpValue(value));
				}
			}
		}
	}

	@Override
	public Value wrapJava(Object obj) {
		Value value = super.wrapJava(obj);
		return value.getClass() == JavaValue.class ? new InterceptedJavaValue(obj, getJavaClassDefinition(obj.getClass())) : value;
	}

	@Override
	public Value wrapJava(Object obj, com.caucho.quercus.program.JavaClassDef def) {
		Value value = super.wrapJava(obj, def);
		return value.getClass() == JavaValue.class ? new InterceptedJavaValue(obj, def) : value;
	}

	/** A Java object whose method calls the context's method interceptor sees first. */
	private final class InterceptedJavaValue extends JavaValue {

		private static final long serialVersionUID = 1L;

		InterceptedJavaValue(Object object, com.caucho.quercus.program.JavaClassDef def) {
			super(TaobaoEnv.this, object, def);
		}

		@Override
		public Value callMethod(Env env, StringValue methodName, int hash, Value[] args) {
			methodCallTotal++;
			JavaClassDef.MethodInterceptor interceptor = (JavaClassDef.MethodInterceptor) env
					.getSpecialValue(JavaClassDef.METHOD_INTERCEPTOR_CONTEXT_NAME);
			if (interceptor != null && interceptor.isCare(env, this, methodName, hash, args)) {
				interceptor.onMethodBegin(env, args);
				return interceptor.callMethod(env, this, methodName, hash, args);
			}
			return super.callMethod(env, methodName, hash, args);
		}

		@Override
		public Value callMethod(Env env, StringValue methodName, int hash) {
			return callMethod(env, methodName, hash, new Value[0]);
		}

		@Override
		public Value callMethod(Env env, StringValue methodName, int hash, Value a1) {
			return callMethod(env, methodName, hash, new Value[] { a1 });
		}

		@Override
		public Value callMethod(Env env, StringValue methodName, int hash, Value a1, Value a2) {
			return callMethod(env, methodName, hash, new Value[] { a1, a2 });
		}

		@Override
		public Value callMethod(Env env, StringValue methodName, int hash, Value a1, Value a2, Value a3) {
			return callMethod(env, methodName, hash, new Value[] { a1, a2, a3 });
		}

		@Override
		public Value callMethod(Env env, StringValue methodName, int hash, Value a1, Value a2, Value a3, Value a4) {
			return callMethod(env, methodName, hash, new Value[] { a1, a2, a3, a4 });
		}

		@Override
		public Value callMethod(Env env, StringValue methodName, int hash, Value a1, Value a2, Value a3, Value a4, Value a5) {
			return callMethod(env, methodName, hash, new Value[] { a1, a2, a3, a4, a5 });
		}
	}

	/** A Java map, list or array as a PHP array (recursively); anything else as Quercus wraps it. */
	private Value toPhpValue(Object value) {
		if (value instanceof Map) {
			ArrayValue array = new ArrayValueImpl();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				array.put(createString(String.valueOf(entry.getKey())), toPhpValue(entry.getValue()));
			}
			return array;
		}
		if (value instanceof List || value instanceof Object[]) {
			ArrayValue array = new ArrayValueImpl();
			for (Object item : value instanceof List ? (List<?>) value : Arrays.asList((Object[]) value)) {
				array.append(toPhpValue(item));
			}
			return array;
		}
		if (value instanceof String) {
			return createString((String) value);
		}
		return wrapJava(value);
	}
}
