/*
 * Reads and writes JSON for the client. The parse methods hand text to JsonToEntity or
 * JsonToSimpleEntity, which build entities or lists from it. parseServerInfo and setUserInfo copy
 * named keys from a parsed tree into a ServerInfo or User. toJSON uses the reflective
 * JavaInfoToJson writer, while conventObjectToJson uses a Jackson ObjectMapper with a custom date
 * format. The only state touched outside the arguments is the MConsCalculate login time, which is
 * set only while it is 0.
 */
package com.renlalia.client;

import com.renlalia.v2.Utils;

import java.io.IOException;
import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

public class JsonParseUtil {
	
	public static Object parse(String jsonData, @SuppressWarnings("rawtypes") Class entityClass) {
		JsonNode node = JsonToEntity.parseJson(jsonData);
		// parseJson returns null for malformed text, so this returns null then. Passing no list
		// means a top-level object gives a single entity and a top-level array gives a new list.
		return node != null ? JsonToEntity.getNestList(node, entityClass, null) : null;
	}
	
	public static Object parseCompact(String jsonData, @SuppressWarnings("rawtypes") Class entityClass, String[] param) {
		// The parsed tree goes on unchecked, so malformed text reaches JsonToSimpleEntity as null.
		return JsonToSimpleEntity.getNestList(JsonToSimpleEntity.parseJson(jsonData), entityClass, null, param);
	}
	
	public static ServerInfo parseServerInfo(String jsonData) {
		ServerInfo s = new ServerInfo();
		JsonNode json = JsonToEntity.parseJson(jsonData);
		// Jackson's JsonNode.get returns null for a missing key, so every key read without a check
		// here is required and its absence throws a NullPointerException.
		s.setName(json.get("name").getTextValue());
		s.setSvrId(json.get("sid").getIntValue());
		s.setIp(json.get("ip").getTextValue());
		s.setPort(json.get("port").getIntValue());
		s.setMapId(json.get("mapId").getIntValue());
		return s;
	}
	
	public static void setUserInfo(String jsonData, User u) {
		JsonNode userNode = JsonToEntity.parseJson(jsonData);
		u.setUserID(userNode.get("userID").getIntValue());
		u.setCaptialID(userNode.get("captialID").getIntValue());
		u.setTrideID(userNode.get("trideID").getIntValue());
		u.setCurrentCity(userNode.get("currentCity").getIntValue());
		u.setDescribe(userNode.get("describe").getTextValue());
		u.setGender(userNode.get("gender").getIntValue());
		u.setAllyID(userNode.get("allyID").getIntValue());
		u.setAllyName(userNode.get("allyName").getTextValue());
		u.setCulturePoints(userNode.get("culturePoints").getIntValue());
		u.setRank(userNode.get("rank").getIntValue());
		u.setUsername(userNode.get("username").getTextValue());
		u.setPopulation(userNode.get("population").getIntValue());
		u.setStatus(userNode.get("status").getIntValue());
		
		// email and logNums are optional: when absent, the User keeps its previous values.
		JsonNode emailNode = userNode.get("email");
		if (emailNode != null) {
			u.setEmail(emailNode.getTextValue());
		}
		
		JsonNode logNumsNode = userNode.get("logNums");
		if (logNumsNode != null) {
			u.setLogNum(logNumsNode.getIntValue());
		}
		
		// bind and extBuilding are optional too, but when absent they are reset to 0 rather than
		// kept.
		JsonNode bindNode = userNode.get("bind");
		if (bindNode != null) {
			u.setBind(bindNode.getIntValue());
		} else {
			u.setBind(0);
		}
		JsonNode extBuildingNode = userNode.get("extBuilding");
		if (extBuildingNode != null) {
			u.setExtBuilding(extBuildingNode.getIntValue());
		} else {
			u.setExtBuilding(0);
		}
		u.setMilitaryRank(userNode.get("militaryRank").getIntValue());
		u.setRankName(userNode.get("rankName").getTextValue());
		u.setAmount(userNode.get("amount").getIntValue());
		u.setVip(userNode.get("vip").getIntValue());
		// Login time is recorded only while MConsCalculate still holds 0, so later calls keep the
		// first value.
		if (MConsCalculate.getTimeLogin() == 0) {
			MConsCalculate.setTimeLogin(Utils.getParseTime(userNode.get("loginTime").getTextValue()));
		}
	}
	
	public static String toJSON(Object obj) {
		JavaInfoToJson converter = new JavaInfoToJson();
		return converter.javaBeanToJsonStr(obj);
		
	}
	
	public static String conventObjectToJson(Object obj){
		String result = "";
		ObjectMapper mapper = new ObjectMapper();
		// Every Date is written as "/Date(" + epoch millis + "+0800)/", for example millis 1000
		// gives /Date(1000+0800)/. The offset is fixed text, not derived from the date.
		// JsonToEntity.DATE_PATTERN reads this form back.
		DateFormat df = new SimpleDateFormat(){
			@Override
			public StringBuffer format(Date date, StringBuffer toAppendTo,
					FieldPosition fieldPosition)
			{
				toAppendTo.append("/Date(");
				toAppendTo.append(""+date.getTime());
				toAppendTo.append("+0800");
				toAppendTo.append(")");
				toAppendTo.append('/');
				return toAppendTo;
			}
		};
		// A new mapper is built on each call, so this format affects only this conversion.
		mapper.getSerializationConfig().setDateFormat(df);
		// On any Jackson failure the trace is printed and the empty string is returned.
		try {
			result = mapper.writeValueAsString(obj);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}
}
