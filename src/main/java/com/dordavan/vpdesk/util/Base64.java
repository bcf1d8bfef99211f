package com.dordavan.vpdesk.util;

/**
 * Base64 coding of the icons and of the compressed texts.
 * Decoding skips the characters out of the alphabet, such as line separators.
 */
public class Base64 {

	public static byte[] decode(byte[] sArr) {
		return java.util.Base64.getMimeDecoder().decode(sArr);
	}

	public static byte[] decodeFast(String s) {
		return java.util.Base64.getMimeDecoder().decode(s);
	}

	/**
	 * @param lineSep true to cut the text in lines of 76 characters, as MIME does.
	 */
	public static String encodeToString(byte[] sArr, boolean lineSep) {
		return lineSep ? java.util.Base64.getMimeEncoder().encodeToString(sArr) : java.util.Base64.getEncoder().encodeToString(sArr);
	}
}
