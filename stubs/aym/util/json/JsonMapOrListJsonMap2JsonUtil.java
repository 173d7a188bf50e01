/*
 * Stand-in for the outside library aym.util.json (JsonMapOrListJsonMap2JsonUtil): written from this
 * app's callers. Writes a map or a list of maps as JSON text with org.json; nested maps and lists are
 * written as JSON objects and arrays.
 */
package aym.util.json;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonMapOrListJsonMap2JsonUtil<K, V> {

	/** map转JSON对象文本，null为"{}" */
	public String map2Json(Map<K, V> data) {
		return data == null ? "{}" : toJsonText(data);
	}

	/** 列表转JSON数组文本，null为"[]" */
	public String listJsonMap2Json(List<? extends Map<K, V>> data) {
		return data == null ? "[]" : toJsonText(data);
	}

	static String toJsonText(Object mapOrList) {
		return toJson(mapOrList).toString();
	}

	private static Object toJson(Object value) {
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
				try {
					object.put(String.valueOf(e.getKey()), toJson(e.getValue()));
				} catch (JSONException ex) {
					// put只对NaN和无穷大的数抛出；这样的值不写
				}
			}
			return object;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) value) {
				array.put(toJson(item));
			}
			return array;
		}
		if (value == null) {
			return JSONObject.NULL;
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof String) {
			return value;
		}
		return String.valueOf(value);
	}
}
