/*
 * Holds integer codes that tell an icon resource from a cursor.
 */
package com.dordavan.vpdesk.ico;

public class ICOConstants {
	public static final int TYPE_ICON = 0x1;
	public static final int TYPE_CURSOR = 0x2;
}
