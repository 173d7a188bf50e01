/*
 * Unit checks on the app's utilities. They cover ID card validation by length and check character,
 * map-to-JSON conversion of text with quotes, backslashes and line breaks, mobile number matching,
 * price formatting and UTF-8 hex encoding.
 */
package so.shanku.lidemall.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import so.shanku.lidemall.AppRunner;

@RunWith(AppRunner.class)
public class UtilRulesTest {

	@Test
	public void idCardNumbersAreCheckedByLengthAndCheckDigit() {
		// The same first 17 characters give "right" with check character X and "" with 1. A
		// 17-character number gives a third answer that is neither.
		assertEquals("right", IDCardValidate.IDCardValidate("11010519491231002X"));
		assertEquals("", IDCardValidate.IDCardValidate("110105194912310021"));
		String tooShort = IDCardValidate.IDCardValidate("11010519491231002");
		assertNotEquals("right", tooShort);
		assertNotEquals("", tooShort);
	}

	@Test
	public void textWithQuotesBackslashesAndLineBreaksStaysJson() throws Exception {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("Remark", "他说\"好\"\\第二行\n完");
		map.put("规格\"A\"", "1");
		// The JSON is parsed back with org.json, so the escaped quote, backslash and newline in
		// both the value and the key must come out unchanged.
		JSONObject json = new JSONObject(new MyJsonMapOrList2JsonStrUtils<String, Object>().map2Json(map));
		assertEquals("他说\"好\"\\第二行\n完", json.getString("Remark"));
		assertEquals("1", json.getString("规格\"A\""));
	}

	@Test
	public void phoneNumbersAndPricesAsTheFormsAndListsUseThem() {
		assertTrue(StringUtil.isMobileNO("13800138000"));
		// 10 digits is too short, and a number starting with 2 is refused.
		assertFalse(StringUtil.isMobileNO("1380013800"));
		assertFalse(StringUtil.isMobileNO("23800138000"));
		// Prices are given two decimals, and text that does not parse becomes "0.00".
		assertEquals("12.50", StringUtil.StringTodouble("12.5"));
		assertEquals("0.00", StringUtil.StringTodouble("abc"));
		// "中" is the three UTF-8 bytes E4 B8 AD, written in upper-case hex.
		assertEquals("E4B8AD", StringUtil.str2HexStr("中"));
	}
}
