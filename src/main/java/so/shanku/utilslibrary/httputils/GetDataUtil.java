/*
 * Sends HTTP requests through OkGo to paths under a base address and hands every answer to one
 * ICallBackResult. Each request method prefixes IP to the path, packs the parameters, tags the
 * request and routes it to the shared StringCallback. Parameters usually travel as a single JSON
 * string under one form key, or AES-encrypted and then hex-encoded. On success the callback strips
 * any XML wrapper, copies Code, Msg and Info into SingletEntity.INSTANCE and reports
 * ACTION_SUCCESS with the request's tag. On error it blanks those fields and reports ACTION_ERR.
 */
package so.shanku.utilslibrary.httputils;

import android.util.Log;

import aym.util.json.JsonMap;
import aym.util.json.JsonParseHelper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

import so.shanku.lidemall.util.MyJsonMapOrList2JsonStrUtils;
import so.shanku.lidemall.util.StringUtil;

//业务逻辑处理数据请求
public class GetDataUtil {

    /**
     * Read once when the class loads. Setting the "lidemall.server" system property before then
     * redirects every request; otherwise the built-in default base is used.
     */
    public static final String IP = System.getProperty("lidemall.server", "http://api.store.example");

    //数据返回回调处理
    private ICallBackResult resultCallBack;

    /**
     * The flag is ACTION_SUCCESS or ACTION_ERR, and tag is whatever the caller passed to the
     * request method.
     */
    public interface ICallBackResult {
        int ACTION_SUCCESS = 1; // 成功
        int ACTION_ERR = -1; // 失败

        // 回调
        void resultReturn(int flag, Object tag, SingletEntity singletEntity);
    }

    /**
     * Must be non-null, since onSuccess and onError both call it without checking.
     */
    public GetDataUtil(ICallBackResult callBackResult) {
        this.resultCallBack = callBackResult;
    }


    /**
     * 联网请求回调  okgo；回调取请求自己带的tag，同一实例先后发出的请求各自返回自己的tag
     */
    private Object tag;
    /**
     * One callback serves every request from this instance, and results are matched to requests
     * only by tag. Concurrent requests therefore need distinct tags.
     */
    StringCallback callback = new StringCallback() {
        @Override
        public void onSuccess(String s, Call call, Response response) {
            //数据解析
            String json = xmlToJson(s);
            // The same shared object is returned each time, so a later response overwrites these
            // fields. Receivers should read them inside resultReturn.
            SingletEntity singletEntity = SingletEntity.INSTANCE;
            String Code = JsonParseHelper.getAttribute(json, new String[]{"Code"});
            String Msg = JsonParseHelper.getAttribute(json, new String[]{"Msg"});
            String Info = JsonParseHelper.getAttribute(json, new String[]{"Info"});
            singletEntity.setCode(Code);
            singletEntity.setMsg(Msg);
            singletEntity.setInfo(Info);
            //返回成功
            resultCallBack.resultReturn(ICallBackResult.ACTION_SUCCESS, call.request().tag(), singletEntity);
        }

        @Override
        public void onAfter(String s, Exception e) {
            // Runs after either outcome; it only logs and never notifies the callback.
            Log.e("===========", "onAfteronAfteronAfter" + ":" + s);
        }

        @Override
        public void onError(Call call, Response response, Exception e) {
            Log.e("===========", "onErroronErroronError");
            SingletEntity singletEntity = SingletEntity.INSTANCE;
            singletEntity.setCode("");
            singletEntity.setMsg("");
            singletEntity.setInfo("");
            //返回失败（地址不合法时没有call）
            resultCallBack.resultReturn(ICallBackResult.ACTION_ERR, call != null ? call.request().tag() : tag, singletEntity);
        }
    };


    /**
     * 标准post请求，KEY-VALUE形式访问
     *
     * @param url
     * @param key
     * @param parameter
     * @param tag
     */
    public void doPost(String url, String key, HashMap<String, String> parameter, Object tag) {
        this.tag = tag;
        url = IP + url;
        //json转化
        JSONObject j = new JSONObject(parameter);
        HashMap<String, String> param = new HashMap<>();
        param.put(key, j.toString());

        //运用OKgo网络请求
        OkGo.<String>post(url).tag(tag).params(param).execute(callback);

        // Logged in query-string form for reading only; the request itself is a form POST.
        Log.e("doPost参数是-------------》", url + "?" + key + "=" + j.toString());

    }

