package com.taobao.com.caucho.quercus.ext;

import com.caucho.quercus.env.Env;
import com.caucho.quercus.env.StringValue;
import com.caucho.quercus.env.Value;

/**
 * The SDK's hook into calls of Java methods from PHP: a {@link MethodInterceptor} put into a page's
 * context under {@link #METHOD_INTERCEPTOR_CONTEXT_NAME} sees each such call, and answers the calls
 * it cares for instead of the Java method.
 */
public final class JavaClassDef {

	public static final String METHOD_INTERCEPTOR_CONTEXT_NAME = "__MethodInterceptor__";

	private JavaClassDef() {
	}

	public interface MethodInterceptor {

		/** Called before each intercepted call. */
		void onMethodBegin(Env env, Value[] args);

		/** Whether this interceptor answers the call of the method on the object. */
		boolean isCare(Env env, Value qThis, StringValue methodName, int hash, Value[] args);

		/** The answer of a call this interceptor cares for. */
		Value callMethod(Env env, Value qThis, StringValue methodName, int hash, Value[] args);
	}
}
