package com.dordavan.vpdesk.util;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GUID {

	/**
	 * The same text always gives the same identifier, usable as a file name.
	 */
	public static String makeGUID(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
	}
}
