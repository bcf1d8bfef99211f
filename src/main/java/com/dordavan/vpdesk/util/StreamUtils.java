/*
 * Reads a stream to its end, either into bytes or into text, through one copy loop with an
 * 8192-byte buffer that the other methods reuse. None of these methods closes either stream.
 */
package com.dordavan.vpdesk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int read;
		// Only the -1 end marker stops the loop, so a stream that never ends keeps this call
		// blocked.
		while ((read = in.read(buffer)) != -1) {
			out.write(buffer, 0, read);
		}
	}

	public static byte[] getBytes(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(in, out);
		return out.toByteArray();
	}

	public static String toString(InputStream in) throws IOException {
		// Decodes with the platform default charset; the overload below takes an explicit
		// encoding.
		return new String(getBytes(in));
	}

	public static String toString(InputStream in, String encoding) throws IOException {
		return new String(getBytes(in), encoding);
	}
}
