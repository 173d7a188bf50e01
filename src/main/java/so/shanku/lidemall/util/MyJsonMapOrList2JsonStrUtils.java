/*
 * Hand-builds JSON text from maps and lists of maps. map2Json quotes each key, writes Number
 * values raw, and recurses into ArrayList, HashMap and JsonMap values. Any other value is parsed
 * as a list of JsonMap: a non-empty result is embedded as an array, otherwise the value's string
 * is quoted. listJsonMap2Json runs map2Json on each element.
 */
package so.shanku.lidemall.util;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class MyJsonMapOrList2JsonStrUtils<K,V> implements  Serializable{
	private static final long	serialVersionUID	= 1L;

	public String map2Json(Map<K, V> data) {
		String json = "{}";
		// A null or empty map yields "{}".
		if(data == null ||data.size()==0){
			return json;
		}
		StringBuilder sb = new StringBuilder("{");
		Set<K> ks = data.keySet();
		for (Iterator<K> it = ks.iterator(); it.hasNext();) {
			K k = it.next();
			// Keys go through toString and then JSONObject.quote, which adds the quotes and
			// escapes special characters.
			sb.append(JSONObject.quote(k.toString()) + ":");
			V v = data.get(k);
			if(v instanceof Number){
				sb.append(v+",");
				continue;
			}
			// Class checks are exact, so a subclass such as LinkedHashMap does not match here and
			// falls through to the string-parsing branch.
			if (v.getClass().equals(ArrayList.class)) {
				sb.append(listJsonMap2Json((List) v) + ",");
			}
			else if(v.getClass().equals(HashMap.class)){
				sb.append(map2Json((Map<K, V>) v) + ",");
			}
			else if(v.getClass().equals(JsonMap.class)){
				sb.append(map2Json((Map<K, V>) v) + ",");
			}
			else {
				ArrayList<JsonMap<String, Object>> temp = (ArrayList<JsonMap<String,Object>>) JsonParseHelper.getList_JsonMap(v.toString());
				if (!temp.isEmpty()) {
					sb.append(listJsonMap2Json((List) temp) + ",");
				}else{
					sb.append(JSONObject.quote(v.toString()) + ",");
				}
			}
		}
		// Drops the comma after the last entry; the empty case returned earlier, so at least one
		// comma is present.
		sb.deleteCharAt(sb.length() - 1);
		sb.append("}");
		json = sb.toString();
		return json;
	}

	public String listJsonMap2Json(List<? extends Map<K,V>> data) {
		String json = "[]";
		if (data == null || data.size() == 0) {
			return json;
		}
		StringBuilder sb = new StringBuilder("[");
		for (Iterator<? extends Map<K,V>> it = data.iterator(); it.hasNext();) {
			Map<K,V> map = it.next();
			sb.append(map2Json(map) + ",");
		}
		sb.deleteCharAt(sb.length() - 1);
		sb.append("]");
		json = sb.toString();
		return json;
	}
}
