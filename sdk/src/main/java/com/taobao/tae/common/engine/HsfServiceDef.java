package com.taobao.tae.common.engine;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The definition of a platform service that calls an HSF service, declared as a Spring bean: the
 * HSF service's name and version, the signatures of its methods ("type,type:returnType" by method
 * name; a method without one takes the runtime classes of its arguments), how results are
 * transformed, and how arguments of classes the caller lacks are wrapped: PHP maps as data
 * wrappers, texts through the parser, also in arrays ("E[]"), lists ("java.util.List&lt;E&gt;") and
 * sets ("java.util.Set&lt;E&gt;"), and numbers narrowed to int or short parameters.
 */
public class HsfServiceDef {

	/** The parameter types and the return type of a call; null types when the method has no signature. */
	public static class MethodSignatrue {
		public String[] paramTypes;
		public String returnType;
	}

	/** Transforms a result of the HSF service to what the caller gets. */
	public interface ReturnTransformer {
		Object transformer(String returnType, Object result);
	}

	private String hsfServiceName;
	private String hsfServiceVersion;
	private Map<String, String> methodSignatures = Collections.emptyMap();
	private ReturnTransformer returnTransformer;
	private ObjectDataWrapperParser objectDataWrapperParser;
	private boolean autoAdaptNumber = true;
	private boolean autoWrapper = true;

	public MethodSignatrue getParameterTypes(String methodName, Object[] args) {
		MethodSignatrue signature = new MethodSignatrue();
		String declared = methodSignatures.get(methodName);
		if (declared != null) {
			int colon = declared.lastIndexOf(':');
			String parameters = colon < 0 ? declared : declared.substring(0, colon);
			signature.returnType = colon < 0 ? null : declared.substring(colon + 1).trim();
			signature.paramTypes = parameters.trim().isEmpty() ? new String[0] : splitTypes(parameters);
		}
		return signature;
	}

	/** Splits at the commas that are outside of angle brackets. */
	private static String[] splitTypes(String types) {
		java.util.List<String> list = new java.util.ArrayList<String>();
		int depth = 0;
		int start = 0;
		for (int i = 0; i < types.length(); i++) {
			char c = types.charAt(i);
			if (c == '<') {
				depth++;
			} else if (c == '>') {
				depth--;
			} else if (c == ',' && depth == 0) {
				list.add(types.substring(start, i).trim());
				start = i + 1;
			}
		}
		list.add(types.substring(start).trim());
		return list.toArray(new String[0]);
	}

	public boolean isAutoAdaptNumber(String parameterType, Class<?> argClass) {
		return autoAdaptNumber && Number.class.isAssignableFrom(argClass)
				&& (int.class.getName().equals(parameterType) || short.class.getName().equals(parameterType));
	}

	public boolean isAutoWrapperDirectMap(String parameterType, Object arg) {
		return autoWrapper && arg instanceof Map && isWrappedType(parameterType);
	}

	public boolean isAutoWrapperString(String parameterType, Object arg) {
		return autoWrapper && arg instanceof String && isWrappedType(parameterType);
	}

	public String isAutoWrapperMapArray(String parameterType, Object arg) {
		return arg instanceof Map[] ? arrayElement(parameterType) : null;
	}

	public String isAutoWrapperStringArray(String parameterType, Object arg) {
		return arg instanceof String[] ? arrayElement(parameterType) : null;
	}

	public String isAutoWrapperMapList(String parameterType, Object arg) {
		return arg instanceof List && all((List<?>) arg, Map.class) ? collectionElement(parameterType, List.class) : null;
	}

	public String isAutoWrapperStringList(String parameterType, Object arg) {
		return arg instanceof List && all((List<?>) arg, String.class) ? collectionElement(parameterType, List.class) : null;
	}

	public String isAutoWrapperMapSet(String parameterType, Object arg) {
		return arg instanceof Set && all((Set<?>) arg, Map.class) ? collectionElement(parameterType, Set.class) : null;
	}

	public String isAutoWrapperStringSet(String parameterType, Object arg) {
		return arg instanceof Set && all((Set<?>) arg, String.class) ? collectionElement(parameterType, Set.class) : null;
	}

	/** A class of the service's own, which the caller can only send wrapped. */
	private static boolean isWrappedType(String type) {
		return type != null && type.contains(".") && !type.startsWith("java.") && !type.endsWith("[]") && !type.contains("<");
	}

	private String arrayElement(String parameterType) {
		if (!autoWrapper || parameterType == null || !parameterType.endsWith("[]")) {
			return null;
		}
		String element = parameterType.substring(0, parameterType.length() - 2);
		return isWrappedType(element) ? element : null;
	}

	private String collectionElement(String parameterType, Class<?> collectionType) {
		String prefix = collectionType.getName() + "<";
		if (!autoWrapper || parameterType == null || !parameterType.startsWith(prefix) || !parameterType.endsWith(">")) {
			return null;
		}
		String element = parameterType.substring(prefix.length(), parameterType.length() - 1).trim();
		return isWrappedType(element) ? element : null;
	}

	private static boolean all(Collection<?> values, Class<?> type) {
		if (values.isEmpty()) {
			return false;
		}
		for (Object value : values) {
			if (!type.isInstance(value)) {
				return false;
			}
		}
		return true;
	}

	public String getHsfServiceName() {
		return hsfServiceName;
	}

	public void setHsfServiceName(String hsfServiceName) {
		this.hsfServiceName = hsfServiceName;
	}

	public String getHsfServiceVersion() {
		return hsfServiceVersion;
	}

	public void setHsfServiceVersion(String hsfServiceVersion) {
		this.hsfServiceVersion = hsfServiceVersion;
	}

	public void setMethodSignatures(Map<String, String> methodSignatures) {
		this.methodSignatures = methodSignatures;
	}

	public ReturnTransformer getReturnTransformer() {
		return returnTransformer;
	}

	public void setReturnTransformer(ReturnTransformer returnTransformer) {
		this.returnTransformer = returnTransformer;
	}

	public ObjectDataWrapperParser getObjectDataWrapperParser() {
		return objectDataWrapperParser;
	}

	public void setObjectDataWrapperParser(ObjectDataWrapperParser objectDataWrapperParser) {
		this.objectDataWrapperParser = objectDataWrapperParser;
	}

	public void setAutoAdaptNumber(boolean autoAdaptNumber) {
		this.autoAdaptNumber = autoAdaptNumber;
	}

	public void setAutoWrapper(boolean autoWrapper) {
		this.autoWrapper = autoWrapper;
	}
}
