/*
 * Service agent whose definition is Spring XML: create loads it as a child of the parent context,
 * keeps the first HsfServiceDef bean, and returns a Groovy ServiceWrapper that routes every method
 * call back to invoke. invoke converts ArrayValue arguments, asks the definition for the method's
 * parameter types, narrows numbers and wraps maps or strings into ObjectDataWrapper values through
 * wrapIfPossible, then calls invokeHsfService and applies the optional return transformer. Remote
 * failures are logged and returned as null, and each call is counted in the thread's statistics.
 */
package com.taobao.tae.service;

import com.caucho.quercus.env.ArrayValue;
import com.taobao.tae.common.context.TaeContext;
import com.taobao.tae.common.engine.HsfServiceDef;
import com.taobao.tae.common.engine.ObjectDataWrapperHelper;
import com.taobao.tae.common.engine.ObjectDataWrapperParser;
import com.taobao.tae.common.engine.StringXmlApplicationContext;
import com.taobao.tae.strategy.stats.TaeStatLog;

import groovy.lang.Binding;
import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;
import groovy.lang.Script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.springframework.context.ApplicationContext;

public class SpringHsfServiceAgent extends HSFServiceAgent {
	private static final Log log = LogFactory.getLog(GroovyHsfServiceAagent.class);
	private ApplicationContext parentSpringContext;
	/**
	 * Replaced on each successful create and read by invoke, so new calls use the latest
	 * definition.
	 */
	private HsfServiceDef hsfServiceDef;

	/**
	 * Groovy source of the wrapper class; as GroovyInterceptable its invokeMethod catches every
	 * call, so script code like svc.foo(a, b) becomes invoke("foo", [a, b]).
	 */
	private static final String groovy_wrap = "import com.taobao.tae.service.ServiceAgent\n"
			+ "class ServiceWrapper implements GroovyInterceptable{\n"
			+ " def ServiceAgent serviceAgent;\n"
			+ " def __call(String name, Object[] args){\n"
			+ "   return serviceAgent.invoke(name,args);}\n"
			+ " def invokeMethod(String name, args){\n"
			+ "   return serviceAgent.invoke(name,args);}}";

	public SpringHsfServiceAgent(String serviceName, ApplicationContext parentSpringContext) {
		super(serviceName);
		this.parentSpringContext = parentSpringContext;
		init();
	}

	@Override
	protected Object create(String hsfServiceDefStr) {
		ApplicationContext context = null;
		try {
			// A parse failure returns null and leaves hsfServiceDef as it was.
			context = new StringXmlApplicationContext(hsfServiceDefStr, parentSpringContext);
		} catch (Exception e) {
			log.error(serviceName + "'s hsfServiceDef parsing failed. content:" + hsfServiceDefStr, e);
			return null;
		}
		String[] defNames = context.getBeanNamesForType(HsfServiceDef.class);
		if (defNames == null || defNames.length == 0) {
			log.warn("No hsfServiceDef found in spring context. hsfServiceDefStr=" + hsfServiceDefStr);
			return null;
		}
		if (defNames.length > 1) {
			log.warn(serviceName + "'s Multi hsfServiceDef found(using the first):" + Arrays.toString(defNames));
		}
		HsfServiceDef def = (HsfServiceDef) context.getBean(defNames[0]);
		if (def == null) {
			log.warn(serviceName + " not exists. hsfServiceDefStr=" + hsfServiceDefStr);
			return null;
		}
		log.debug(serviceName + "'s hsfServiceDef got. springName=" + defNames[0]);
		this.hsfServiceDef = def;
		// Each create builds a new wrapper bound to this agent.
		Object injectObject = createInjectObject();
		return injectObject;

	}

