/*
 * Turns Jackson trees into Java values. parseJson reads text into a JsonNode, and getNestList
 * sends arrays to lists or maps and objects to parseData. parseData creates the entity and fills
 * it key by key through setters. Each value is converted by typeMatch, which recurses through
 * getNestList for nested objects and arrays and uses the entity's declared field types to choose
 * maps, element classes and Long widening. With no entity class, an object becomes a plain list of
 * its converted values in key order.
 */
package com.renlalia.client;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.DoubleNode;
import org.codehaus.jackson.node.IntNode;
import org.codehaus.jackson.node.LongNode;
import org.codehaus.jackson.node.NullNode;
import org.codehaus.jackson.node.TextNode;

/**
 * json串解析
 *
 */
public class JsonToEntity {

    /**
     * Matches text such as "/Date(1000+0800)/", as written by JsonParseUtil.conventObjectToJson,
     * with any text allowed around it. Group 1 holds the milliseconds.
     */
    public static final String DATE_PATTERN = ".*/Date\\((\\d+)(:?\\s*\\+(\\d+))?\\)?\\s*.*";
    
    /**
     * One factory serves every parse; each call creates and closes its own parser.
     */
    static final MappingJsonFactory	_factory = new MappingJsonFactory();

    /**
     * Prints the trace and returns null for malformed text. The parser is closed in finally
     * whether or not parsing succeeded.
     */
    public static JsonNode parseJson(String json) {        
      JsonParser parser = null;
      try {             
			parser = _factory.createJsonParser(json);
			return parser.readValueAsTree();
      } catch(Exception e) {          
			e.printStackTrace();
			return null;
      } finally {
			if (parser != null) {
			    try {
					parser.close();
			    } catch (IOException e) {
					e.printStackTrace();
			    }
			}
      }
    }
    
    /**
     * With no entity class, keys are dropped and values kept in order, for example {"a":1,"b":"x"}
     * gives [1, "x"]. Otherwise the class needs a no-arg constructor; if creating it fails, object
     * stays null and every setter call below fails silently, so null is returned.
     */
    public static Object parseData(JsonNode node, @SuppressWarnings("rawtypes") Class entityClass) {
    	Object object = null;
    	Iterator<String> allKey = node.getFieldNames();
		if(entityClass == null){
			List<Object> noEntityList = new ArrayList<Object>();
			while (allKey.hasNext()) {
				String key = allKey.next().toString();
				noEntityList.add(typeMatch(node, key, null));
			}
			return noEntityList;
		} else {
			try {
				object = entityClass.newInstance();
			} catch (IllegalAccessException e1) {
				e1.printStackTrace();
			} catch (InstantiationException e1) {
				e1.printStackTrace();
			}
		    // Each key is handled on its own: a missing field, an unmatched setter or a bad number
		    // skips only that key, with nothing printed.
		    while(allKey.hasNext()) {
		    	try {
					Object key = allKey.next();
					Object value = typeMatch(node, key.toString(), entityClass);
					// For example, key "UserName" maps to field userName, and key "URL" maps to
					// field URL.
					Field field = entityClass.getDeclaredField(lowerCaseFirstChar(key.toString()));
					Class<?> valueClass;
					Class<?> type = field.getType();
					if(value == null){
						valueClass = type;
					}else{
						// A value that fits the field's declared type, e.g. an ArrayList for a List
						// field, is set through the setter of that type.
						valueClass = type.isInstance(value) ? type : value.getClass();
						// On a mismatch, Integer and Double fields reparse the value's text, for
						// example a Long 5 becomes Integer 5. Any other mismatch keeps the value's
						// runtime class for the setter lookup.
						if(valueClass != type){
							if(type == Integer.class){
								value = Integer.parseInt(value.toString());
								valueClass = type;
							}else if(type == Double.class){
								value = Double.parseDouble(value.toString());
								valueClass = type;
							}
						}
					}
					
					@SuppressWarnings("unchecked")
					Method method = entityClass.getMethod(getMethodName(key.toString()), valueClass);
					method.invoke(object, value);
				} catch (Exception e) {
				} 
		    }
			return object;
		}
    }

	/**
	 * For example, "name" gives "setName".
	 */
	private static String getMethodName(String key) {
		StringBuffer buff = new StringBuffer();
		buff.append("set");
		buff.append(key.substring(0, 1).toUpperCase(Locale.US));
		buff.append(key.substring(1));
		return buff.toString();
	}

