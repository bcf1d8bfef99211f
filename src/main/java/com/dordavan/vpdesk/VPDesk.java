/*
 * Launches a desktop client by downloading the jars that a JNLP descriptor on a server lists,
 * caching them under the user's home, and invoking the descriptor's main class through a fresh
 * URLClassLoader. main builds one VPDesk instance, whose constructor redirects console output to a
 * dated log file and sets up proxy and TLS defaults before anything touches the network. Control
 * then takes one of three routes: a server argument goes straight to startApp; startvp or
 * startadmin first ensures a local server answers on port 7007; otherwise a chooser window is
 * shown. startApp runs the descriptor load, jar update and class launch on a background thread
 * behind a splash screen. The same cache root also holds logs, icons and a properties file.
 */
package com.dordavan.vpdesk;

import com.github.markusbernhardt.proxy.ProxySearch;
import com.github.markusbernhardt.proxy.selector.misc.BufferedProxySelector;
import com.dordavan.vpdesk.ico.ICOEncoder;
import com.dordavan.vpdesk.ihm.EasterEggs;
import com.dordavan.vpdesk.ihm.SplashScreen;
import com.dordavan.vpdesk.ihm.WSChooserPanel;
import com.dordavan.vpdesk.util.AppliArgs;
import com.dordavan.vpdesk.util.Base64;
import com.dordavan.vpdesk.util.Downloader;
import com.dordavan.vpdesk.util.GUID;
import com.dordavan.vpdesk.util.JNLPFile;
import com.dordavan.vpdesk.util.MessageManager;
import com.dordavan.vpdesk.util.SplitOutputStream;
import com.dordavan.vpdesk.util.SyncPrintStream;

import java.awt.Desktop;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.filechooser.FileSystemView;

import mslinks.ShellLink;

public class VPDesk {
  
  private static String build;
  public static String VERSION;
  static {
	// build number = days between the two reference dates
	build = Long.toString((int)Math.ceil((new GregorianCalendar(2019, 10, 4).getTimeInMillis() - new GregorianCalendar(2019, 5, 3).getTimeInMillis()) / (1000*60*60*24)));
	VERSION = "1.1."+build;
  }
  
  
  /**
   * Set by the constructor, so getInstance returns the most recently constructed launcher, or null
   * before any construction.
   */
  static VPDesk application;
  
  /**
   * Stays null until the protected run method builds it from the cached jars.
   */
  URLClassLoader urlClassLoader;
  
  AppliArgs appliArgs;

  JDialog dialog;
  JFrame topMainframe;
  MessageManager messages = new MessageManager();
  
  /**
   * Captured by initProxy and restored by setProxyForURL when the URL cannot be reached with the
   * detected selector, so initProxy must run first.
   */
  static ProxySelector defaultProxy;
  
  public static VPDesk getInstance() {
    return application;
  }


  /**
   * Turning on java.net.useSystemProxies before reading the default selector lets that selector
   * follow the operating system's proxy settings.
   */
  static void initProxy() {
    System.setProperty("java.net.useSystemProxies", "true");
    defaultProxy = ProxySelector.getDefault();
  }
  