	@Override
	public Object invoke(String methodName, Object[] args) {
		long time0 = System.currentTimeMillis();

		TaeContext ectx = TaeContext.getThreadLocalInstance();
		TaeStatLog.addStat(ectx, "TAE_SERVICE_INVOKE", "ALL", serviceName);

		boolean success = false;

		// Thrown before the try block, so this case counts toward ALL but neither SUCC nor FAIL.
		if (hsfServiceDef == null) {
			log.error("No TaoBao service found for name:" + serviceName);
			throw new IllegalArgumentException("No TaoBao service found for name:" + serviceName);
		}
		if (args.length == 1 && args[0] instanceof ArrayValue) {
			// support fun($foo)->invokeMethod($foo) or use fun($foo,$bar)
			// instead
			ArrayValue avi = (ArrayValue) args[0];
			@SuppressWarnings("unchecked")
			List<Object> list = (List<Object>) avi.toJavaList(null, ArrayList.class);
			args = list.toArray(new Object[list.size()]);
		}
		// Remaining ArrayValue args become HashMaps, so key order is not kept here, unlike the
		// Groovy agent.
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof ArrayValue) {
				ArrayValue avi = (ArrayValue) args[i];
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>) avi.toJavaMap(null, HashMap.class);
				args[i] = map;
			}
		}
		// methodSig also supplies returnType, used by the return transformer after the call.
		HsfServiceDef.MethodSignatrue methodSig = hsfServiceDef.getParameterTypes(methodName, args);
		String[] parameterTypes = methodSig.paramTypes;
		String[] finalTypes = parameterTypes;
		Object[] finalArgs = args;
		// wrapIfPossible returns a two-element array: the type names first, then the args.
		if (parameterTypes != null) {
			Object[] lisp = wrapIfPossible(hsfServiceDef, parameterTypes, args);
			finalTypes = (String[]) lisp[0];
			finalArgs = (Object[]) lisp[1];
		} else {
			// no declared signature: use the runtime classes of the args
			finalTypes = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				if (args[i] == null) {
					log.warn(i + "th arg is null, but No method2typesigs entry for " + methodName);
					// Example: args ("abc", null, 5) give types java.lang.String,
					// java.lang.Object, java.lang.Integer.
					finalTypes[i] = Object.class.getName();
				} else {
					finalTypes[i] = args[i].getClass().getName();
				}
			}
		}
		final String hsfServiceName = hsfServiceDef.getHsfServiceName();
		final String hsfServiceVersion = hsfServiceDef.getHsfServiceVersion();
		try {
			// Uses the overload without group or timeout, so there is one cached consumer per
			// service name and version.
			Object result = invokeHsfService(hsfServiceName, hsfServiceVersion, methodName, finalTypes, finalArgs);
			if (hsfServiceDef.getReturnTransformer() != null) {
				result = hsfServiceDef.getReturnTransformer().transformer(methodSig.returnType, result);
			}
			success = true;
			return result;
		} catch (Throwable e) {
			log.error("Invoke HSF failed. service=" + hsfServiceName + ":" + hsfServiceVersion + ",methodName="
					+ methodName + ",finalTypes=" + Arrays.toString(finalTypes) + ",finalArgs="
					+ Arrays.toString(finalArgs), e);

			return null;
		} finally {
			if (success) {
				long time = System.currentTimeMillis() - time0;
				TaeStatLog.addStatValue2(ectx, "TAE_SERVICE_INVOKE", "SUCC", serviceName, time);
			} else {
				TaeStatLog.addStat(ectx, "TAE_SERVICE_INVOKE", "FAIL", serviceName);
			}

		}
	}

	/**
	 * Returns a string echoing the method name and args without any remote call.
	 */
	public Object invoke_test(String methodName, Object[] args) {
		return "[com.taobao.tae.service.HsfServiceDefAgent.invoke(String, Object[])]:" + methodName + "|"
				+ Arrays.toString(args);
	}

	/**
	 * Rules are tried per argument in order (number narrowing, map, string, map array, string
	 * array, map list, string list, map set, string set) and the first that applies wins; null
	 * args and args matching no rule pass through. Without a parser the inputs come back
	 * untouched, which also skips the map-only rules.
	 */
	private Object[] wrapIfPossible(HsfServiceDef hsfServiceDef, String[] parameterTypes, Object[] args) {
		String[] finalTypes = parameterTypes;
		Object[] finalArgs = args;

		ObjectDataWrapperParser parser = hsfServiceDef.getObjectDataWrapperParser();
		if (parser == null) {
			return new Object[] { finalTypes, finalArgs };// no wrapper supported
		}
		for (int i = 0; i < parameterTypes.length; i++) {
			String parameterType = parameterTypes[i];
			if (args[i] == null) {
				continue;
			}
			if (hsfServiceDef.isAutoAdaptNumber(parameterType, args[i].getClass())) {
				// Narrowing applies only from the type's MIN_VALUE to below its MAX_VALUE; for
				// example, Long 42 becomes Integer 42. Otherwise the arg falls through to the
				// wrapper rules.
				if (int.class.getName().equals(parameterType) && ((Number) args[i]).longValue() < Integer.MAX_VALUE
						&& ((Number) args[i]).longValue() >= Integer.MIN_VALUE) {
					// allocIfNeed copies args on the first change so the caller's array keeps its
					// values; later changes reuse the copy.
					finalArgs = allocIfNeed(finalArgs, args);
					finalArgs[i] = ((Number) args[i]).intValue();
					continue;
				}
				// Example: Long 300 for a short parameter becomes Short 300; Long 40000 is out of
				// range and falls through.
				if (short.class.getName().equals(parameterType) && ((Number) args[i]).longValue() < Short.MAX_VALUE
						&& ((Number) args[i]).longValue() >= Short.MIN_VALUE) {
					finalArgs = allocIfNeed(finalArgs, args);
					finalArgs[i] = ((Number) args[i]).shortValue();
					continue;
				}
			}
			if (hsfServiceDef.isAutoWrapperDirectMap(parameterType, args[i])) {
				finalArgs = allocIfNeed(finalArgs, args);
				finalArgs[i] = ObjectDataWrapperHelper.toObjectDataWrapper(parameterType, (Map) args[i]);
				continue;
			}
			if (hsfServiceDef.isAutoWrapperString(parameterType, args[i])) {
				finalArgs = allocIfNeed(finalArgs, args);
				// ObjectDataWrapper parsing
				finalArgs[i] = parser.parse(parameterType, (String) args[i]);
				continue;
			}

			String elementType = hsfServiceDef.isAutoWrapperMapArray(parameterType, args[i]);
			if (elementType != null) {
				finalArgs = allocIfNeed(finalArgs, args);
				finalArgs[i] = ObjectDataWrapperHelper.toObjectDataWrapper(elementType, (Map[]) args[i]);
				continue;
			}
			elementType = hsfServiceDef.isAutoWrapperStringArray(parameterType, args[i]);
			if (elementType != null) {
				finalArgs = allocIfNeed(finalArgs, args);
				finalArgs[i] = parser.parse(elementType, (String[]) args[i]);
				continue;
			}

			elementType = hsfServiceDef.isAutoWrapperMapList(parameterType, args[i]);
			if (elementType != null) {
				finalArgs = allocIfNeed(finalArgs, args);
				finalArgs[i] = ObjectDataWrapperHelper.toObjectDataWrapper(elementType, (List) args[i]);

				// Collection rules also replace the declared type, so the signature sent with the
				// call names java.util.List instead.
				finalTypes = allocIfNeed(finalTypes, parameterTypes);
				finalTypes[i] = List.class.getName();
				continue;
			}
			elementType = hsfServiceDef.isAutoWrapperStringList(parameterType, args[i]);
			if (elementType != null) {
				finalArgs = allocIfNeed(finalArgs, args);
				finalArgs[i] = parser.parse(elementType, (List) args[i]);

				finalTypes = allocIfNeed(finalTypes, parameterTypes);
				finalTypes[i] = List.class.getName();
				continue;
			}
			elementType = hsfServiceDef.isAutoWrapperMapSet(parameterType, args[i]);
			if (elementType != null) {
				finalArgs = allocIfNeed(finalArgs, args);
				finalArgs[i] = ObjectDataWrapperHelper.toObjectDataWrapper(elementType, (Set) args[i]);

				finalTypes = allocIfNeed(finalTypes, parameterTypes);
				finalTypes[i] = Set.class.getName();
				continue;
			}
			elementType = hsfServiceDef.isAutoWrapperStringSet(parameterType, args[i]);
			if (elementType != null) {
				finalArgs = allocIfNeed(finalArgs, args);
				finalArgs[i] = parser.parse(elementType, (Set) args[i]);

				finalTypes = allocIfNeed(finalTypes, parameterTypes);
				finalTypes[i] = Set.class.getName();
				continue;
			}

		}
		return new Object[] { finalTypes, finalArgs };
	}

	/**
	 * Copies only while finalArgs is still the same array as args, so each array is copied at most
	 * once per call.
	 */
	private static Object[] allocIfNeed(Object[] finalArgs, Object[] args) {
		if (finalArgs == args) {
			finalArgs = new Object[args.length];
			System.arraycopy(args, 0, finalArgs, 0, args.length);
		}
		return finalArgs;
	}

	/**
	 * Same copy-on-first-write rule for the parameter type names.
	 */
	private String[] allocIfNeed(String[] finalArgs, String[] args) {
		if (finalArgs == args) {
			finalArgs = new String[args.length];
			System.arraycopy(args, 0, finalArgs, 0, args.length);
		}
		return finalArgs;
	}

	/**
	 * Compiled once when the class loads and shared by every wrapper instance.
	 */
	private static Class<?> groovy_wrap_class = new GroovyClassLoader().parseClass(groovy_wrap);

	private Object createInjectObject() {
		try {
			GroovyObject groovyObject = (GroovyObject) groovy_wrap_class.newInstance();
			// The wrapper's serviceAgent field points back here, closing the loop from script
			// calls to invoke.
			groovyObject.setProperty("serviceAgent", this);
			return groovyObject;
		} catch (Exception e) {
			log.error("", e);
		}
		return null;
	}

	/**
	 * Manual check: builds an agent with no parent context, binds its wrapper as aService in a
	 * script, and calls execute with ("abc", 1230), which sends getInfo through invoke.
	 */
	public static void main(String[] args) {
		String serviceName = "aService";
		SpringHsfServiceAgent agent = new SpringHsfServiceAgent(serviceName, null);
		String groovy1 = "def execute(Object[] args){return aService.getInfo(args[0],args[1]) }";
		System.out.println(groovy1);
		GroovyClassLoader loader = new GroovyClassLoader();
		Class<?> scriptClass = loader.parseClass(groovy1);

		System.out.println("scriptClass.getName()=" + scriptClass.getName());
		Binding binding = new Binding();
		binding.setProperty(serviceName, agent.createInjectObject());

		Script script = InvokerHelper.createScript(scriptClass, binding);
		System.out.println("script=" + script);
		Object result = script.invokeMethod("execute", new Object[] { "abc", 1230 });
		System.out.println(result);
	}

}
