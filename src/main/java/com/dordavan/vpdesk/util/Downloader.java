/*
 * Fetches a URL into a file on its own thread, either straight into the target or through a
 * temporary file that is copied over when the transfer ends, and exposes size, elapsed and
 * estimated remaining time for polling. The constructor creates the thread, start launches run,
 * and join or the static download helper waits for it. The volatile state field is shared between
 * threads: run moves it from unknown to in-process to terminated or error, and interrupt sets
 * error so the read loop stops at its next pass and the partial temporary data is deleted.
 */
package com.dordavan.vpdesk.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class Downloader implements Runnable
{

    
    public static final int DOWNLOAD_STATE_ERROR = 1,  DOWNLOAD_STATE_PROCESS = 2,  DOWNLOAD_STATE_UNKNOW = 3,  DOWNLOAD_STATE_TERMINATED = 4;
    private URL url;
    private File destfile;
    /**
     * -1 means the length is unknown, which is what getContentLength reports when the server sends
     * none; the progress fields are then not updated.
     */
    private long totalSize = -1;
    /**
     * Advanced only while totalSize is known, so it stays 0 for downloads of unknown length.
     */
    private long currentSize = 0;
    /**
     * Estimated remaining and elapsed milliseconds as of the last progress update; both stay -1
     * until the first one.
     */
    private long remindingTime = -1;
    private long currentTime = -1;
    /**
     * Volatile because interrupt writes it from another thread while run polls it inside the read
     * loop.
     */
    private volatile int state = DOWNLOAD_STATE_UNKNOW;
    private boolean directDownload = false;
    private Thread thread = null;
    private boolean verbose = true;

    /**
     * Downloads directly into destfile and waits until done.
     * @param url
     * @param destfile
     * @return the final download state
     */
    public static int download(URL url, File destfile)
    {
        Downloader dl =new Downloader(url, destfile);
        dl.setDirectDownload(true);
        dl.start();
        // Blocks until run ends; if the calling thread is interrupted meanwhile, join returns
        // early and the state read next may still be unknown or in-process.
        dl.join();
	return dl.getState();
    }

    public Downloader(URL url, String destfile)
    {
        this(url, new File(destfile));
    }

    public Downloader(URL url, File destfile)
    {
        this.url = url;
        this.destfile = destfile;
        // One thread per instance, so start works once; a second Thread.start throws
        // IllegalThreadStateException.
        thread = new Thread(this);
    }

    public File getDestfile()
    {
        return destfile;
    }
    public long getLastModified()
    {
        try
        {
            // A separate connection with a 500 ms connect timeout, used only for the Last-Modified
            // header; the result is epoch milliseconds, or 0 when the header is absent or any
            // exception occurs.
            URLConnection http = url.openConnection();
            http.addRequestProperty("User-Agent", "Internet Explorer/6.0 (windows; U; NT 4.0)");
            http.setConnectTimeout(500);
            http.connect();
 
            return http.getLastModified();
        }
        catch (Exception e)
        {
            return 0;
        }

    }

    public void start()
    {
        thread.start();
    }

    

    public void run()
    {
        try
        {
            if (verbose)
            {
                System.out.println("Start Download for " + url.toString());
            }
            File tmpFile = destfile;
            if (!isDirectDownload())
            {
                // Keeps destfile untouched until the whole body has arrived; the temporary file is
                // copied over only on success.
                tmpFile = File.createTempFile("hpdl", "tmp");
            }
            URLConnection http = url.openConnection();
            http.addRequestProperty("User-Agent", "Internet Explorer/6.0 (windows; U; NT 4.0)");
            http.connect();
            
            try
            {
                totalSize = http.getContentLength();
            }
                    catch (Exception e)
            {
            }

            // When destfile is a directory, the Content-Disposition name picks the file inside it:
            // the text after the first '=', cut at ';', unquoted and stripped of any path, e.g.
            // attachment; filename="a/b.zip" gives b.zip.
            if (http.getHeaderField("content-disposition") != null && destfile.isDirectory())
            {
                String content_disposition = http.getHeaderField("content-disposition");
                if (content_disposition.indexOf("=") != -1)
                {
                    String filename = content_disposition.substring(content_disposition.indexOf("=") + 1);
                    filename = filename.split(";")[0].trim().replace("\"", "");
                    filename = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
                    File target = new File(destfile, filename);
                    File targetParent = target.getCanonicalFile().getParentFile();
                    // The name is used only if it is non-empty and its canonical parent is
                    // destfile itself, so a name such as .. is rejected and destfile stays the
                    // directory.
                    if (filename.length() > 0 && targetParent != null && targetParent.equals(destfile.getCanonicalFile()))
                    {
                        destfile = target;
                    }
                }
            }
            state = DOWNLOAD_STATE_PROCESS;
            InputStream in = new BufferedInputStream(http.getInputStream());
            OutputStream bout = isDirectDownload() ? new FileOutputStream(destfile) : new FileOutputStream(tmpFile);
            long btime = System.currentTimeMillis();
            // look every 1 Mo
            int maxcount = 1024 * 1024;
            int c = 0;
			int read = -1;
            byte[] buffer = new byte[maxcount];
            try
            {
                while ((read = in.read(buffer)) != -1)
                {
                    c+=read;
                    bout.write(buffer,0,read);
                    // Progress is recomputed once more than 1 MiB has been read since the last
                    // update and the total is known; remaining time scales elapsed time per byte,
                    // e.g. 2 MiB read in 4000 ms of a 6 MiB file gives 4000 / 2 MiB × 4 MiB = 8000
                    // ms.
                    if (c > maxcount && totalSize != -1)
                    {
                        currentSize += c;
                        long difft = System.currentTimeMillis() - btime;
                        double perevt = (double) difft / (double) currentSize;
                        remindingTime = (long) (perevt * (totalSize - currentSize));
                        currentTime = difft;
                        c = 0;
                    }
                
                    // This is the interrupt
                    if (state == DOWNLOAD_STATE_ERROR)
                        break;
                
                }
            }
            finally
            {
                in.close();
                bout.close();
            }
            // Adds the bytes read since the last update so the final figures cover the whole body.
            if (totalSize != -1)
            {
                currentSize += c;
                long difft = System.currentTimeMillis() - btime;
                double perevt = (double) difft / (double) currentSize;
                remindingTime = (long) (perevt * (totalSize - currentSize));
                currentTime = difft;
            }
             // After interrupt the partial data is discarded and the state stays ERROR.
             if (state==DOWNLOAD_STATE_ERROR){
                 tmpFile.delete();
                 return;
             }
            if (!isDirectDownload())
            {
                copyFile(tmpFile, destfile);
                tmpFile.delete();
            }
            state = DOWNLOAD_STATE_TERMINATED;
            if (verbose)
            {
                // Elapsed time prints as minutes:seconds without padding, e.g. 125000 ms prints
                // 2:5; speed is currentSize in KiB per second, so it shows 0 when the size was
                // unknown.
                long min = (System.currentTimeMillis() - btime) / 60000;
                long sec = (System.currentTimeMillis() - btime - min * 60000) / (1000);
                int speed = (int)Math.round((double)currentSize / 1024.0 /((double)(System.currentTimeMillis() - btime)/1000.0));
                System.out.println("Finish Download for " + url.toString()+" in "+min+":"+sec+" speed: "+speed+" kB/s");
            }
	    
        }
        catch (Exception e)
        {
            System.out.println("Download error for " + url.toString());
            System.out.println(e.getMessage());
            // In direct mode a partly written target is removed so no truncated file is left under
            // that name.
            if (isDirectDownload() && destfile.exists())
                destfile.delete();
            state = DOWNLOAD_STATE_ERROR;
            
        }

    }

    /**
     * The target is opened only after the source is open, and the nested finally blocks close both
     * even when the copy throws.
     */
    public  void copyFile(File from, File to) throws FileNotFoundException, IOException
    {
        FileInputStream fromStream = new FileInputStream(from);
        try
        {
            FileOutputStream toStream = new FileOutputStream(to);
            try
            {
                StreamUtils.copy(fromStream, toStream);
            }
            finally
            {
                toStream.close();
            }
        }
        finally
        {
            fromStream.close();
        }
    }

    public boolean isVerbose()
    {
        return verbose;
    }

    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    public long getCurrentSize()
    {
        return currentSize;
    }

    public long getRemindingTime()
    {
        return remindingTime;
    }

    public long getTotalSize()
    {
        return totalSize;
    }

    public long getCurrentTime()
    {
        return currentTime;
    }

    public int getState()
    {
        return state;
    }

    public boolean isDirectDownload()
    {
        return directDownload;
    }

    public void setDirectDownload(boolean directDownload)
    {
        this.directDownload = directDownload;
    }
    
    /**
     * If the waiting thread is interrupted, its interrupt flag is restored and the method returns
     * while the download carries on.
     */
    public void join()
    {
        try
        {
            thread.join();
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
    /**
     * Setting ERROR is what stops the transfer: the read loop checks it after each read, and run
     * then deletes the partial data.
     */
    public void interrupt()
    {
        try
        {
            // Break the download process
            state = DOWNLOAD_STATE_ERROR;
            thread.interrupt();
        }
        catch (Exception e)
        {
        }
    }
}
