/*
 * Stand-in for the outside library aym.util.getservicesdata (GetServicesDataQueue): written from this
 * app's callers. One web-service request (ip + actionName, form parameters, GET or POST) and, once
 * GetServicesDataUtil has run it, its result: isOk() and the reply text getInfo().
 */
package aym.util.getservicesdata;

import java.util.HashMap;
import java.util.Map;

public class GetServicesDataQueue {
	int what;
	Object tag;
	boolean isGet;
	String ip;
	String actionName;
	Map<String, String> params;
	GetServicesDataUtil.IGetServicesDataCallBack callBack;
	/** 请求结果，由GetServicesDataUtil写入 */
	boolean ok;
	String info;

	public GetServicesDataQueue() {
	}

	public GetServicesDataQueue(int what, Object tag, boolean isGet, String ip, String actionName,
			Map<String, String> params, GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.what = what;
		this.tag = tag;
		this.isGet = isGet;
		this.ip = ip;
		this.actionName = actionName;
		this.params = params;
		this.callBack = callBack;
	}

	public int getWhat() {
		return what;
	}

	public Object getTag() {
		return tag;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	/** true为GET，false为POST */
	public void setGet(boolean isGet) {
		this.isGet = isGet;
	}

	public void setActionName(String actionName) {
		this.actionName = actionName;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	/** 每个值按String.valueOf作为参数发送 */
	public void setParams(HashMap<String, Object> params) {
		Map<String, String> p = new HashMap<String, String>();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			p.put(e.getKey(), String.valueOf(e.getValue()));
		}
		setParams(p);
	}

	public void setCallBack(GetServicesDataUtil.IGetServicesDataCallBack callBack) {
		this.callBack = callBack;
	}

	/** 服务器是否以200返回了结果 */
	public boolean isOk() {
		return ok;
	}

	/** 服务器返回的文本；请求失败时为null */
	public String getInfo() {
		return info;
	}
}
