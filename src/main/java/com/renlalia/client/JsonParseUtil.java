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
		JsonNode arrayEntity = JsonToEntity.parseJson(jsonData);
		// Returns null when the text is not valid JSON. See JsonToEntity.getNestList for the
		// result's shape.
		return arrayEntity != null ? JsonToEntity.getNestList(arrayEntity, entityClass, null) : null;
	}
	
	public static Object pares(String jsonData, @SuppressWarnings("rawtypes") Class entityClass, String[] param) {
		Object obj = JsonToSimpleEntity.getNestList(JsonToSimpleEntity.parseJson(jsonData), entityClass, null, param);
		return obj;
	}
	
	public static ServerInfo parseServerInfo(String jsonData) {
		ServerInfo s = new ServerInfo();
		JsonNode json = JsonToEntity.parseJson(jsonData);
		// Every key read here must be present. A missing key makes get return null and the call
		// throws.
		s.setName(json.get("name").getTextValue());
		s.setSvrId(json.get("sid").getIntValue());
		s.setIp(json.get("ip").getTextValue());
		s.setPort(json.get("port").getIntValue());
		s.setMapId(json.get("mapId").getIntValue());
		return s;
	}
	
	public static void setUserInfo(String jsonData, User u) {
		JsonNode arrayEntity = JsonToEntity.parseJson(jsonData);
		u.setUserID(arrayEntity.get("userID").getIntValue());
		u.setCaptialID(arrayEntity.get("captialID").getIntValue());
		u.setTrideID(arrayEntity.get("trideID").getIntValue());
		u.setCurrentCity(arrayEntity.get("currentCity").getIntValue());
		u.setDescribe(arrayEntity.get("describe").getTextValue());
		u.setGender(arrayEntity.get("gender").getIntValue());
		u.setAllyID(arrayEntity.get("allyID").getIntValue());
		u.setAllyName(arrayEntity.get("allyName").getTextValue());
		u.setCulturePoints(arrayEntity.get("culturePoints").getIntValue());
		u.setRank(arrayEntity.get("rank").getIntValue());
		u.setUsername(arrayEntity.get("username").getTextValue());
		u.setPopulation(arrayEntity.get("population").getIntValue());
		u.setStatus(arrayEntity.get("status").getIntValue());
		
		// email and logNums are optional and leave the User unchanged when absent. bind and
		// extBuilding default to 0.
		JsonNode e = arrayEntity.get("email");
		if (e != null) {
			u.setEmail(e.getTextValue());
		}
		
		JsonNode j = arrayEntity.get("logNums");
		if (j != null) {
			u.setLogNum(j.getIntValue());
		}
		
		JsonNode b = arrayEntity.get("bind");
		if (b != null) {
			u.setBind(b.getIntValue());
		} else {
			u.setBind(0);
		}
		JsonNode eb = arrayEntity.get("extBuilding");
		if (eb != null) {
			u.setExtBuilding(eb.getIntValue());
		} else {
			u.setExtBuilding(0);
		}
		u.setMilitaryRank(arrayEntity.get("militaryRank").getIntValue());
		u.setRankName(arrayEntity.get("rankName").getTextValue());
		u.setAmount(arrayEntity.get("amount").getIntValue());
		u.setVip(arrayEntity.get("vip").getIntValue());
		// The login time is taken only while it is still 0, so later refreshes keep the first
		// value.
		if (MConsCalculate.getTimeLogin() == 0) {
			MConsCalculate.setTimeLogin(Utils.getParseTime(arrayEntity.get("loginTime").getTextValue()));
		}
	}
	
	public static String toJSON(Object obj) {
		JavaInfoToJson converter = new JavaInfoToJson();
		// The output has unquoted names and strings. conventObjectToJson produces standard JSON
		// instead.
		return converter.javaBeanToJsonStr(obj);
		
	}
	
	public static String conventObjectToJson(Object obj){
		String result = "";
		ObjectMapper mapper = new ObjectMapper();
		// A date is written as "/Date(millis+0800)/", e.g. 1000 ms gives "/Date(1000+0800)/". The
		// +0800 is fixed text. JsonToEntity.DATE_PATTERN reads the millis back.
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
		mapper.getSerializationConfig().setDateFormat(df);
		try {
			result = mapper.writeValueAsString(obj);
		} catch (JsonGenerationException e) {
			e.printStackTrace();
		} catch (JsonMappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Returns an empty string, not null, when serialization fails.
		return result;
	}
}
