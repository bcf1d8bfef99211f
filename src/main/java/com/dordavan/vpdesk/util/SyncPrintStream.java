package com.dordavan.vpdesk.util;

import java.io.OutputStream;
import java.io.PrintStream;

/**
 * PrintStream shared by System.out and System.err: flushed at each line, so that
 * the log file and the console stay in step.
 */
public class SyncPrintStream extends PrintStream {

	public SyncPrintStream(OutputStream out) {
		super(out, true);
	}
}
