/*
 * Ten shared key strings, msg1 through msg10, so code that stores a value and code that reads it
 * use exactly the same name.
 */
package so.shanku.lidemall.util;

public class ExtraKeys {

	/** 设置message的key*/
	public final static String Key_Msg1 = "msg1";
	public final static String Key_Msg2 = "msg2";
	public final static String Key_Msg3 = "msg3";
	public final static String Key_Msg4 = "msg4";
	public final static String Key_Msg5 = "msg5";
	public final static String Key_Msg6 = "msg6";
	public final static String Key_Msg7 = "msg7";
	public final static String Key_Msg8 = "msg8";
	public final static String Key_Msg9 = "msg9";
	public final static String Key_Msg10 = "msg10";
}
