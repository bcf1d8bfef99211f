package com.dordavan.vpdesk.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class URLConnector{
 //! the target url to connect. Contains final url even if url contains redirection.
 protected URL url;
 //! headers of request.
 protected Hashtable<String,String> requestHeaders = new Hashtable<String,String>();
 //! headers of response.
 protected String encoding = null;
 protected String contentType = null;
 //! Contents of response.
 protected byte[] contents = null;
 //! the connection object to communication.
 protected HttpURLConnection httpConnect = null;
 
 //! connection timeout (ms), -1 for no limit.
 protected int timeOut = -1;

 /**
  * Create new connection
  */
 public URLConnector(){
 }

 public URLConnector(URL url){
   this.url = url;
 }
 public URLConnector(String url)throws MalformedURLException{
   this(new URL(url));
 }

 /**
  * Add or remove the specific header to URL request.
  * @param name String the name of header to define.
  * @param value String null to remove header.
 */
 public void setRequestHeader(String name, String value){
  if(value == null){
   requestHeaders.remove(name);
  }else{
   requestHeaders.put(name, value);
  }  
 }
 
 
 /**
  * returns timeout to connect (ms). Return -1 if there is no limit.
  */
 public int getConnectTimeout(){
   return timeOut;
 }

 /*
  * config connection timeout.
  */
 public void setConnectTimeout(int timeOut){
	 this.timeOut = timeOut;
 } 
 
 /**
  * Initializes connection from properties.
  */
 protected void initConnection()throws IOException{
  httpConnect = (HttpURLConnection)url.openConnection();
  // -1 means the timeout is left at the connection's default.
  if (getConnectTimeout() != -1)
      httpConnect.setConnectTimeout(getConnectTimeout());
  boolean setuseragent = false;
  for(Enumeration<String> e=requestHeaders.keys();e.hasMoreElements();){
   String name = e.nextElement();
   String value = requestHeaders.get(name);
   // The name check is case-sensitive, so "user-agent" still gets the default User-Agent added as
   // well.
   if(name.equals("User-Agent")){
    setuseragent = true;
   }
   httpConnect.addRequestProperty(name,value);
  }
  if(!setuseragent){
    httpConnect.addRequestProperty("User-Agent"
     , "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1; .NET CLR 1.1.4322");
  }
  // Cookies are attached after the headers and before connect, while request properties can still
  // be set.
  sendCookie();
 }
 protected void sendCookie(){
   CookieManager.shareInstance().sendCookie(httpConnect);
 }

 
 protected void receiveHeader(){
  encoding = httpConnect.getContentEncoding();
  contentType = httpConnect.getContentType();
  // Once connected, getURL gives the final address after any followed redirects.
  url = httpConnect.getURL();
  receiveCookie();
 }
 
 protected void receiveCookie(){
  CookieManager.shareInstance().receiveCookie(httpConnect);
 }

 /**
  * Connect the Internet.
  * @throws IOException when connection fails.
  */
 public HttpURLConnection connect() throws IOException{
  // The order matters: headers and cookies must be set before connect, and response headers are
  // only valid after it.
  initConnection();
  httpConnect.connect();
  receiveHeader();
  return httpConnect;
 }

 /**
  * Read data from server.
  * @throws IOException when can't read data.
  */
 public void read() throws IOException{
  InputStream in = httpConnect.getInputStream();
  try{
   contents = StreamUtils.getBytes(in);
  }finally{
   in.close();
  }
  // The connection is closed only when this property is "-1". Any other value, including the
  // "60000" default, leaves it open for reuse.
  if(System.getProperty("Application.KeepAliveTimeout", "60000").equals("-1")){
    httpConnect.disconnect();
  }
  // After read, getHttpConnect returns null, and calling read again needs a new connect.
  httpConnect = null;
 }

 /**
  * Read content string.
  * @throws IOException when can't read data.
  */
 public String getStringContents() throws IOException{
   // Try to get charset encoding from the content type, also for gzip content.
   String charset = encoding;
   // When there is no encoding, or only gzip, the charset is taken from Content-Type. For example,
   // "text/html; charset=utf-8" gives "UTF-8".
   if((encoding==null || encoding.equalsIgnoreCase("gzip")) && contentType!=null){
     Pattern p = Pattern.compile(".*[cC]harset=([^;]*).*");
     Matcher m = p.matcher(contentType);
     if(m.find()){
       charset = m.group(1).toUpperCase();
       // With no Content-Encoding, getEncoding then returns this charset.
       if(encoding==null) encoding = charset;
     }
   }

   // Requires read to have filled contents first.
   InputStream in = new ByteArrayInputStream(contents);
   if(encoding!=null && encoding.equalsIgnoreCase("gzip")) in = new GZIPInputStream(in);

   String page;
   if(charset != null && !charset.equalsIgnoreCase("gzip")) {
     try{
       page = StreamUtils.toString(in, charset);
     }catch(UnsupportedEncodingException e){
       page = StreamUtils.toString(in);
     }
   }else{
     page = StreamUtils.toString(in);
   }
   in.close();
   return page;
 }

 /**
  * Return contents of web page in bytes.
  */
 public byte[] getContents(){
  return contents;
 }

 /**
  * @return the contentType
  */
 public String getContentType() {
   return contentType;
 }

 public String getEncoding(){
    return encoding;
 }

 /**
  * Returns the url. If redirection, returns the url effectivelly readed.
  */
 public URL getUrl(){
  return url;
 }

 /**
  * Sets the url. If you read web page before, the previous value can be wrong if redirection occures.
  * @param url URL to set.
  */
 public void setUrl(URL url){
   this.url = url;
 }

 /**
  * Returns the httpConnection used to download.
  * May be useful to know contentLenght and contentType.
  * return null if the connection is done.
  */
 public HttpURLConnection getHttpConnect(){
  return httpConnect;
 }

 /**
  * Quick way to read string.
  * @param url String the address of web page.
  * @return the page read as string.
  * @throws IOException on connection error.
  */
 public String readStringContents(String url) throws IOException{
   // Replaces any earlier url, then runs connect, read and decode in order.
   setUrl(new URL(url));
   connect();
   read();
   return getStringContents();
 }
}
