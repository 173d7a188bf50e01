package so.shanku.lidemall.util;

import android.graphics.Paint;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具类：格式校验、价格格式化、十六进制转换
 */
public class StringUtil {

	/** 微信支付的appid */
	public static final String WECHAT_APP_ID = Confing.WECHAT_APP_ID;

	/** 人民币符号 */
	private static final String MONEY_SIGN = "￥";

	/**
	 * 手机号校验：11位数字，1开头，第二位3到9
	 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && Pattern.matches("^1[3-9]\\d{9}$", mobiles);
	}

	/**
	 * 密码校验：6到20位字母或数字
	 */
	public static boolean isPwdNo(String pwd) {
		return pwd != null && Pattern.matches("^[A-Za-z0-9]{6,20}$", pwd);
	}

	/**
	 * 邮箱校验
	 */
	public static boolean getEmail(String email) {
		return email != null && Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$", email.trim());
	}

	/**
	 * 价格保留两位小数，如 "12.5" 得 "12.50"；不是数字时得 "0.00"
	 */
	public static String StringTodouble(String str) {
		double d;
		try {
			d = Double.parseDouble(str.trim());
		} catch (Exception e) {
			d = 0;
		}
		return new DecimalFormat("0.00").format(d);
	}

	/**
	 * 带人民币符号的价格，如 "12.5" 得 "￥12.50"
	 */
	public static String StringTodouble2(String str) {
		return MONEY_SIGN + StringTodouble(str);
	}

	/**
	 * 带人民币符号的价格，如 12.5 得 "￥12.50"
	 */
	public static String doubleToString2(double d) {
		return MONEY_SIGN + new DecimalFormat("0.00").format(d);
	}

	/**
	 * 给文字加删除线（原价）
	 */
	public static void setStrikeTrue(TextView tv) {
		tv.getPaint().setFlags(tv.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	/**
	 * 字符串转十六进制字符串（UTF-8字节，每字节两位大写），null 得 ""
	 */
	public static String str2HexStr(String str) {
		if (str == null) {
			return "";
		}
		char[] chars = "0123456789ABCDEF".toCharArray();
		StringBuilder sb = new StringBuilder();
		for (byte b : str.getBytes(StandardCharsets.UTF_8)) {
			sb.append(chars[(b & 0xf0) >> 4]);
			sb.append(chars[b & 0x0f]);
		}
		return sb.toString();
	}
}
