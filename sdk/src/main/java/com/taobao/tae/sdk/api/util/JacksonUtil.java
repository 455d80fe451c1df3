/*
 * Serializes objects to JSON and parses JSON into objects or lists using Jackson 1.x. Every method
 * gets its ObjectMapper from newObjectMapper, which keeps one configured mapper per thread in the
 * shared ThreadLocalContext. Serialization and parsing failures are rethrown as
 * IllegalArgumentException with the input in the message, and blank input to either parse method
 * returns null.
 */
package com.taobao.tae.sdk.api.util;

import com.taobao.commons.util.thread.ThreadLocalContext;

import java.io.StringWriter;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;
import org.codehaus.jackson.map.SerializationConfig;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.map.type.TypeFactory;

/**
 * 基于Jackson的JSON序列化处理实用程序类。
 */
public abstract class JacksonUtil {

	/**
	 * 线程私有变量
	 */
	private final static ThreadLocalContext threadLocalContext = ThreadLocalContext
			.getSingleton();

	/**
	 * 通用的ObjectMapper ID。
	 */
	private static final String OBJECT_MAPPER_ID = ObjectMapper.class.getName();

	/**
	 * 构造方法。
	 */
	private JacksonUtil() {
	}

	/**
	 * 将JavaBean信息转化成JSON信息。
	 * 
	 * @param jsonableObject 可转JSON的对象实例
	 * @return JSON内容字符串
	 * @throws IllegalArgumentException
	 */
	public static String toJSON(Object jsonableObject)
			throws IllegalArgumentException {

		// 取得线程私有的ObjectMapper实例
		ObjectMapper objectMapper = newObjectMapper();
		// This writer pretty-prints whatever the mapper's INDENT_OUTPUT setting is.
		ObjectWriter objectWriter = objectMapper.defaultPrettyPrintingWriter();

		StringWriter writer = new StringWriter();
		try {
			objectWriter.writeValue(writer, jsonableObject);
		} catch (Exception e) {
			// Jackson's checked exceptions become an unchecked IllegalArgumentException that
			// carries the object's string form and the cause.
			String message = String.format(
					"参数对象[%s]无法转化成JSON内容！", String
							.valueOf(jsonableObject));
			throw new IllegalArgumentException(message, e);
		}

		return writer.toString();
	}

	/**
	 * 从JSON内容中解析出对象实例。
	 * 
	 * @param <T>
	 *            可变对象类型
	 * @param jsonContent 可JSON内容
	 * @param type
	 *            目标对象类型Clas实例
	 * @return 解析的可变类型的目标实例
	 * @throws IllegalArgumentException
	 */
	public static <T> T parse(String jsonContent, Class<T> type)
			throws IllegalArgumentException {

		// Null, empty and whitespace-only content gives null instead of a parse error.
		if (StringUtils.isBlank(jsonContent)) {
			return null;
		}

		ObjectMapper objectMapper = newObjectMapper();

		T value = null;
		try {
			// Unknown JSON properties are ignored because of the mapper settings, so extra fields
			// do not cause a failure.
			value = objectMapper.readValue(jsonContent, type);

		} catch (Exception e) {
			// The full JSON content is put into the message, so large inputs make large messages.
			String message = String.format("JSON内容无法解析成指定类型[%s],其内容为：%s",
					String.valueOf(type), String.valueOf(jsonContent));
			throw new IllegalArgumentException(message, e);
		}

		return value;
	}

	/**
	 * 从JSON内容中解析出对象实例。
	 * 
	 * @param <T>
	 *            可变对象类型
	 * @param jsonContent 可JSON内容
	 * @param elementType
	 *            目标对象类型Clas实例
	 * @return 解析的可变类型的目标对象集合
	 * @throws IllegalArgumentException
	 */
	@Nonnull
	public static <T> List<T> parseList(String jsonContent,
			Class<?> elementType) throws IllegalArgumentException {
		// Blank content returns null here too, not an empty list.
		if (StringUtils.isBlank(jsonContent)) {
			return null;
		}

		ObjectMapper objectMapper = newObjectMapper();

		List<T> value = Collections.emptyList();
		try {
			// The runtime type is List of elementType; the element type of T is not checked
			// against it.
			value = objectMapper.readValue(
					jsonContent,
					TypeFactory.defaultInstance().constructCollectionType(
							List.class, elementType));

		} catch (Exception e) {
			String message = String.format("JSON内容无法解析成指定类型[%s],其内容为：%s",
					String.valueOf(elementType), String.valueOf(jsonContent));
			throw new IllegalArgumentException(message, e);
		}

		return value;
	}

	/**
	 * 取得线程私有的ObjectMapper实例，不存在时创建。
	 * 
	 * @return ObjectMapper实例。
	 */
	public static ObjectMapper newObjectMapper() {

		// Despite its name, this method returns the mapper cached for the current thread and
		// creates one only on the first call in that thread.
		ObjectMapper instance = (ObjectMapper) threadLocalContext
				.get(OBJECT_MAPPER_ID);

		if (instance == null) {

			// Lenient parsing accepts unquoted field names, while output always quotes them.
			instance = new ObjectMapper()
					.configure(
							DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES,
							false) // 忽略未识别属性
					.configure(JsonGenerator.Feature.QUOTE_FIELD_NAMES, true) // 序列化的属性带引号
					.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true); // 反序列化支持未引号的字段

			// 总是序列化，包括NULL值
			instance.getSerializationConfig().setSerializationInclusion(
					JsonSerialize.Inclusion.ALWAYS);
			// 采用非格式化输出
			instance.getSerializationConfig().set(SerializationConfig.Feature.INDENT_OUTPUT, false);

			// Later calls on this thread reuse the configured mapper instead of building a new
			// one.
			threadLocalContext.set(OBJECT_MAPPER_ID, instance);
		}

		return instance;
	}
}