  /**
   * On Windows this installs a proxy-vole selector whose PAC results are cached per host, 20
   * entries for 14400000 ms, i.e. 4 hours. It then probes the URL, and on any failure restores the
   * selector saved by initProxy. Finally it only logs the proxies chosen for the URL. Every
   * exception is printed, never thrown.
   */
  public static void setProxyForURL(String url) {
    try {
      if(System.getProperty("os.name").indexOf("Windows")>=0) {
        ProxySearch proxySearch = ProxySearch.getDefaultProxySearch();
        proxySearch.setPacCacheSettings(20,14400000, BufferedProxySelector.CacheScope.CACHE_SCOPE_HOST);
        ProxySelector proxySelector  = proxySearch.getProxySelector();
        if (proxySelector != null) {
          System.out.println("Use proxySelector : " + proxySelector.getClass().getName());
          ProxySelector.setDefault(proxySelector);
        }
      }
      try {
        URL urlvp = new URL(url);
        urlvp.openStream().close();
      } catch(Throwable e) {
        System.out.println("Force default ProxySelector");
        ProxySelector.setDefault(defaultProxy);
      }
        
      List<Proxy> l = ProxySelector.getDefault().select(new URI(url));
      Iterator<Proxy> iter = l.iterator();
      while(iter.hasNext()) {
        Proxy proxy = iter.next();
        InetSocketAddress addr = (InetSocketAddress)proxy.address();
        if(addr==null) {
          System.out.println("No Proxy for '" + url + "'");
        } else {
            System.out.println("Use Proxy : " + proxy.type()+" "+addr.getHostName()+" "+addr.getPort() + " for '"+url+"'");
        }
      }
    } catch(Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Installs a TLS default SSLContext whose trust manager forwards each check to the first
   * X509TrustManager of the platform default factory, which init with a null KeyStore builds from
   * the JVM's default trust store.
   */
  static void initTrust() {
    try {
      TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      tmf.init((KeyStore)null);
      X509TrustManager x509Tm = null;
      for (TrustManager tm : tmf.getTrustManagers()) {
        if (tm instanceof X509TrustManager) {
          x509Tm = (X509TrustManager) tm;
          break;
        }
      }
      final X509TrustManager finalTm = x509Tm;
      X509TrustManager customTm = new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
          finalTm.checkClientTrusted(chain, authType);
        }
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
          finalTm.checkServerTrusted(chain, authType);
        }
        public X509Certificate[] getAcceptedIssuers() {
          return finalTm.getAcceptedIssuers();
        }
      };
 
      SSLContext sslContext = SSLContext.getInstance("TLS");
      sslContext.init(null, new TrustManager[] { customTm }, null);
      SSLContext.setDefault(sslContext);
    } catch(Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * initLog runs first so that every later message, including the start banner, goes to both the
   * log file and the console.
   */
  public VPDesk(AppliArgs appliArgs) {
	initLog();
	System.out.println("VPDesk "+VERSION+" start");
	initProxy();
	initTrust();
    this.appliArgs = appliArgs;
    application = this;
    // Registers the bundle under the key MAIN; getMessage looks keys up through this manager.
    messages.addResourceBundle("MAIN", "com/dordavan/vpdesk/resources/messages");
  }
  
  File logFile;
  
  /**
   * When the logs folder is first created, a day value of 0 removes every older vpdesklog_ file
   * from the cache root itself, since the cutoff is the current time. The stream tee wraps the
   * current System.out before it is replaced, so console output keeps working, and stderr shares
   * the same stream.
   */
  private void initLog() {
	try {
	  File parent = new File(getRootCachePath(),"logs");
	  if(!parent.exists()) {
	    cleanLogs(new File(getRootCachePath()), 0); // ANCIENS LOGS VPDESK DANS LE ROOT CACHE 	    
	    parent.mkdirs();
	  }
	  String fileName = MessageFormat.format("vpdesklog_{0,date,yyyyMMdd_HHmmss}",new Date());
	  
	  cleanLogs(parent, 15); // MAX 15 JOURS
	  logFile = new File(parent,fileName+".txt");
	  PrintStream logStream = new PrintStream(logFile);
	  SyncPrintStream stream = new SyncPrintStream(new SplitOutputStream(logStream,System.out));
	  System.setOut(stream);
	  System.setErr(stream);
	} catch (Exception e) {
	  e.printStackTrace();
	}
  }
  
  /**
   * Does nothing when initLog failed before assigning logFile; otherwise opens it with the
   * desktop's default viewer.
   */
  public void showLogs() {
	if(logFile==null) return;
    try {
      Desktop.getDesktop().open(logFile);
    } catch (IOException e) {
      e.printStackTrace(); 
    }
	  
  }
  
  /**
   * Deletes files in parent whose names start with vpdesklog_ and whose modification time is more
   * than day days old. The long cast keeps the cutoff from overflowing int: 25 days is
   * 2,160,000,000 ms, above the int limit. A negative day does nothing, files that fail to delete
   * are only printed, and any error is swallowed.
   */
  public static void cleanLogs(File parent, int day) {
	if(day<0) return;
	try {
	  final long lastDate = System.currentTimeMillis() - ((long)day)*24*60*60*1000;
	  File[] oldfiles = parent.listFiles(new FileFilter() {
		public boolean accept(File pathname) {
		  if(pathname.getName().startsWith("vpdesklog_") && pathname.lastModified()<lastDate) {
		    return true;
		  }
		  return false;
		}
	  });
	  if(oldfiles!=null) {
	    for(File file : oldfiles) {
		  if(!file.delete()) System.out.println(file);
	    }
	  }
	} catch (Throwable e) {
	}
  }
  
  public void start() {
    // With a server argument the client starts at once, passing planning only if given.
    if(appliArgs.hasArg("server")) {
      String startURL = appliArgs.getArg("server");
      String planning = null;
      if(appliArgs.hasArg("planning")) planning = appliArgs.getArg("planning");
      startApp(startURL,"vpclient.jsp",planning);
    } else {
      // getFrame uses DISPOSE_ON_CLOSE, which is what lets windowClosed fire here.
      JFrame frame = getFrame();
      frame.setResizable(false);
      
      frame.setTitle("VPDesk "+VERSION);
      final WSChooserPanel chooser = new WSChooserPanel();
      frame.setContentPane(chooser);
      frame.pack();
      SplashScreen.centerComponent(frame);
      chooser.init();
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosed(WindowEvent e) {
          // Closing the chooser exits with status 1 unless the chooser has set its LAUNCH client
          // property first.
          if(chooser.getClientProperty("LAUNCH")==null) System.exit(1);
        }
      });
      frame.setVisible(true);
    }
  }
  
  /**
   * The AppliArgs handed to run is rebuilt from at most one -Dplanning= token, so the later dev
   * and planning checks in run read only this object. The splash image is the admin one when the
   * starter begins with vpadmin.
   */
  public void startApp(final String startURL, final String starter, String planning) {
    final AppliArgs appliArgs = new AppliArgs(planning==null ? new String[] {} : new String[] {"-Dplanning="+planning});
    SplashScreen.startSplashScreen(getSplashImage(starter.startsWith("vpadmin")), true);
    new Thread(new Runnable() {
      public void run() {
        try {
          // Runs descriptor loading, jar updates and the reflective main call on this
          // LAUNCH_APPLICATION thread; the splash is stopped only after run returns.
          VPDesk.this.run(startURL,starter, appliArgs);
          SplashScreen.stopSplashScreen();
          // Polls once per second until installKonamiCode reports true.
          while(!EasterEggs.installKonamiCode()) {
        	Thread.sleep(1000);
          }
        } catch (Throwable e) {
          e.printStackTrace();
          error("Start error");
          System.exit(0);
        }
      }
    },"LAUNCH_APPLICATION").start();
  }
  
  
  public Image getSplashImage(boolean isAdmin) {
    return getImage(getClass().getResource("/com/dordavan/vpdesk/resources/"+(isAdmin ? "splashadmin.png" : "splashvp.png")));
  }
  
  /**
   * Returns null when the image cannot be read, after logging the URL.
   */
  public Image getImage(URL iurl) {
    try {
      return ImageIO.read(iurl);
    } catch (IOException e) {
      System.out.println("Load Image error: "+iurl);
      e.printStackTrace();
      return null;
    }
  }
  
  
  public static void error(String errortxt) {
    JOptionPane.showMessageDialog(null,errortxt,"Error", JOptionPane.ERROR_MESSAGE);        
  }
  
  public void info(String infotxt) {
    JOptionPane.showMessageDialog(null,infotxt,"Information", JOptionPane.INFORMATION_MESSAGE);        
  }
  
  /**
   * Each failure along the path, descriptor not loaded, no main class or empty jar list, ends the
   * process with status 0. The progress bar maximum equals the jar count because updateJars sets
   * values 1 through n.
   */
  public void run(String url, String starter, AppliArgs args) throws IOException {
    JNLPFile jnlpFile = new JNLPFile();
    if(!jnlpFile.initJnlpFile(url,starter)) {
      error("Enable to load Application");
      System.exit(0);
    }
    SplashScreen.updateText("Starting...");
    String mainClass = jnlpFile.getMainClass();
    if(mainClass==null) {
      System.out.println("No Main class");
      error("No Main class");
      System.exit(0);
    }
    System.out.println("Main class : '"+mainClass+"'");
    ArrayList<String> arguments = jnlpFile.getArguments();
    for(String string : arguments) System.out.println("argument : '"+string+"'");

    ArrayList<String> jars = jnlpFile.getJars();
    if(jars.size()==0) {
      System.out.println("No jar");
      System.exit(0);
    }
    SplashScreen.getProgressBar().setMaximum(jars.size());
     
    for(String string : jars) System.out.println("jar : '"+string+"'");
    updateJars(url,jars);
    SplashScreen.updateText(null);
    // These flags are appended after the descriptor's own arguments, so the launched main receives
    // them last.
    if(args.hasArg("dev")) arguments.add("-Ddev");
    if(args.hasArg("planning")) arguments.add("-Dplanning="+args.getArg("planning"));
    run(url,mainClass,arguments,jars);
  }

  private JFrame getFrame() {
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    frame.setTitle("VPDesk");
    Image img = getImage(getClass().getResource("/com/dordavan/vpdesk/resources/vpicon.png"));
    frame.setIconImages(Arrays.asList(new Image[] {img,img}));
    return frame;
  }
  
  public String getMessage(String key) {
    return messages.getString(key);
  }

  public ClassLoader getClassLoader() {
    return urlClassLoader;
  }
  
  /**
   * urls[i] keeps the same index as jars, so the descriptor's jar order is the class loader's
   * search order despite the reverse loop. The loader's parent is the system class loader. Each
   * jar is read from its GUID name in the per-URL cache, the same names updateJars writes.
   */
  protected void run(String url,String mainClass, ArrayList<String> arguments, ArrayList<String> jars) {
    try {
      setProxyForURL(url);
      
      String path = getCachePath(url);
      ClassLoader sysLoader = ClassLoader.getSystemClassLoader();
      URL[] urls = new URL[jars.size()];
      for(int i=jars.size()-1;i>=0;i--) {
        String jar = jars.get(i);
        String cacheName = getCacheName(jar);
        File jarFile = new File(path,cacheName);
        URL urljar = jarFile.toURI().toURL();
        urls[i] = urljar;
      }
      
      urlClassLoader = new URLClassLoader(urls, sysLoader);
      // Publishing the loader under the UIManager ClassLoader key lets Swing load UI delegate
      // classes from the downloaded jars, and the context loader covers code that loads through
      // the current thread.
      UIManager.getDefaults().put("ClassLoader", urlClassLoader);
      Thread.currentThread().setContextClassLoader(urlClassLoader);
      
      Class classToLoad = urlClassLoader.loadClass (mainClass);
      Method main = classToLoad.getMethod ("main", new Class[] { String[].class });
      String[] args = arguments.toArray(new String[0]);
      // main is static, hence the null receiver; it runs on the calling thread, so run returns
      // only when that main returns.
      main.invoke (null, new Object[] { args });      
      
    } catch (Throwable e) {
      // Any failure from loading to the invoked main itself shows a dialog and exits with status
      // 1.
      error("run error "+e.getMessage());
      System.exit(1);
    }
  }
  
  protected void updateJars(String url,ArrayList<String> jars) {
    long time = System.currentTimeMillis();
    setProxyForURL(url);
    String path = getCachePath(url);
    String rootURL = url;
    if(!rootURL.endsWith("/")) rootURL = rootURL+"/";
    int c=1;
    for(String jar : jars) {
      try {
        String cacheName = getCacheName(jar);
        File destFile = new File(path,cacheName);
        SplashScreen.setProgressValue(c++);
        updateFile(new URL(rootURL+jar), destFile);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    System.out.println("updateJars in "+(System.currentTimeMillis()-time)+" ms");
  }
  
  /**
   * Compares the local file time with the server's last-modified value; any difference, older or
   * newer, triggers a download, as does a missing file. After a download that does not end in the
   * error state, the local time is set to the server's so the next comparison matches. Returns
   * true when the file is current or was downloaded, false otherwise.
   */
  public boolean updateFile(URL url, File destFile) {
    try {
      Downloader dl = new Downloader(url,destFile);
      dl.setDirectDownload(true);
      boolean mustUpdate = false;
      long dlmodified = dl.getLastModified();
      
      if(destFile.exists()) {
        long lmodified = destFile.lastModified();
        if(lmodified!=dlmodified) {
          System.out.println(destFile.getName()+" : "+new Date(lmodified)+" "+new Date(dlmodified));
          mustUpdate=true;
        }
      } else {
        mustUpdate=true;
      }
      if(!mustUpdate) return true;
      if(!destFile.getParentFile().exists()) destFile.getParentFile().mkdirs();
      dl.run();
      if(dl.getState()!=Downloader.DOWNLOAD_STATE_ERROR) {
        destFile.setLastModified(dlmodified);
        return true;
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }
  
  
  /**
   * The folder is .vpdesk on Windows and vpdesk elsewhere. Only when it is newly created on
   * Windows does attrib clear system and read-only and set hidden. A failed mkdirs shows a dialog
   * but the path is still returned.
   */
  protected String getRootCachePath() {
    boolean isWindows = System.getProperty("os.name").indexOf("Windows")>=0;
    File cacheDir = new File(System.getProperty("user.home"), isWindows ? ".vpdesk" : "vpdesk");
    if(!cacheDir.exists()) {
      if(!cacheDir.mkdirs()) {
        error("mkdirs error : "+cacheDir.getAbsolutePath());
      } else {
        if(isWindows) {
          try {
            Runtime.getRuntime().exec(new String[] {"attrib","-s","+h","-r",cacheDir.getAbsolutePath()});
          } catch(Exception e) {
            e.printStackTrace();
          }
        }
      }
    }
    return cacheDir.getAbsolutePath();
  }
  
  /**
   * Each server URL gets its own subfolder named by GUID.makeGUID of the URL; deleteCache and both
   * run paths find it through this same call.
   */
  public String getCachePath(String url) {
    File rootcachedir = new File(getRootCachePath());
    return new File(rootcachedir,GUID.makeGUID(url)).getAbsolutePath();
  }

  protected String getCacheName(String path) {
    return GUID.makeGUID(path);
  }
  
  /**
   * Returns an empty Properties when the cache folder had to be created or properties.txt does not
   * exist; read errors are printed and whatever was loaded is returned.
   */
  public Properties loadProperties() {
    Properties properties = new Properties();
    
    File file = new File(new File(getRootCachePath()),"properties.txt");
    if(!file.getParentFile().exists()) {
      file.getParentFile().mkdirs();
    } else {
      if(file.exists()) {
        try {
          FileInputStream in = new FileInputStream(file);
          try {
            properties.load(in);
          } finally {
            in.close();
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return properties;
  }

  /**
   * Overwrites properties.txt in full with the given set; errors are only printed.
   */
  public void saveProperties(Properties properties) {
    File file = new File(new File(getRootCachePath()),"properties.txt");
    try {
      FileOutputStream out = new FileOutputStream(file);
      try {
        properties.store(out, "VP launcher");
      } finally {
        out.close();
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }


  /**
   * Removes the whole per-URL jar cache, so the next launch downloads every jar again.
   */
  public void deleteCache(String url) {
    File cacheDir = new File(getInstance().getCachePath(url));
    deleteDir(cacheDir);
  }
  
  /**
   * Deletes depth first and stops at the first child that cannot be deleted, leaving it and the
   * entries not yet visited in place.
   */
  private boolean deleteDir(File dir) {
    if (dir.isDirectory()) {
        String[] children = dir.list();
        for (int i=0; i<children.length; i++) {
            boolean success = deleteDir(new File(dir, children[i]));
            if (!success) {
                return false;
            }
        }
    }
    return dir.delete();
  }

  
  public boolean createPlanningShortcut(String url,String planning, String icon) {
    File exefile = getExeFile();
    if(exefile==null) {
      VPDesk.error("createShortcut error");
      return false;
    } 
    
    String lnkName = planning!=null ? planning : "Visual Planning";
    
    if(!createShortcut(new File(FileSystemView.getFileSystemView().getHomeDirectory(),lnkName+".lnk").getAbsolutePath(), exefile.getAbsolutePath(), "-Dserver="+url+(planning!=null ? " \"-Dplanning="+planning+"\"":""), lnkName+"\r\n"+url, icon)) {
      VPDesk.error("createShortcut error");
      return false;
    }
    info(lnkName+" is installed on your desktop");
    return true;
  }

  /**
   * Same as createPlanningShortcut but the arguments hold only the server, and name, or Visual
   * Planning when null, labels the shortcut.
   */
  public boolean createServerShortcut(String url, String name, String icon) {
    File exefile = getExeFile();
    if(exefile==null) {
      VPDesk.error("createShortcut error");
      return false;
    } 
    
    String lnkName = name!=null ? name : "Visual Planning";
    
    if(!createShortcut(new File(FileSystemView.getFileSystemView().getHomeDirectory(),lnkName+".lnk").getAbsolutePath(), exefile.getAbsolutePath(), "-Dserver="+url, lnkName+"\r\n"+url, icon)) {
      VPDesk.error("createShortcut error");
      return false;
    }
    info(lnkName+" is installed on your desktop");
    return true;
  }
  
  /**
   * Returns a file only when the sun.java.command property ends with VPDesk.exe; shortcut creation
   * fails otherwise.
   */
  private static File getExeFile() {
    String exeName = "VPDesk.exe";
    String exePath = System.getProperty("sun.java.command");
    if(exePath.endsWith(exeName)) {
      return new File(exePath);
    }
    return null;
  }
  
  /**
   * An existing shortcut is deleted first so it is replaced. A non-empty icon is Base64-decoded as
   * an image, written as an .ico under the cache's icons folder with a name from GUID.makeGUID of
   * the icon string, and used as the icon; otherwise the exe's own icon is used. Any exception
   * returns false.
   */
  protected boolean createShortcut(String shortcut, String exeFile, String cmdArgs, String name, String icon) {
    try {
      if(new File(shortcut).exists()) new File(shortcut).delete();
      String iconFile = exeFile;
      if(icon!=null && !icon.equals("")) {
        byte[] imageByte = Base64.decode(icon.getBytes("UTF-8"));
        ByteArrayInputStream bis = new ByteArrayInputStream(imageByte);
        BufferedImage image = ImageIO.read(bis);
        File icoDir = new File(getRootCachePath(),"icons");
        if(!icoDir.exists()) icoDir.mkdirs();
        File icoFile = new File(icoDir,GUID.makeGUID(icon)+".ico");
        ICOEncoder.write(image, icoFile);
        iconFile = icoFile.getAbsolutePath();
      }
      ShellLink sl = ShellLink.createLink(exeFile)
        .setWorkingDir(new File(exeFile).getParent())
        .setIconLocation(iconFile)
        .setCMDArgs(cmdArgs)
        .setName(name);
      sl.getHeader().setIconIndex(0);
      sl.saveTo(shortcut);
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  public static void main(String[] args) {
    AppliArgs appliArgs = new AppliArgs(args);
    try {
      // Font and look-and-feel settings are applied before any Swing component is built, including
      // the splash and the chooser.
      System.setProperty("awt.useSystemAAFontSettings","lcd_hrgb");
      System.setProperty("swing.aatext", "true");
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception e) {
      e.printStackTrace();
    } 
    VPDesk app = new VPDesk(appliArgs);
    if(appliArgs.hasArg("startvp") || appliArgs.hasArg("startadmin")) {
      SplashScreen.startSplashScreen(app.getSplashImage(appliArgs.hasArg("startadmin")),false);
      // A server that already answers is reused; otherwise it is launched and waited for before
      // the client starts on localhost.
      if(!isServerStarted()) launchServer();
      waitServerStarted();
      SplashScreen.stopSplashScreen();
      app.startApp("http://localhost:7007/vplanning", appliArgs.hasArg("startvp") ? "vpclient.jsp" : "vpadmin.jsp",null); 
    } else {
      app.start();
    }
  }
  
  /**
   * Sleeps before each check, so even a running server costs one second, and gives up after 20
   * checks, about 20 seconds, with a dialog and exit status 1.
   */
  static void waitServerStarted() {
    boolean started=false;
    for(int i=0;i<20;i++) {
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      if(isServerStarted()) {
        started = true;
        break;
      }
    }
    if(!started) {
      error("Unable to start server");
      System.exit(1);
    }
  }
  
  /**
   * Resolves bin\vp7betasvc.exe against the parent folder of the sun.java.command path and starts
   * it through cmd.exe /C on the SERVERVP thread. Nothing happens when that path has no parent.
   * The process's output and error streams are closed right away and the process is not waited
   * for.
   */
  static void launchServer() {
    String exePath = System.getProperty("sun.java.command");
    final String root = new File(exePath).getAbsoluteFile().getParent();
    if(root!=null) {
      new Thread(new Runnable() {
        public void run() {
          try {
            System.out.println(root+"\\bin\\vp7betasvc.exe");
            String commande [] = {"cmd.exe","/C", root+"\\bin\\vp7betasvc.exe" }; 
            Process p = Runtime.getRuntime().exec(commande);
            p.getErrorStream().close();
            p.getInputStream().close();
          } catch (Exception e) {
            e.printStackTrace();
          }
        }
      },"SERVERVP").start();
    }
  }
  
  /**
   * Reports true only if index.html can be opened on port 7007; each failure, including every
   * unanswered poll from waitServerStarted, prints a stack trace.
   */
  static boolean isServerStarted() {
    try {
      URL url = new URL("http://localhost:7007/vplanning/index.html");
      URLConnection conn = url.openConnection();
      conn.getInputStream().close();
      return true;
    } catch (IOException e) {
      e.printStackTrace();
    }
    return false;
  }
}
