package so.shanku.lidemall.util;

/**
 * 银行卡号校验（Luhn 校验位）
 */
public class CheckBankNumber {

	/**
	 * 校验银行卡号
	 *
	 * @return 有效时返回 "true"；校验位不对时返回 ""；长度或字符不对时返回提示信息
	 */
	public static String luhmCheck(String bankno) {
		if (bankno.length() < 16 || bankno.length() > 19) {
			return "银行卡号长度必须在16到19位之间";
		}
		if (!bankno.matches("\\d+")) {
			return "银行卡号只能全部是数字";
		}
		// 最后一位是校验位，其余各位从右往左，奇数位乘2（大于9减9），求和
		int sum = 0;
		boolean twice = true;
		for (int i = bankno.length() - 2; i >= 0; i--) {
			int d = bankno.charAt(i) - '0';
			if (twice) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			twice = !twice;
		}
		int check = (10 - sum % 10) % 10;
		if (check != bankno.charAt(bankno.length() - 1) - '0') {
			return "";
		}
		return "true";
	}
}
