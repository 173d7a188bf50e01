/*
 * Stand-in for the outside library aym.util.json (JsonParseHelper): written from this app's callers.
 * Parses the server's JSON text with org.json into JsonMap and List<JsonMap>. Text that does not parse
 * gives an empty map or list, and getAttribute gives "".
 */
package aym.util.json;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParseHelper {

	/** 解析一个JSON对象 */
	public static JsonMap<String, Object> getJsonMap(String json) {
		try {
			return toJsonMap(new JSONObject(json.trim()));
		} catch (JSONException | RuntimeException e) {
			return new JsonMap<String, Object>();
		}
	}

	/** 解析一个JSON数组（json.toString()的文本），只取其中的对象 */
	public static List<JsonMap<String, Object>> getList_JsonMap(Object json) {
		ArrayList<JsonMap<String, Object>> list = new ArrayList<JsonMap<String, Object>>();
		try {
			JSONArray array = new JSONArray(json.toString().trim());
			for (int i = 0; i < array.length(); i++) {
				Object item = array.get(i);
				if (item instanceof JSONObject) {
					list.add(toJsonMap((JSONObject) item));
				}
			}
		} catch (JSONException | RuntimeException e) {
			list.clear();
		}
		return list;
	}

	/** JSON对象中key对应的数组 */
	public static List<JsonMap<String, Object>> getJsonMap_List_JsonMap(String json, String key) {
		return getJsonMap(json).getList_JsonMap(key);
	}

	/** JSON对象中key对应的对象 */
	public static JsonMap<String, Object> getJsonMap_JsonMap(String json, String key) {
		return getJsonMap(json).getJsonMap(key);
	}

	/** 按keys逐层取值，返回其文本（对象和数组为JSON文本）；没有时返回"" */
	public static String getAttribute(String json, String... keys) {
		JsonMap<String, Object> map = getJsonMap(json);
		for (int i = 0; i < keys.length - 1; i++) {
			map = map.getJsonMap(keys[i]);
		}
		return keys.length == 0 ? "" : map.getStringNoNull(keys[keys.length - 1]);
	}

	private static JsonMap<String, Object> toJsonMap(JSONObject object) throws JSONException {
		JsonMap<String, Object> map = new JsonMap<String, Object>();
		for (Iterator<String> it = object.keys(); it.hasNext();) {
			String key = it.next();
			map.put(key, toValue(object.get(key)));
		}
		return map;
	}

	private static Object toValue(Object value) throws JSONException {
		if (value instanceof JSONObject) {
			return toJsonMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toValue(array.get(i)));
			}
			return list;
		}
		if (value == JSONObject.NULL) {
			return null;
		}
		return value;
	}
}
