package com.taobao.com.caucho.quercus.ext;

import com.caucho.quercus.QuercusContext;
import com.caucho.quercus.env.ArrayValue;
import com.caucho.quercus.env.ArrayValueImpl;
import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.JavaInvoker;
import com.caucho.quercus.env.QuercusClass;
import com.caucho.quercus.env.StringValue;
import com.caucho.quercus.env.Value;
import com.caucho.quercus.page.QuercusPage;
import com.caucho.quercus.servlet.api.QuercusHttpServletRequest;
import com.caucho.quercus.servlet.api.QuercusHttpServletRequestImpl;
import com.caucho.quercus.servlet.api.QuercusHttpServletResponse;
import com.caucho.quercus.servlet.api.QuercusHttpServletResponseImpl;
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
 * and classes always can.
 */
public class TaobaoEnv extends Env {

	private static final List<String> SUPERGLOBALS = Arrays.asList("_GET", "_POST", "_COOKIE", "_REQUEST", "_SERVER", "_FILES");

	private ScriptContext scriptContext;
	private Set<String> functionWhiteList;
	private Set<String> classWhiteList;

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

	@Override
	public int findFunctionId(StringValue name) {
		int id = super.findFunctionId(name);
		if (id >= 0 && functionWhiteList != null && !functionWhiteList.contains(name.toString())
				&& getFunction(id) instanceof JavaInvoker) {
			return -1;
		}
		return id;
	}

	@Override
	public QuercusClass findClass(String name) {
		QuercusClass quercusClass = super.findClass(name);
		if (quercusClass != null && classWhiteList != null && !classWhiteList.contains(name)
				&& quercusClass.getClassDef() instanceof com.caucho.quercus.program.JavaClassDef) {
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
