/*
 * Keeps the logged-in user's profile and the remembered login fields as separate entries in one
 * private preferences file, sp_userinfo. Each setter writes and commits one key on its own, so
 * setting several fields means several calls, one per field. Each getter returns an empty string,
 * or false, when the key was never written. The login state comes only from whether the Id entry
 * is non-empty, and deleteUserId clears that entry together with the profile fields.
 */
package so.shanku.lidemall.util.getdata;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class LoginUtil
{
	public static boolean isLogin(Context activity)
	{
		// Logged in means only that a non-empty Id value is stored; no other field is checked.
		String ret = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString(JsonKeys.Key_ObjId, "");
		return !"".equals(ret);
	}
	
	public static void setUserId(Activity activity, String userId)
	{
		SharedPreferences sp = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		// Stored under the capitalized Id key, which both isLogin and getUserId read.
		sp.edit().putString(JsonKeys.Key_ObjId, userId).commit();
	}
	
	public static String getUserId(Context activity)
	{
		String ret = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString(JsonKeys.Key_ObjId, "");
		return "".equals(ret) ? "" : ret;
	}
	
	public static void setUserName(Activity activity, String userName)
	{
		SharedPreferences sp = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		// Uses the lower-case name key, not the capitalized Name key.
		sp.edit().putString(JsonKeys.Key_Objname, userName).commit();
	}
	
	public static String getUserName(Activity activity)
	{
		String ret = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString(JsonKeys.Key_Objname, "");
		return "".equals(ret) ? "" : ret;
	}
	public static void setUserSex(Activity activity,String userSex)
	{
		SharedPreferences sp = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		// The sex and birthday keys have the Str prefix and are not among the keys that
		// deleteUserId removes.
		sp.edit().putString("StrSex", userSex).commit();
	}
	public static String getUserSex(Activity activity)
	{
		String ret = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("StrSex", "");
		return "".equals(ret) ? "" : ret;
	}
//设置电话号码、照片、真实姓名、 昵称 是否支付密码
	public static void setUserPhone(Activity activity,String userPhone)
	{
		SharedPreferences sp=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().putString("phone", userPhone).commit();
	}
	public static String getUserPhone(Activity activity)
	{
		String ret=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("phone", "");
		return "".equals(ret) ? "" : ret; 
	}
	public static void setUserPhoto(Activity activity,String userPhoto)
	{
		SharedPreferences sp=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().putString("photo", userPhoto).commit();
	}
	public static String getUserPhoto(Activity activity)
	{
		String ret=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("photo", "");
		return "".equals(ret) ? "" : ret;
	}
	public static void setUserRealName(Activity activity,String realName)
	{
		SharedPreferences sp=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().putString("realname", realName).commit();
	}
	public static String getUserRealName(Activity activity)
	{
		String ret=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("realname", "");
		return "".equals(ret) ? "" : ret;
	}
	public static void setNickName(Activity activity,String NickName)
	{
		SharedPreferences sp=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().putString("nickname", NickName).commit();
	}
	public static String getNickName(Activity activity)
	{
		String ret=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("nickname", "");
		return "".equals(ret) ? "" : ret;
	}
	public static void setIsPaymentPasss(Activity activity,Boolean isPaymentPasss)
	{
		SharedPreferences sp=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		// Stored as a real boolean, so it must be read with getBoolean; the getter's default when
		// absent is false.
		sp.edit().putBoolean("isPaymentPasss", isPaymentPasss).commit();
	}
	public static Boolean getIsPaymentPasss(Activity activity)
	{
		Boolean ret=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getBoolean("isPaymentPasss", false);
		return "".equals(ret) ? false : ret;
	}
	/**
	 * Removes the Id entry, which makes isLogin false, along with name, phone, photo, real name,
	 * nickname and the payment flag; each removal commits on its own.
	 */
	public static void deleteUserId(Activity activity)
	{
		SharedPreferences sp = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().remove(JsonKeys.Key_ObjId).commit();
		sp.edit().remove(JsonKeys.Key_Objname).commit();
		sp.edit().remove("phone").commit();
		sp.edit().remove("photo").commit();
		sp.edit().remove("realname").commit();
		sp.edit().remove("nickname").commit();
		sp.edit().remove("isPaymentPasss").commit();
	}
	// 用户生日
	public static String getUserBirthday(Activity activity)
	{
		String ret=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("StrBirthday", "");
		return "".equals(ret) ? "" : ret;
	}

	public static void setUserBirthday(Activity activity, String userBirthday)
	{
		SharedPreferences sp = activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().putString("StrBirthday", userBirthday).commit();
	}
	
	public static void setRememberSign(Activity activity,String RememberSign)
	{
		SharedPreferences sp=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		// The remembered-login entries, sign, password and phone, are kept apart from the profile
		// keys, so they still survive deleteUserId.
		sp.edit().putString("sp_remembersign", RememberSign).commit();
	}
	public static String getRememberSign(Activity activity)
	{
		String ret=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("sp_remembersign","");
		return "".equals(ret) ? "" : ret;
	}
	public static void setUserPassword(Activity activity,String password)
	{
		SharedPreferences sp=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().putString("sp_rememberpwd", password).commit();
	}
	public static String getUserPassword(Activity activity)
	{
		String password=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("sp_rememberpwd", "");
		return "".equals(password) ? "" : password;
	}
	
	public static void setLoginPhone(Activity activity,String phone)
	{
		SharedPreferences sp=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE);
		sp.edit().clear();
		sp.edit().putString("sp_rememberphone", phone).commit();
	}
	public static String getLoginPhone(Activity activity)
	{
		String rememberphone=activity.getSharedPreferences("sp_userinfo", Context.MODE_PRIVATE).getString("sp_rememberphone","");
		return "".equals(rememberphone) ? "" :rememberphone;
	}
}
