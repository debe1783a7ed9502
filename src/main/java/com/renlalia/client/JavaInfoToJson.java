package com.renlalia.client;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 本类将实现一个java对象到json对象的转换(只能对java对象包含继承的进行转换)
 */
public class JavaInfoToJson {

	/**
	 * Marks a nested call. While false, baseJavaBeanToJsonStr throws away the buffer it was given
	 * and starts a new one. It is set true before each nested call and reset to false at the end
	 * of every call, so calls on one instance must not overlap.
	 */
	private boolean nested = false;

	// 返回一个json字符串
	public String javaBeanToJsonStr(Object obj) {
		StringBuffer buffer = new StringBuffer();
		return baseJavaBeanToJsonStr(obj, buffer);
	}

	/**
	 * Writes the direct superclass's fields first, then the object's own declared fields, as
	 * name:value pairs with no quotes. Each value comes from a get-method on the class that
	 * declares the field. obj must not be null.
	 */
	public String baseJavaBeanToJsonStr(Object obj, StringBuffer jsonStr) {

		// At top level the caller's buffer is ignored, so anything already in it never reaches the
		// result.
		if (!nested) {
			jsonStr = new StringBuffer();
		}

		jsonStr.append("{");

		// Only one level of superclass is read. Fields of deeper ancestors never appear.
		Field[] superClassFields = obj.getClass().getSuperclass().getDeclaredFields();
		Field[] sonClassFields = obj.getClass().getDeclaredFields();
		int length_superClassFields = superClassFields.length;
		int length_sonClassFields = sonClassFields.length;
		int totalFieldsLength = length_superClassFields + length_sonClassFields;
		Field[] newFieldsArray = new Field[totalFieldsLength];
		int i = 0;
		// Index of the last field written, -1 while none is.
		int lastWritten = -1;

		for (i = 0; i < superClassFields.length; i++) {
			newFieldsArray[i] = superClassFields[i];

		}
		for (i = 0; i < length_sonClassFields; i++) {
			newFieldsArray[length_superClassFields + i] = sonClassFields[i];
		}

		for (i = 0; i < totalFieldsLength; i++) {

			String tempField = newFieldsArray[i].toString();

			// Field.toString gives modifiers, type and qualified name, e.g. "private static final
			// long com.renlalia.client.X.f". The text before the first dot is "private static final
			// long com", so this skips every private static final long field of a class whose
			// package starts with "com".
			if (tempField.substring(0, tempField.indexOf("."))
					.equals("private static final long com")) {
				continue;
			}

			String propertyName = newFieldsArray[i].getName();

			// Builds the getter name, e.g. "level" becomes "getLevel". If no such method exists,
			// the exception is printed and the field is left out.
			String methodName = "get"
					+ propertyName.substring(0, 1).toUpperCase()
					+ propertyName.substring(1);

			try {

				Method method = null;

				// getDeclaredMethod only finds methods declared on that exact class, so a getter
				// inherited from further up is not found.
				if (i < length_superClassFields) {
					method = obj.getClass().getSuperclass()
							.getDeclaredMethod(methodName);
				} else {
					method = obj.getClass().getDeclaredMethod(methodName);
				}

				Object value = method.invoke(obj);
				jsonStr.append(propertyName + ":");
				lastWritten = i;

				String javaType = newFieldsArray[i].getType().getName();

				// The test uses the field's declared type name, not the runtime value. A field
				// declared ArrayList or TreeSet falls through to the nested-bean branch. A null
				// nested value is written as the text null.
				if (value == null && isJavaType(javaType) == false) {
					jsonStr.append(value);
				} else if (isJavaSet(javaType)) {
					nested = true;
					jsonStr.append(javaSetToJsonArray((Set) value));
				} else if (isJavaList(javaType)) {
					nested = true;
					jsonStr.append(javaListToJsonArray((List) value));
				} else if (isJavaType(javaType) == false) {
					nested = true;
					// Appends into the same buffer because nested is true; the return value is
					// not needed.
					baseJavaBeanToJsonStr(value, jsonStr);
				} else {
					// Whether a comma follows depends on the field's position in the combined
					// array, skipped fields included; the comma of a field that only skipped
					// fields follow is dropped at the end.
					if (i != totalFieldsLength - 1) {
						if (value != null) {
							jsonStr.append(value.toString() + ",");
						} else {
							// A null value is written as the text null.
							jsonStr.append(value + ",");
						}
					} else {
						if (value != null) {
							jsonStr.append(value.toString());
						} else {
							jsonStr.append(value);
						}
					}
				}
				// A nested value is followed by a comma the same way.
				if (isJavaType(javaType) == false && i != totalFieldsLength - 1) {
					jsonStr.append(",");
				}

			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		if (lastWritten != -1 && lastWritten != totalFieldsLength - 1) {
			jsonStr.deleteCharAt(jsonStr.length() - 1);
		}
		jsonStr.append("}");
		// Reset so the next top-level call starts from a fresh buffer.
		nested = false;
		return jsonStr.toString();
	}

	/*
	 * list到json字符串的转换
	 */
	public String javaListToJsonArray(List list) {
		// tempStr starts empty, so each element's text holds only that element whether or not a
		// new buffer is made. Elements are always reflected as beans, and an empty list gives
		// "[]".
		StringBuffer jsonArrayStr = new StringBuffer();
		StringBuffer tempStr = new StringBuffer();
		int length = list.size();
		jsonArrayStr.append("[");

		for (int i = 0; i < length; i++) {
			if (i != length - 1) {

				jsonArrayStr.append(baseJavaBeanToJsonStr(list.get(i), tempStr)
						+ ",");
			} else
				jsonArrayStr.append(baseJavaBeanToJsonStr(list.get(i), tempStr));

		}
		jsonArrayStr.append("]");

		return jsonArrayStr.toString();
	}

	/**
	 * total comes from the caller and need not equal list.size(). For example, total 57 with 10
	 * rows gives "{results :57,rows :[...]}".
	 */
	public String javaListToJsonArray_Ext(int total, List list) {
		StringBuffer jsonArrayStr = new StringBuffer();
		StringBuffer tempStr = new StringBuffer();
		int length = list.size();
		
		jsonArrayStr.append("{results :"+total+",");		
		jsonArrayStr.append("rows :");
		
		jsonArrayStr.append("[");

		for (int i = 0; i < length; i++) {
			if (i != length - 1) {

				jsonArrayStr.append(baseJavaBeanToJsonStr(list.get(i), tempStr)
						+ ",");
			} else
				jsonArrayStr.append(baseJavaBeanToJsonStr(list.get(i), tempStr));

		}
		
		
		jsonArrayStr.append("]}");
		

		return jsonArrayStr.toString();
	}
	
	
	public String javaListToJsonArray_Ext(List list) {
		StringBuffer jsonArrayStr = new StringBuffer();
		StringBuffer tempStr = new StringBuffer();
		int length = list.size();
		
		// Here results is the number of rows given.
		jsonArrayStr.append("{results :"+length+",");		
		jsonArrayStr.append("rows :");
		
		jsonArrayStr.append("[");

		for (int i = 0; i < length; i++) {
			if (i != length - 1) {

				jsonArrayStr.append(baseJavaBeanToJsonStr(list.get(i), tempStr)
						+ ",");
			} else
				jsonArrayStr.append(baseJavaBeanToJsonStr(list.get(i), tempStr));

		}
		
		
		jsonArrayStr.append("]}");
		

		return jsonArrayStr.toString();
	}
	

	/*
	 * set到json字符串的转换
	 */
	public String javaSetToJsonArray(Set set) {

		// Elements come out in the set's iteration order. The size is read once and the iterator
		// is advanced exactly that many times.
		StringBuffer jsonArrayStr = new StringBuffer();
		StringBuffer tempStr = new StringBuffer();
		int length = set.size();
		jsonArrayStr.append("[");

		Iterator it = set.iterator();

		for (int i = 0; i < length; i++) {
			if (i != length - 1) {
				jsonArrayStr.append(baseJavaBeanToJsonStr(it.next(), tempStr)
						+ ",");

			} else {
				jsonArrayStr.append(baseJavaBeanToJsonStr(it.next(), tempStr));

			}

		}
		jsonArrayStr.append("]");

		return jsonArrayStr.toString();

	}

	/*
	 * javabean到json字符串的转换
	 */

	public String javaBeanToJsonArray(Object obj) {

		StringBuffer jsonArrayStr = new StringBuffer();

		jsonArrayStr.append("[");

		// nested is false at top level, so the buffer passed here is replaced. The result is
		// "[" + object text + "]".
		jsonArrayStr.append(baseJavaBeanToJsonStr(obj, jsonArrayStr));

		jsonArrayStr.append("]");

		return jsonArrayStr.toString();
	}

	/*
	 * 判定该类型是否为可直接输出的系统类型；不是的话按嵌套对象递归处理
	 * 
	 * obj:需要判定的类型名
	 * 
	 * return:判定结果（是true，否false）
	 */

	private boolean isJavaType(String typeName) {

		// Names are as given by Class.getName. A type not listed here goes to the nested-bean
		// branch.
		return typeName.equals("java.lang.String") || typeName.equals("double")
				|| typeName.equals("int") || typeName.equals("float")
				|| typeName.equals("long") || typeName.equals("short")
				|| typeName.equals("boolean") || typeName.equals("char")
				|| typeName.equals("byte")
				|| typeName.equals("java.lang.Integer")
				|| typeName.equals("java.lang.Boolean")
				|| typeName.equals("java.lang.Short")
				|| typeName.equals("java.lang.Long")
				|| typeName.equals("java.lang.Float")
				|| typeName.equals("java.lang.Double")
				|| typeName.equals("java.math.BigDecimal")
				|| typeName.equals("java.util.Date")
				|| typeName.equals("java.lang.Byte")
				|| typeName.equals("java.sql.Timestamp");
	}

	/*
	 * 判定是否为set
	 */
	private boolean isJavaSet(String typeName) {

		// Declared types such as LinkedHashSet do not match.
		return typeName.equals("java.util.HashSet") || typeName.equals("java.util.Set");
	}

	/*
	 * 判定是否为list
	 */
	private boolean isJavaList(String typeName) {

		return typeName.equals("java.util.List");
	}

	// JSON对象转化Java对象

	public Object baseJsonToJavaBean(String jsonStr, Class clzz) {

		// Expects a flat "{name:value,...}" string. The first and last characters are dropped
		// without checking them. Every value is converted from its text to the setter's parameter
		// type, e.g. "12" to an int, and any failure makes the method return null.
		Object o = null;

		try {
			o = clzz.newInstance();
			String newStr = jsonStr.substring(1, jsonStr.length() - 1);
			// With no comma the whole body is read as one pair. "{}" gives an empty body, which
			// fails at tempArray[1] and returns null.
			if (newStr.indexOf(",") != -1) {
				String[] field_value = newStr.split(",");
				int arrays_length = field_value.length;
				for (int i = 0; i < arrays_length; i++) {
					// "a:b:c" yields the value "b". A pair with no colon throws and the result is
					// null.
					String[] tempArray = field_value[i].split(":");
					String fieldName = tempArray[0];
					String value = tempArray[1];
					Method m = getSetter(fieldName, o);
					m.invoke(o, new ObjectMapper().convertValue(value, m.getParameterTypes()[0]));
				}
			} else {
				String[] tempArray = newStr.split(":");
				String fieldName = tempArray[0];
				String value = tempArray[1];
				Method m = getSetter(fieldName, o);
				m.invoke(o, new ObjectMapper().convertValue(value, m.getParameterTypes()[0]));
			}

		} catch (Exception e) {
			e.printStackTrace();
			o = null;
		}

		return o;

	}

	private Method getSetter(String name, Object obj) {
		Method setter = null;
		try {
			// Returns null when the setter or field type cannot be resolved.
			String methodName = "set" + name.substring(0, 1).toUpperCase()
					+ name.substring(1);
			boolean inSuperclass = isSuperclassField(name, obj);
			Class clzz = getFieldType(name, obj);
			// When both classes declare the name, the superclass setter is used.
			if (inSuperclass == true) {
				setter = obj.getClass().getSuperclass()
						.getDeclaredMethod(methodName, clzz);
			} else {
				setter = obj.getClass().getDeclaredMethod(methodName,
						clzz);
			}

		} catch (Exception e) {
			e.printStackTrace();
			setter = null;
		}

		return setter;
	}

	private boolean isSuperclassField(String fieldName, Object obj) {

		boolean flag = false;

		Field[] superClassFields = obj.getClass().getSuperclass().getDeclaredFields();
		int length_superClassFields = superClassFields.length;

		for (int i = 0; i < length_superClassFields; i++) {

			if (fieldName.equals(superClassFields[i].getName())) {
				// True only when the direct superclass itself declares a field with this name.
				flag = true;
				break;
			}

		}
		return flag;

	}

	private Class getFieldType(String fieldName, Object obj) {

		Class returnClass = null;
		try {
			String classTypeName = null;
			Field[] superClassFields = obj.getClass().getSuperclass().getDeclaredFields();
			Field[] sonClassFields = obj.getClass().getDeclaredFields();
			int length_superClassFields = superClassFields.length;
			int length_sonClassFields = sonClassFields.length;
			int totalFieldsLength = length_superClassFields + length_sonClassFields;
			Field[] newFieldsArray = new Field[totalFieldsLength];
			int i = 0;
			
			for (i = 0; i < superClassFields.length; i++) {
				newFieldsArray[i] = superClassFields[i];

			}
			for (i = 0; i < length_sonClassFields; i++) {
				newFieldsArray[length_superClassFields + i] = sonClassFields[i];
			}
			
			for (i = 0; i < totalFieldsLength; i++) {
				Field field = newFieldsArray[i];
				if (field.getName().equals(fieldName)) {
					classTypeName = field.getType().getName();
					break;
				}
			}

			// If no field matches, classTypeName stays null, getFieldClass throws, and null is
			// returned.
			returnClass = getFieldClass(classTypeName);
		} catch (Exception e) {
			e.printStackTrace();
			returnClass = null;
		}
		return returnClass;
	}

	private Class getFieldClass(String classTypeName) {
		if (classTypeName.equals("java.lang.String")) {
			return String.class;
		} else if (classTypeName.equals("int")) {
			return int.class;
		} else if (classTypeName.equals("java.lang.Integer")) {
			return Integer.class;
		} else if (classTypeName.equals("float")) {
			return float.class;
		} else if (classTypeName.equals("java.lang.Float")) {
			return Float.class;
		} else if (classTypeName.equals("double")) {
			return double.class;
		} else if (classTypeName.equals("java.lang.Double")) {
			return Double.class;
		} else if (classTypeName.equals("short")) {
			return short.class;
		} else if (classTypeName.equals("java.lang.Short")) {
			return Short.class;
		} else if (classTypeName.equals("long")) {
			return long.class;
		} else if (classTypeName.equals("java.lang.Long")) {
			return Long.class;
		} else if (classTypeName.equals("byte")) {
			return byte.class;
		} else if (classTypeName.equals("java.lang.Byte")) {
			return Byte.class;
		} else
			return String.class;
	}

}
