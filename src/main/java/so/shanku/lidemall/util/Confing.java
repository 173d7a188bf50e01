/*
 * Holds app-wide settings as static members: an external-storage image directory, a photo cap,
 * SharedPreferences file and key names, payment parameters, third-party share ids and a page size.
 * Final members are constants, while the non-final ones (validation time, payment parameters, page
 * size, share ids) can be reassigned at runtime, and every reader sees the same single value.
 */
package so.shanku.lidemall.util;

import android.os.Environment;

import java.io.File;

/**
 * 配置文件
 *
 */
public class Confing {
	/**
	 * The empty constructor is never needed, since every member is static and read through the
	 * class name.
	 */
	public Confing(){
		
	}
	
	/**图片路径**/
	public static final String productPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "MagicStone" + File.separator;
	
	/**保存图片最大张数**/
	public static final int MAX_PHOTO_NUM = 3;
	
	/**短信验证失效时间**/
	public static int ValidationCodeEffectionTime;
	
	/**    SharePreferences参数配置    */
	public static final String SP_SaveIndex = "sp_index"; //首页缓存文件
	/**
	 * These strings are file or key names, so two cached values given the same name in one
	 * preference file would overwrite each other.
	 */
	public static final String SP_SaveIndexKey = "sp_indexkey"; //首页缓存文件
	public static final String SP_SaveMessage = "sp_msgcount"; //消息个数缓存文件
	public static final String SP_SaveUserInfo = "sp_userinfo"; //用户信息的缓存文件
	public static final String SP_RememberPwd = "sp_rememberpwd"; //记住密码缓存文件
	
	//登录成功用户信息
	public static final String SP_SaveUserInfo_Id = "Id"; //用户编号
	/**
	 * "Id" and "theuserid" are separate keys, and keys are case-sensitive, so a reader must use
	 * the same constant as the writer.
	 */
	public static final String SP_SaveUserInfo_TheUserId = "theuserid"; //用户编号
	public static final String SP_SaveUserInfo_Name = "name"; //登录成功的用户名
	public static final String SP_SaveUserInfo_Phone = "phone"; //登录成功的手机号
	public static final String SP_SaveUserInfo_RealName = "realname"; //登录成功的真实姓名
	public static final String SP_SaveUserInfo_NickName = "nickname"; //登录成功的昵称
	public static final String SP_SaveUserInfo_Photo = "photo";
	public static final String SP_SaveUserInfo_isPaymentPasss = "isPaymentPasss"; //是否设置支付密码
	/**
	 * Only the string value reaches storage, so renaming the constant is harmless, but changing
	 * the string leaves previously saved data unreadable.
	 */
	public static final String SP_SaveUserInfo_Sex = "StrSex"; //性别
	public static final String SP_SaveUserInfo_BirthDay = "StrBirthday"; //生日
	public static final String SP_SaveUserInfo_UserType = "userType"; //用户类型
	//判断是否记住密码
	public static final String SP_RememberSign = "sp_remembersign"; //记住密码标识
	public static final String SP_RememberPhone = "sp_rememberphone"; //记住密码的手机号
	/**SharePreferences 每个人购物车商品总数**/
	public static final String SP_CartCount = "cartCount";
	/** 缓存下保存的顾客端搜索记录条数与记录文件名**/
	public static final String SP_SaveSearchRecord = "SP_SEARCH_RECORD";
	public static final String SP_SaveSearchRecord_LIST = "SP_SEARCH_RECORD_LIST";
	public static final String SP_SaveSearchRecord_LISTKey = "SP_SEARCH_RECORD_LISTKey";
	
	/**支付参数**/
	public static String PayPartnerID;
	/**
	 * These have no initialiser, so they stay null until assigned.
	 */
	public static String PaySellerNo;
	public static String PayPrivateKey;
	public static String PayNotifyUrl;
	
	/**
	 * Starts as an empty string, not null.
	 */
	public static String RSA_ALIPAY_PUBLIC = ""; //支付宝支付的公钥
 
	/**分页加载**/
	public static int PageSize = 10;
			/**微信支付的id**/
			public static String WECHAT_APP_ID="YOUR_WECHAT_APP_ID";
			/**
			 * Not final, so this value can be replaced at runtime.
			 */
			public static String WECHAT_APP_SECRET="YOUR_WECHAT_APP_SECRET";
			/**新浪分享**/
			public static String SINA_APP_KEY="YOUR_SINA_APP_KEY";
			/**
			 * Also non-final, like the other share ids.
			 */
			public static String SINA_APP_SECRET="YOUR_SINA_APP_SECRET"; 
			/**腾讯qq**/
			public static String TENCENT_APP_ID="YOUR_TENCENT_APP_ID";
			public static String TENCENT_APP_KEY="YOUR_TENCENT_APP_KEY";
}
