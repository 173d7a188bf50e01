package so.shanku.lidemall.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 身份证号码校验（18位）：地区码、出生日期、校验位
 */
public class IDCardValidate {

	/** 省级地区码（前两位） */
	private static final String AREA_CODES =
			",11,12,13,14,15,21,22,23,31,32,33,34,35,36,37,41,42,43,44,45,46,50,51,52,53,54,61,62,63,64,65,71,81,82,91,";
	/** 前17位的加权因子 */
	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	/** 加权和除以11的余数对应的校验位 */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * 校验身份证号码
	 *
	 * @return 有效时返回 "right"；校验位不对时返回 ""；其他错误返回提示信息
	 */
	public static String IDCardValidate(String IDStr) {
		if (IDStr.length() != 18) {
			return "身份证号码长度应该为18位";
		}
		if (!IDStr.substring(0, 17).matches("\\d{17}")) {
			return "身份证号码除最后一位外都应为数字";
		}
		if (!AREA_CODES.contains("," + IDStr.substring(0, 2) + ",")) {
			return "身份证地区编码错误";
		}
		// 出生日期
		String birthday = IDStr.substring(6, 14);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		format.setLenient(false);
		Date birth;
		try {
			birth = format.parse(birthday);
		} catch (ParseException e) {
			return "身份证生日无效";
		}
		Calendar earliest = Calendar.getInstance();
		earliest.set(1900, Calendar.JANUARY, 1, 0, 0, 0);
		if (birth.after(new Date()) || birth.before(earliest.getTime())) {
			return "身份证生日不在有效范围";
		}
		// 校验位
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (IDStr.charAt(i) - '0') * WEIGHTS[i];
		}
		char check = CHECK_CODES.charAt(sum % 11);
		if (Character.toUpperCase(IDStr.charAt(17)) != check) {
			return "";
		}
		return "right";
	}
}
