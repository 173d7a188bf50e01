/*
 * Stand-in for the outside library aym.util.json (JsonMap): written from this app's callers.
 * A HashMap with the typed getters the app calls. Values come from JsonParseHelper: nested JSON
 * objects are JsonMaps, arrays are ArrayLists (of JsonMaps for arrays of objects), JSON null is null.
 */
package aym.util.json;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JsonMap<K, V> extends HashMap<K, V> {
	private static final long serialVersionUID = 1L;

	/** 值的文本；没有或为JSON null时返回null；嵌套对象和数组返回其JSON文本 */
	public String getString(K key) {
		Object v = get(key);
		if (v == null) {
			return null;
		}
		if (v instanceof Map || v instanceof List) {
			return JsonMapOrListJsonMap2JsonUtil.toJsonText(v);
		}
		return String.valueOf(v);
	}

	/** 同getString，没有值时返回"" */
	public String getStringNoNull(K key) {
		String s = getString(key);
		return s == null ? "" : s;
	}

	/** 没有值或为""时返回defaultValue */
	public String getStringNoNull(K key, String defaultValue) {
		String s = getString(key);
		return s == null || s.length() == 0 ? defaultValue : s;
	}

	public int getInt(K key) {
		return getInt(key, 0);
	}

	/** 没有值或不是数字时返回defaultValue */
	public int getInt(K key, int defaultValue) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).intValue();
		}
		try {
			return (int) Double.parseDouble(String.valueOf(v).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public double getDouble(K key) {
		return getDouble(key, 0);
	}

	/** 没有值或不是数字时返回defaultValue */
	public double getDouble(K key, double defaultValue) {
		Object v = get(key);
		if (v instanceof Number) {
			return ((Number) v).doubleValue();
		}
		try {
			return Double.parseDouble(String.valueOf(v).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public boolean getBoolean(K key) {
		return getBoolean(key, false);
	}

	/** Boolean值或"true"/"false"文本（不分大小写）；其他情况返回defaultValue */
	public boolean getBoolean(K key, boolean defaultValue) {
		Object v = get(key);
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v != null) {
			String s = String.valueOf(v).trim();
			if ("true".equalsIgnoreCase(s)) {
				return true;
			}
			if ("false".equalsIgnoreCase(s)) {
				return false;
			}
		}
		return defaultValue;
	}

	/** 嵌套对象；值是JSON文本时解析它；没有时返回空的JsonMap */
	@SuppressWarnings("unchecked")
	public JsonMap<String, Object> getJsonMap(K key) {
		Object v = get(key);
		if (v instanceof JsonMap) {
			return (JsonMap<String, Object>) v;
		}
		if (v instanceof String) {
			return JsonParseHelper.getJsonMap((String) v);
		}
		return new JsonMap<String, Object>();
	}

	/** 嵌套数组，每次一个新的列表（项还是同一些）；值是JSON文本时解析它；没有时返回空列表 */
	@SuppressWarnings("unchecked")
	public List<JsonMap<String, Object>> getList_JsonMap(K key) {
		Object v = get(key);
		if (v instanceof List) {
			return new ArrayList<JsonMap<String, Object>>((List<JsonMap<String, Object>>) v);
		}
		if (v instanceof String) {
			return JsonParseHelper.getList_JsonMap(v);
		}
		return new ArrayList<JsonMap<String, Object>>();
	}
}
