/*
 * Duplicates every write, flush and close onto two underlying streams, skipping either one that is
 * null. Each target is locked on its own monitor for the call, so other code locking the same
 * stream object cannot interleave within a call, but the two streams are not updated as one step.
 */
package com.dordavan.vpdesk.util;

import java.io.IOException;
import java.io.OutputStream;

public class SplitOutputStream extends OutputStream {

	private OutputStream stream1;
	private OutputStream stream2;

	public SplitOutputStream(OutputStream stream1, OutputStream stream2) {
		this.stream1 = stream1;
		this.stream2 = stream2;
	}

	public void write(int b) throws IOException {
            try{
                // stream1 is written before stream2, and an exception from stream1 leaves stream2
                // unwritten for that call.
                if (stream1!=null){
                    synchronized (stream1) {
				stream1.write(b);
                    }
                }
			if (stream2!=null){
                            synchronized (stream2) {
                                stream2.write(b);
                            }
			}
            }catch(NullPointerException e){
				
                              }
	}

	public void write(byte[] b) throws IOException {
            try{
                if (stream1!=null){
				synchronized (stream1) {
					stream1.write(b);
				}}
			if (stream2!=null){
				synchronized (stream2) {
					stream2.write(b);
				}
			}
            }catch(NullPointerException e){
			}
	}

	public void write(byte[] b, int off, int len) throws IOException {
            try{
		if (stream1!=null){
			synchronized (stream1) {
				stream1.write(b, off, len);
			}}
			if (stream2!=null){
				synchronized (stream2) {
					stream2.write(b, off, len);
				}}
            }catch(NullPointerException e){
			}
	}

	@Override
	public void flush() throws IOException {
            try{
		if (stream1!=null){
			synchronized (stream1) {
				stream1.flush();
			}}
			if (stream2!=null){
				synchronized (stream2) {
					stream2.flush();
				}}
            }catch(NullPointerException e){
			}
	}

	@Override
	public void close() throws IOException {
            try{
		// The finally block closes stream2 even when closing stream1 throws, though that exception
		// still propagates.
		try{
		if (stream1!=null){
			synchronized (stream1) {
				stream1.close();
			}}
		}finally{
			if (stream2!=null){
				synchronized (stream2) {
					stream2.close();
				}}
		}
            }catch(NullPointerException e){
			}
	}

}
