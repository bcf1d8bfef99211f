/*
 * Encodes the image to PNG in memory first, so its byte length is known before anything is
 * written, then writes a 6-byte directory header, a single 16-byte directory entry and the PNG
 * bytes to the file.
 */
package com.dordavan.vpdesk.ico;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes a Windows icon file holding one image, stored as PNG.
 */
public class ICOEncoder {

	public static void write(BufferedImage image, File file) throws IOException {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			// ICONDIR
			writeShort(out, 0);
			writeShort(out, ICOConstants.TYPE_ICON);
			writeShort(out, 1);
			// ICONDIRENTRY: 0 stands for 256 pixels
			out.writeByte(image.getWidth() >= 256 ? 0 : image.getWidth());
			out.writeByte(image.getHeight() >= 256 ? 0 : image.getHeight());
			out.writeByte(0);
			out.writeByte(0);
			writeShort(out, 1);
			writeShort(out, 32);
			writeInt(out, png.size());
			// 22 is the header's 6 bytes plus the one 16-byte entry, so the PNG data starts right
			// after the directory.
			writeInt(out, 6 + 16);
			png.writeTo(out);
		} finally {
			out.close();
		}
	}

	// the icon file is little-endian
	private static void writeShort(DataOutputStream out, int value) throws IOException {
		// DataOutputStream is big-endian, so the bytes are swapped first: 1 becomes 0x0100 and is
		// written as 01 00.
		out.writeShort(Short.reverseBytes((short) value));
	}

	private static void writeInt(DataOutputStream out, int value) throws IOException {
		out.writeInt(Integer.reverseBytes(value));
	}
}
