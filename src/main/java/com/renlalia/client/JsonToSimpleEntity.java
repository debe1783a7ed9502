package com.renlalia.client;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;

/**
 * Compact JSON to entities, for large replies such as the world map. An array of plain values is
 * one entity whose values are given by position: the n-th value goes to the field named by the
 * n-th entry of param. For example, with param {"p","s","fid","t","ew"} the array
 * [322003,1,3,2,0] sets p=322003, s=1, fid=3, t=2 and ew=0. An object is one entity with named
 * fields. Any other array becomes a list of what its elements give, so [[[...],[...]],[[...]]]
 * gives a list of rows of entities.
 */
public class JsonToSimpleEntity {

	private static final Pattern DATE = Pattern.compile(".*/Date\\((\\d+).*");

	public static JsonNode parseJson(String json) {
		return JsonToEntity.parseJson(json);
	}

	/**
	 * Returns the entity, or the list of the array's results; with a list given, the results
	 * are appended to it and the list is returned. A null node gives null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object getNestList(JsonNode node, Class entityClass, List list, String[] param) {
		if (node == null) {
			return list;
		}
		Object result;
		if (node.isObject()) {
			result = objectEntity(node, entityClass);
		} else if (node.isArray() && isValueArray(node)) {
			result = positionalEntity(node, entityClass, param);
		} else if (node.isArray()) {
			List items = new ArrayList();
			for (int i = 0; i < node.size(); i++) {
				items.add(getNestList(node.get(i), entityClass, null, param));
			}
			result = items;
		} else {
			result = null;
		}
		if (list != null) {
			list.add(result);
			return list;
		}
		return result;
	}

	/** An array holding only plain values (no arrays or objects) and at least one of them. */
	private static boolean isValueArray(JsonNode node) {
		if (node.size() == 0) {
			return false;
		}
		for (int i = 0; i < node.size(); i++) {
			if (node.get(i).isContainerNode()) {
				return false;
			}
		}
		return true;
	}

	@SuppressWarnings("rawtypes")
	private static Object positionalEntity(JsonNode node, Class entityClass, String[] param) {
		Object entity = newEntity(entityClass);
		if (entity == null || param == null) {
			return entity;
		}
		for (int i = 0; i < node.size() && i < param.length; i++) {
			setValue(entity, entityClass, param[i], node.get(i));
		}
		return entity;
	}

	@SuppressWarnings("rawtypes")
	private static Object objectEntity(JsonNode node, Class entityClass) {
		Object entity = newEntity(entityClass);
		if (entity == null) {
			return null;
		}
		for (Iterator<String> keys = node.getFieldNames(); keys.hasNext();) {
			String key = keys.next();
			setValue(entity, entityClass, key, node.get(key));
		}
		return entity;
	}

	@SuppressWarnings("rawtypes")
	private static Object newEntity(Class entityClass) {
		if (entityClass == null) {
			return null;
		}
		try {
			return entityClass.newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Sets the field through its setter, converted to the field's type. Unknown names are skipped. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void setValue(Object entity, Class entityClass, String name, JsonNode value) {
		if (value == null || value.isNull()) {
			return;
		}
		try {
			Field field = entityClass.getDeclaredField(name);
			Class<?> type = field.getType();
			Object v = convert(value, type);
			if (v == null) {
				return;
			}
			String setter = "set" + name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
			Method m = entityClass.getMethod(setter, type);
			m.invoke(entity, v);
		} catch (NoSuchFieldException e) {
		} catch (NoSuchMethodException e) {
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static Object convert(JsonNode value, Class<?> type) {
		if (type == Integer.class || type == int.class) {
			return value.isNumber() ? Integer.valueOf(value.getIntValue()) : Integer.valueOf(value.asText().trim());
		}
		if (type == Long.class || type == long.class) {
			return value.isNumber() ? Long.valueOf(value.getLongValue()) : Long.valueOf(value.asText().trim());
		}
		if (type == Double.class || type == double.class) {
			return value.isNumber() ? Double.valueOf(value.getDoubleValue()) : Double.valueOf(value.asText().trim());
		}
		if (type == Boolean.class || type == boolean.class) {
			return value.isBoolean() ? Boolean.valueOf(value.getBooleanValue())
					: Boolean.valueOf("1".equals(value.asText()) || "true".equalsIgnoreCase(value.asText()));
		}
		if (type == String.class) {
			return value.asText();
		}
		if (type == Date.class) {
			if (value.isNumber()) {
				return new Date(value.getLongValue());
			}
			Matcher m = DATE.matcher(value.asText());
			return m.matches() ? new Date(Long.parseLong(m.group(1))) : null;
		}
		return null;
	}
}
