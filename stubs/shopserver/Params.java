/*
 * Stand-in for the shop's web-service server: one merged view of a request's fields. Written from
 * this app's callers: they send plain form fields (or query fields), or one field (e.g. "data",
 * "userInfo", "addShopping") whose value is a JSON object text (GetDataUtil.doPostMap and the like,
 * GetDataQueue.setParamsNoJson). The entries of such JSON objects are merged in with the plain fields.
 * Names are looked up exactly first, then without regard to case ("orderNum" / "OrderNum").
 */
package shopserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Params {

	/** 值是 String、Double、Boolean、Map 或 List */
	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	public Params(Map<String, String> form) {
		for (Map.Entry<String, String> e : form.entrySet()) {
			fields.put(e.getKey(), e.getValue());
		}
		for (String value : form.values()) {
			String t = value == null ? "" : value.trim();
			if (t.startsWith("{")) {
				try {
					JsonElement el = JsonParser.parseString(t);
					if (el.isJsonObject()) {
						for (Map.Entry<String, JsonElement> e : el.getAsJsonObject().entrySet()) {
							fields.put(e.getKey(), toJava(e.getValue()));
						}
					}
				} catch (RuntimeException ignored) {
					// 不是JSON，当普通文本
				}
			}
		}
	}

	private static Object toJava(JsonElement el) {
		if (el == null || el.isJsonNull()) {
			return null;
		}
		if (el.isJsonObject()) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Map.Entry<String, JsonElement> e : ((JsonObject) el).entrySet()) {
				m.put(e.getKey(), toJava(e.getValue()));
			}
			return m;
		}
		if (el.isJsonArray()) {
			List<Object> l = new ArrayList<Object>();
			for (JsonElement x : (JsonArray) el) {
				l.add(toJava(x));
			}
			return l;
		}
		if (el.getAsJsonPrimitive().isBoolean()) {
			return el.getAsBoolean();
		}
		if (el.getAsJsonPrimitive().isNumber()) {
			return el.getAsDouble();
		}
		String s = el.getAsString();
		// 列表有时作为JSON文本放在字符串里
		String t = s.trim();
		if (t.startsWith("[") || t.startsWith("{")) {
			try {
				return toJava(JsonParser.parseString(t));
			} catch (RuntimeException ignored) {
				// 普通文本
			}
		}
		return s;
	}

	public Object get(String name) {
		if (fields.containsKey(name)) {
			return fields.get(name);
		}
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			if (e.getKey().equalsIgnoreCase(name)) {
				return e.getValue();
			}
		}
		return null;
	}

	/** 第一个有值的名称的文本，去掉首尾空白；都没有时为"" */
	public String str(String... names) {
		for (String n : names) {
			Object v = get(n);
			if (v != null && !(v instanceof Map) && !(v instanceof List)) {
				String s = text(v).trim();
				if (s.length() > 0) {
					return s;
				}
			}
		}
		return "";
	}

	public int integer(String name, int def) {
		String s = str(name);
		try {
			return (int) Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double dbl(String name, double def) {
		String s = str(name);
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public boolean bool(String name) {
		return "true".equalsIgnoreCase(str(name));
	}

	/** 对象数组（如 ShoppingCartList），每项的值也是 text() 能读的 */
	@SuppressWarnings("unchecked")
	public List<Map<String, Object>> list(String name) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		Object v = get(name);
		if (v instanceof List) {
			for (Object o : (List<Object>) v) {
				if (o instanceof Map) {
					out.add((Map<String, Object>) o);
				}
			}
		}
		return out;
	}

	/** 值的文本：整数的数字不带 .0 */
	public static String text(Object v) {
		if (v == null) {
			return "";
		}
		if (v instanceof Double) {
			double d = (Double) v;
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
		}
		return String.valueOf(v);
	}

	/** map中的文本，去掉首尾空白 */
	public static String text(Map<String, Object> m, String name) {
		return text(m.get(name)).trim();
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
