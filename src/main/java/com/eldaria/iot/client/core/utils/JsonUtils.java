/*
 * Converts between Java objects and JSON text through one shared Jackson mapper, configured once
 * at class load to drop null fields on output and ignore unknown properties on input. The toJson
 * and toObject methods log failures through LogUtils.error and return null, while
 * toObjectWithException passes Jackson's exceptions to the caller. The toList overloads build
 * their own default-configured mapper on each call instead of using the shared one.
 */
package com.eldaria.iot.client.core.utils;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ser.impl.SimpleFilterProvider;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class JsonUtils {

	/**
	 * Used by every method except the toList overloads, and configured only in the static block
	 * below.
	 */
	private static ObjectMapper mapper = new ObjectMapper();

	static {
		// The cast is guarded because the mapper may have no filter provider set, and null fails
		// instanceof, so this step is then skipped; when one is set, unknown filter ids no longer
		// fail serialization.
		if (mapper.getSerializationConfig().getFilterProvider() instanceof SimpleFilterProvider) {
			((SimpleFilterProvider) mapper.getSerializationConfig().getFilterProvider()).setFailOnUnknownId(false);
		}

		// A bean whose only property, name, is null serializes as {} rather than {"name":null}.
		mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// JSON such as {"a":1,"extra":2} still binds to a class that has only the property a.
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	private JsonUtils() {
	}

	public static String toJson(Object value) {
		try {
			return mapper.writeValueAsString(value);
		} catch (Exception e) {
			LogUtils.error("write to json string error: " + value, e);
			// A null return marks failure, because a null value itself serializes to the text
			// null.
			return null;
		}
	}

	/**
	 * 在 jsonstr-java bean不对应时将返回null,异常会打印
	 * 
	 * @param json
	 * @param valueType
	 * @return
	 */
	public static <T> T toObject(String json, Class<T> valueType) {
		// Blank input such as "" or "  " throws instead of returning null, so the null result
		// comes only from parse or mapping failures.
		if (StringUtils.isBlank(json)) {
			throw new NullPointerException("json str must not be empty");
		}
		if (null == valueType) {
			throw new NullPointerException("json class type must not be null");
		}

		try {
			return mapper.readValue(json, valueType);
		} catch (Exception e) {
			LogUtils.error("parse json string error: " + json, e);
			return null;
		}
	}

	/**
	 * 在 jsonstr-java bean不对应时将抛出相应的异常 JsonParseException JsonMappingException IOException
	 * 
	 * @param json
	 * @param valueType
	 * @return
	 * @throws JsonParseException
	 * @throws JsonMappingException
	 * @throws IOException
	 */
	public static <T> T toObjectWithException(String json, Class<T> valueType)
			throws JsonParseException, JsonMappingException, IOException {
		if (StringUtils.isBlank(json)) {
			throw new NullPointerException("json str must not be empty");
		}
		if (null == valueType) {
			throw new NullPointerException("json class type must not be null");
		}

		// Parse and mapping errors reach the caller, and nothing is logged.
		return mapper.readValue(json, valueType);

	}

	/**
	 * 点击toObject(String json, JavaType javaType)函数查看具体的调用方式
	 * 
	 * @param json
	 * @param typeReference
	 * @return
	 */
	public static <T> T toObject(String json, TypeReference<?> typeReference) {
		if (StringUtils.isBlank(json)) {
			throw new NullPointerException("json str must not be empty");
		}
		if (null == typeReference) {
			throw new NullPointerException("json TypeReference type must not be null");
		}

		try {
			// Nothing checks the caller's T against the type the reference describes, so the two
			// must agree.
			return mapper.readValue(json, typeReference);
		} catch (Exception e) {
			LogUtils.error("parse json string error: " + json, e);
			return null;
		}
	}

	/**
	 * 按javaType解析jsonstr,例如:
	 * String json = "[{\"INF_EXIST\":\"1\",\"INF_AMT\":\"250.00\"}]";
	 * 简单方式如下:使用泛型代替
	 * TypeReference<List<Map<String, String>>> typeReference = new
	 * TypeReference<List<Map<String, String>>>(){};
	 * 
	 * 复杂方式如下:
	 * JavaType javaType = TypeFactory.constructParametricType(List.class,Map.class);
	 * 
	 * @param json
	 * @param javaType
	 * @return
	 */
	public static <T> T toObject(String json, JavaType javaType) {
		if (StringUtils.isBlank(json)) {
			throw new NullPointerException("json str must not be empty");
		}
		if (null == javaType) {
			throw new NullPointerException("json javaType type must not be null");
		}

		try {
			return mapper.readValue(json, javaType);
		} catch (Exception e) {
			LogUtils.error("parse json string error: " + json, e);
			return null;
		}
	}

	/**
	 * Returns false, with the error logged, when writing fails, so the caller can tell that the
	 * output is incomplete.
	 */
	public static boolean writeValue(Writer writer, Object value) {
		try {
			mapper.writeValue(writer, value);
			return true;
		} catch (IOException e) {
			LogUtils.error("write to json string error: " + value, e);
			return false;
		}
	}

	public static <T> List<T> toList(String jsonStr, Class<T> clz) {
		// A new mapper with Jackson defaults hides the shared field here, so nulls are kept and
		// unknown properties fail the read, which logs the error and returns null.
		ObjectMapper mapper = new ObjectMapper();
		// For clz = Foo.class this describes ArrayList<Foo>, so "[{...},{...}]" yields an
		// ArrayList of two Foo.
		JavaType javaType = mapper.getTypeFactory().constructParametricType(ArrayList.class, clz);

		try {
			return mapper.readValue(jsonStr, javaType);
		} catch (JsonParseException e) {
			LogUtils.error("write to json string error: " + jsonStr, e);
		} catch (JsonMappingException e) {
			LogUtils.error("write to json string error: " + jsonStr, e);
		} catch (IOException e) {
			LogUtils.error("write to json string error: " + jsonStr, e);
		}
		return null;
	}

	public static List<?> toList(String jsonStr, Class<?> collectionClass, Class<?>... elementClasses) {
		ObjectMapper mapper = new ObjectMapper();
		// elementClasses fill the collection class's type parameters in order, so (List.class,
		// Map.class) gives List<Map>.
		JavaType javaType = mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);

		try {
			return mapper.readValue(jsonStr, javaType);
		} catch (JsonParseException e) {
			LogUtils.error("write to json string error: " + jsonStr, e);
		} catch (JsonMappingException e) {
			LogUtils.error("write to json string error: " + jsonStr, e);
		} catch (IOException e) {
			LogUtils.error("write to json string error: " + jsonStr, e);
		}
		return null;
	}

}