    /**
     * 标准post请求，KEY-VALUE形式访问
     *
     * @param url
     * @param key
     * @param parameter
     * @param tag
     */
    public void doPostMap(String url, String key, Map<String, Object> parameter, Object tag) {
        this.tag = tag;
        url = IP + url;

        //json转化
        JSONObject j = new JSONObject(parameter);
        HashMap<String, String> param = new HashMap<>();
        param.put(key, j.toString());

        //运用OKgo网络请求
        OkGo.<String>post(url).tag(tag).params(param).execute(callback);

        Log.e("doPostMap参数和接口是---》", url + "?" + key + "=" + j.toString());
    }


    /**
     * 运用POST方式传递JsonMap转换的JSON数据
     *
     * @param url
     * @param key
     * @param parameter
     * @param tag
     */
    public void doPostJson(String url, String key, JsonMap<String, Object> parameter, Object tag) {
        this.tag = tag;
        url = IP + url;
        HashMap<String, String> param = new HashMap<>();
        MyJsonMapOrList2JsonStrUtils jsonMapUtil = new MyJsonMapOrList2JsonStrUtils();
        // map2Json is used here instead of JSONObject, so JsonMap values are serialized by the
        // project helper.
        String res = jsonMapUtil.map2Json(parameter);
        param.put(key, res);
        //运用OKgo网络请求
        OkGo.<String>post(url).tag(tag).params(param).execute(callback);
    }


    /**
     * 运用GET传递JSON数据
     *
     * @param url
     * @param key
     * @param paramter
     * @param tag
     */
    public void doPostJson(String url, String key, HashMap<String, String> paramter, Object tag) {
        this.tag = tag;
        MyJsonMapOrList2JsonStrUtils j = new MyJsonMapOrList2JsonStrUtils();
        // This overload sends a GET, with the map2Json output appended as-is after "?key=".
        url = IP + url + "?" + key + "=" + j.map2Json(paramter);
        OkGo.<String>get(url).tag(tag).execute(callback);
    }


    /**
     * 运用POST方式传递JSON数据
     *
     * @param url
     * @param key
     * @param parameter
     * @param tag
     */
    public void doPostTJson(String url, String key, HashMap<String, String> parameter, Object tag) {
        this.tag = tag;
        //json转化
        MyJsonMapOrList2JsonStrUtils j = new MyJsonMapOrList2JsonStrUtils();
        url = IP + url;
        HashMap<String, String> param = new HashMap<>();
        param.put(key, j.map2Json(parameter));

        //运用OKgo网络请求
        OkGo.<String>post(url).tag(tag).params(param).execute(callback);

    }

    /**
     * 不带参数的post请求
     *
     * @param url
     * @param tag
     */
    public void doPost(String url, Object tag) {
        // No body parameters are sent; only the path, prefixed with IP, is posted.
        this.tag = tag;
        url = IP + url;
        //运用OKgo网络请求
        OkGo.<String>post(url).tag(tag).execute(callback);

    }

    /**
     * 参数对称加密后转十六进制，再用POST请求
     *
     * @param url
     * @param key
     * @param parameter
     * @param tag
     */
    public void encryptDoPost(String url, String key, HashMap<String, String> parameter, Object tag) {
        this.tag = tag;

        url = IP + url;
        //json转化
        JSONObject j = new JSONObject(parameter);
        HashMap<String, String> param = new HashMap<>();
        String source = j.toString();
        String encryptResult = null;
        try {
            // The ciphertext string from encrypt is turned into hex text by str2HexStr before it
            // becomes the form value.
            encryptResult = AESUtil.encrypt(source);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String send = StringUtil.str2HexStr(encryptResult);
        param.put(key, send);
        //运用OKgo网络请求
        OkGo.<String>post(url).tag(tag).params(param).execute(callback);
    }

    /**
     * 不带参数的GET请求
     *
     * @param url
     * @param tag
     */
    public void doGet(String url, Object tag) {
        this.tag = tag;
        url = IP + url;
        OkGo.<String>get(url).tag(tag).execute(callback);

    }


    //去掉xml外壳，取出其中的json
    public static String xmlToJson(String json) {
        // Example: <?xml version="1.0"?><string>{"Code":"1"}</string> becomes {"Code":"1"}. Input
        // that does not start with "<?xml" is returned unchanged, and null input throws.
        if (json.startsWith("<?xml")) {
            //去掉xml声明
            json = json.substring(json.indexOf(">") + 1).trim();
            if (json.startsWith("<string")) {
                //去掉<string>开始标签
                json = json.substring(json.indexOf(">") + 1).trim();
                if (json.endsWith("</string>")) {
                    //去掉</string>结束标签
                    json = json.substring(0, json.length() - "</string>".length());
                }
            }
        }
        return json;
    }
}
