/*
 * Wraps the library's service request queue so that every request goes to one server base, read
 * from the lidemall.server system property, with the get flag off. Replies come back through
 * getInfo, which strips an XML string envelope so callers get the raw body to parse as JSON.
 * Parameters reach the base class as a String-to-String map, either directly through setParams or
 * built from an object map by setParamsNoJson.
 */
package so.shanku.lidemall.util.getdata;

import aym.util.getservicesdata.GetServicesDataQueue;
import aym.util.getservicesdata.GetServicesDataUtil;
import aym.util.json.JsonMapOrListJsonMap2JsonUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GetDataQueue extends GetServicesDataQueue
{	
	/**
	 * Marker key for setParamsNoJson: its value names the single parameter that carries every
	 * other entry as JSON.
	 */
	public static final String Params_key = "Params_key";
	
	public GetDataQueue()
	{
		super();
		// A missing property falls back to the built-in default, so the server can be switched at
		// launch without code changes.
		super.setIp(System.getProperty("lidemall.server", "http://api.example"));
		super.setGet(false);
	}

	public GetDataQueue(int mWhatQueue, Object mTag, String mUrl, Map<String, String> mParams, GetServicesDataUtil.IGetServicesDataCallBack mCallBack)
	{
		// The false argument is passed in the same slot that the no-arg constructor fills through
		// setGet(false), so both constructors build the same kind of request.
		super(mWhatQueue, mTag, false, System.getProperty("lidemall.server", "http://api.example"), mUrl, mParams, mCallBack);
	}
	
	@Override
	public String getInfo()
	{
		String info = super.getInfo();
		// Only bodies that begin with an XML declaration are touched; a plain JSON body, or null,
		// passes through unchanged.
		if(info != null && info.startsWith("<?xml"))
		{
			// Example: `<?xml ...?><string ...>{"Code":0}</string>` loses the declaration here,
			// then the string open tag and the closing tag below, leaving `{"Code":0}`.
			info = info.substring(info.indexOf(">") + 1).trim();
			if(info.startsWith("<string"))
			{
				info = info.substring(info.indexOf(">") + 1).trim();
				if(info.endsWith("</string>"))
				{
					info = info.substring(0, info.length() - "</string>".length());
				}
			}
		}
		return info;
	}
	
	// With a Params_key value the remaining entries are sent as one JSON parameter under that key,
	// otherwise every entry is sent as a plain parameter
	public void setParamsNoJson(Map<String, Object> params)
	{
		// An absent key, an empty string and the literal text "null" all select plain mode.
		String key = (String)params.get(Params_key);
		Map<String, String> sendParams = new HashMap<String, String>();
		if(key == null || "".equals(key) || "null".equals(key))
		{
			Set<String> keys = params.keySet();
			for(String k : keys)
			{
				// In plain mode every value must be a String, because a cast here throws
				// ClassCastException on any other type.
				sendParams.put(k, (String)params.get(k));
			}
		}
		else
		{
			Map<String, Object> jsonParams = new HashMap<String, Object>();
			// Copying first keeps the caller's map unchanged when the marker entry is removed.
			jsonParams.putAll(params);
			jsonParams.remove(Params_key);
			// Example: {Params_key:"data", a:"1", b:2} is sent as one parameter, data, whose value
			// is the JSON of {a:"1", b:2}.
			sendParams.put(key, new JsonMapOrListJsonMap2JsonUtil<String, Object>().map2Json(jsonParams));
		}
		
		super.setParams(sendParams);
	}
	
	@Override
	public void setParams(Map<String, String> params)
	{
		super.setParams(params);
	}
}
