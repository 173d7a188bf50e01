/*
 * Static helpers that write to the Android error log, either as a plain message or as a parameter
 * map turned into JSON text by the aym converter, so request parameters can be read in logcat.
 */
package so.shanku.lidemall.util;

import android.util.Log;

import aym.util.json.JsonMapOrListJsonMap2JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class MyLog {
	private String flagMessage = null;
	private String messageContent = null;
	private Map<String, Object> params = new HashMap<String, Object>();
	
	/**
	 * 打印报错异常信息
	 */
	public static void logMessage(String flagMessage,String messageContent){
		// Logs at error level, so these lines still show when lower levels are filtered out.
		Log.e(flagMessage, messageContent);
	}
	
	public static void logParamsMessage(String flagMessage,Map<String,Object> params){
		// 利用获取参数转化为json字符串，以便查看
		JsonMapOrListJsonMap2JsonUtil jsonMapOrListJsonMap2JsonUtil = new JsonMapOrListJsonMap2JsonUtil();
		String paramStr = jsonMapOrListJsonMap2JsonUtil.map2Json(params);
		Log.e(flagMessage, paramStr);
	}
	
	/**
	 * Does the same as logParamsMessage, but for callers holding a HashMap.
	 */
	public static void logParamsHashMapMessage(String flagMessage,HashMap<String,Object> params){
		// 利用获取参数转化为json字符串，以便查看
		JsonMapOrListJsonMap2JsonUtil jsonMapOrListJsonMap2JsonUtil = new JsonMapOrListJsonMap2JsonUtil();
		String paramStr = jsonMapOrListJsonMap2JsonUtil.map2Json(params);
		Log.e(flagMessage, paramStr);
	}

}
