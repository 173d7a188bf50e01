/*
 * Holds the Code, Msg and Info of a network response as one shared instance.
 */
package so.shanku.utilslibrary.httputils;

/**
 * 网络请求返回的数据（单例）：GetDataUtil 解析出 Code、Msg、Info 后放入，再交给回调
 */
public enum SingletEntity {

    /**
     * The single enum constant means the whole process shares one holder, and each set replaces
     * the value that every reader sees.
     */
    INSTANCE;

    // 返回码，"0" 为成功
    private String Code;
    // 返回信息
    private String Msg;
    // 返回的数据（JSON字符串）
    private String Info;

    public String getCode() {
        return Code;
    }

    public void setCode(String code) {
        Code = code;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getInfo() {
        return Info;
    }

    public void setInfo(String info) {
        Info = info;
    }
}
