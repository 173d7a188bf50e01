/*
 * Checks CheckBankNumber.luhmCheck on a valid number, a number with a wrong Luhn check digit, and
 * numbers with 15 and 20 digits.
 */
package so.shanku.lidemall.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The bank card number rules the card binding rests on: "true" for a good number, "" for a wrong
 * check digit, a message for a wrong length.
 */
public class CheckBankNumberTest {

	@Test
	public void aNumberWithItsLuhnCheckDigitIsValidAt16To19Digits() {
		assertEquals("true", CheckBankNumber.luhmCheck("6228480402564890018"));
		assertEquals("true", CheckBankNumber.luhmCheck("4111111111111111"));
	}

	@Test
	public void aWrongCheckDigitGivesAnEmptyAnswer() {
		// This differs from the valid 19-digit number above only in its last digit.
		assertEquals("", CheckBankNumber.luhmCheck("6228480402564890017"));
	}

	@Test
	public void aWrongLengthIsNamed() {
		// 15 and 20 digits fall just outside the allowed range of 16 to 19.
		assertEquals("银行卡号长度必须在16到19位之间", CheckBankNumber.luhmCheck("411111111111111"));
		assertEquals("银行卡号长度必须在16到19位之间", CheckBankNumber.luhmCheck("62284804025648900180"));
	}
}