	// 第二个字符为大写时保留原样，否则首字母转小写
	private static String lowerCaseFirstChar(String key) {
		// For example, "Name" gives "name" and "a" gives "a".
		if(key.length() <= 1 || 'A' > key.charAt(1) || 'Z' < key.charAt(1)){
			StringBuffer buff = new StringBuffer();
			buff.append(key.substring(0, 1).toLowerCase(Locale.US));
			buff.append(key.substring(1));
			key = buff.toString();
		}
		return key;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object typeMatch(JsonNode node, String key, Class entityClass) throws SecurityException {
		// The child node is rendered back to text and parsed again to test whether it is an object
		// or an array.
		Object o = node.get(key);
		try {
			if(o instanceof NullNode){
				o = null;
			}else{
				JsonNode tmpNode = parseJson(o.toString());
				if(tmpNode.isObject()) {
					if(entityClass == null){
						o = getNestList(tmpNode, null, null);
					}else{	
						// The field's declared type decides the result: Map or HashMap gets the
						// raw child JsonNodes keyed by name, and any other type is built as that
						// class.
						Class<?> cls_object = entityClass.getDeclaredField(lowerCaseFirstChar(key)).getType();
						if(cls_object == Map.class || cls_object == HashMap.class){
							Map map = new HashMap();
						    Iterator<String> subKey = tmpNode.getFieldNames();
						    while(subKey.hasNext()){
						    	Object sKey = subKey.next();
						    	map.put(sKey, tmpNode.get(sKey.toString()));
						    }
						    o = map;
						}else{
						    o = getNestList(tmpNode, cls_object, null);
						}
					}
				} else {
					tmpNode = parseJson(o.toString());
					if(tmpNode.isArray()) {
						if(entityClass == null){
							o = getNestList(tmpNode, null, null);
						}else{
							Field field = entityClass.getDeclaredField(lowerCaseFirstChar(key)); 
							Class<?> cls_list = field.getType();
							if(cls_list == Map.class || cls_list == HashMap.class){
								// Each array element must be an object whose first two values
								// become a key and a value; see getMap.
								o = getMap(tmpNode, field);
							}else{
								// 取最内层的泛型参数作为元素类型
								Type genType;
								// The loop has an empty body: it follows the first type argument
								// until that argument is no longer parameterized, so
								// List<List<Item>> gives Item.
								for(genType = field.getGenericType(); genType instanceof ParameterizedType; genType = ((ParameterizedType)genType).getActualTypeArguments()[0]);
								// This returns directly and skips the Long widening and the final
								// return below.
								return getNestList(tmpNode, genType != null ? (Class<?>)genType : null, null);
							}
						}
					} else if(o instanceof IntNode) {
						// JSON ints come out as Integer and are widened for Long fields, for
						// example 7 becomes 7L.
						o = ((IntNode)o).getIntValue();
						if(entityClass != null){
							Class<?> cls_int = entityClass.getDeclaredField(lowerCaseFirstChar(key)).getType();
							if(cls_int == Long.class){
								o = ((Integer)o).longValue();
							}
						}
					} else if(o instanceof TextNode) {
						o = ((TextNode)o).getTextValue();
						// Only text starting with "/" or a backslash is tried as a date.
						// "/Date(1000+0800)/" becomes new Date(1000), the offset is ignored, and
						// any other text stays a String.
						if (o.toString().trim().startsWith("\\") || o.toString().trim().startsWith("/")) {
			                Pattern p = Pattern.compile(DATE_PATTERN);
			                Matcher m = p.matcher(o.toString());
			                if (m.matches()) {
			                    long millis = Long.parseLong(m.group(1));
			                    o = new Date(millis);
			                }
			            }
					} else if(o instanceof BooleanNode) {
						o = ((BooleanNode)o).getBooleanValue();
					} else if(o instanceof LongNode) {
						o = ((LongNode)o).getLongValue();
					} else if(o instanceof DoubleNode) {
						o = ((DoubleNode)o).getDoubleValue();
					}
				}
			}
		} catch (NumberFormatException e) {
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
			o = null;
		}
		return o;
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object getMap(JsonNode node, Field field) {
		// Each element is turned into a value list; its first value becomes the key and its second
		// the value, so [{"k":"a","v":1}] gives {a=1}. Further values are ignored, and a repeated
		// key keeps the later value.
		Map map = new HashMap();
		for (int j = 0; j < node.size(); j++) {
		    List pair = (List)parseData(node.get(j), null);
		    map.put(pair.get(0), pair.get(1));
		}
		return map;
	}
	
    @SuppressWarnings({ "unchecked", "rawtypes" })
	public static Object getNestList(JsonNode node, Class entityClass, List list) {
	    Object o = null;
	    // For an object, the entity is returned when no list is given; otherwise it is appended
	    // and the list is returned.
	    if(!node.isArray()) {
			if(list == null){
				o = parseData(node, entityClass);
			}else{
				list.add(parseData(node, entityClass));
			}
	    }else if(entityClass == Map.class || entityClass == HashMap.class){
	    	o = getMap(node, null);
	    }else {
	    	if(list == null){
	    		list = new ArrayList();
	    	}
			for(int j = 0; j < node.size(); j++) {
				// Elements that are themselves arrays get a fresh inner list, so nesting in the
				// JSON is kept as nested lists.
				list.add(getNestList(node.get(j), entityClass, node.get(j).isArray() ? new ArrayList() : null));
			}
	    }
	    
	    // A supplied or newly created list is always returned in preference to o.
	    return list != null ? list : o;
    }
    
}
