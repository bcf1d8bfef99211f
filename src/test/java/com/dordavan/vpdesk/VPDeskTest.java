/*
 * End-to-end tests of VPDesk: launching a client described by a JNLP page from TestSupport.Server,
 * the server-wait and launch splashes, downloads cached by their Last-Modified date, Windows
 * shortcuts and their icon, and the log folder. The launch tests build the JNLP page and a jar of
 * the Application classes taken from the test classpath, then call VPDesk.main. They wait for a
 * new Application instance whose frame carries the Alt+Up binding, and then press keys through
 * processKeyBindings on the event thread. Most tests first point user.home at a fresh folder.
 */
package com.dordavan.vpdesk;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordavan.application.Application;
import com.dordavan.vpdesk.ihm.SplashScreen;
import com.dordavan.vpdesk.ihm.UIToolKit;
import com.dordavan.vpdesk.util.AppliArgs;
import com.dordavan.vpdesk.util.Base64;
import com.dordavan.vpdesk.util.GUID;
import com.dordavan.vpdesk.util.StreamUtils;

import java.awt.Image;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import si.SpaceInvaders;

class VPDeskTest {

	/**
	 * An Alt+Up binding in the root pane's focused-window input map is the sign that VPDesk has
	 * hooked the client frame.
	 */
	static final KeyStroke ALT_UP = KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK);

	/** The server's JNLP names the stand-in client, in vpclient.jar. */
	static void serveClient(TestSupport.Server server, String starter, String argument) throws IOException {
		// The starter is the page that VPDesk asks for, such as vpclient.jsp or vpadmin.jsp. The
		// argument goes into the XML unescaped, so it must be valid XML text.
		server.put(starter, "<jnlp>\n<resources>\n<jar href=\"vpclient.jar\" main=\"true\"/>\n</resources>\n"
				+ "<application-desc main-class=\"com.dordavan.application.Application\">\n<argument>" + argument + "</argument>\n</application-desc>\n</jnlp>\n");
		ByteArrayOutputStream jar = new ByteArrayOutputStream();
		JarOutputStream out = new JarOutputStream(jar);
		// Both class files are copied, so the jar also holds the anonymous inner class.
		for (String name : new String[] { "Application.class", "Application$1.class" }) {
			out.putNextEntry(new JarEntry("com/dordavan/application/" + name));
			// Reads the compiled classes that sit next to Application on the test classpath.
			out.write(StreamUtils.getBytes(Application.class.getResourceAsStream(name)));
		}
		out.close();
		// The jar is stored as raw bytes, because put would encode it as text.
		server.pages.put("vpclient.jar", jar.toByteArray());
	}

	/** The window of the client started after the previous one, once VPDesk has put its Konami code on it. */
	static JFrame client(final Application previous) throws Exception {
		TestSupport.waitFor("client window", new Callable<Boolean>() {
			public Boolean call() {
				// Comparing with the instance seen before the launch tells a fresh client from one
				// left over by an earlier test.
				Application application = Application.instance();
				return application != previous && application.getTopFrame() != null
						&& application.getTopFrame().getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(ALT_UP) != null;
			}
		});
		return Application.instance().getTopFrame();
	}

	static void press(final JFrame frame, final int modifiers, final int... keys) throws Exception {
		TestSupport.onEDT(new Runnable() {
			public void run() {
				for (int key : keys)
					SwingUtilities.processKeyBindings(new KeyEvent(frame.getRootPane(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers, key, KeyEvent.CHAR_UNDEFINED));
			}
		});
	}

	static void konami(JFrame frame) throws Exception {
		// All ten keys are sent with Alt held down.
		press(frame, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_UP, KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT,
				KeyEvent.VK_RIGHT, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_B, KeyEvent.VK_A);
	}

	@Test
	void launchesAPlanningFromTheCommandLineWithTheKonamiCode() throws Exception {
		TestSupport.home();
		TestSupport.Server server = new TestSupport.Server(0);
		serveClient(server, "vpclient.jsp", "-Dmode=client");
		Application previous = Application.instance();
		// The planning argument reaches the client after the JNLP's own argument, as the label
		// check below shows.
		VPDesk.main(new String[] { "-Dserver=" + server.url(), "-Dplanning=Rooms" });
		JFrame frame = client(previous);
		// The client's first label shows the arguments it received, joined by <br>.
		String shown = ((JLabel) UIToolKit.getComponents(frame, JLabel.class).get(0)).getText();
		assertTrue(shown.contains("<br>-Dmode=client<br>-Dplanning=Rooms"), shown);
		// The jar must be cached in the server's cache folder under the GUID of its href.
		assertTrue(new File(VPDesk.getInstance().getCachePath(server.url()), GUID.makeGUID("vpclient.jar")).isFile());
		// the Konami code shows the game over the client, Escape hides it, the code shows it again
		konami(frame);
		assertTrue(frame.getGlassPane().isVisible() && !UIToolKit.getComponents(frame.getGlassPane(), SpaceInvaders.class).isEmpty());
		press(frame, 0, KeyEvent.VK_ESCAPE);
		assertFalse(frame.getGlassPane().isVisible());
		konami(frame);
		assertTrue(frame.getGlassPane().isVisible());
	}

	@Test
	void startsTheAdministrationOnceTheLocalServerAnswers() throws Exception {
		TestSupport.home();
		// Fixed port 7007, because -Dstartadmin without -Dserver must find this server; the test
		// fails if that port is busy.
		TestSupport.Server server = new TestSupport.Server(7007);
		server.put("index.html", "<html></html>");
		serveClient(server, "vpadmin.jsp", "-Dmode=admin");
		Application previous = Application.instance();
		VPDesk.main(new String[] { "-Dstartadmin" });
		String shown = ((JLabel) UIToolKit.getComponents(client(previous), JLabel.class).get(0)).getText();
		assertTrue(shown.contains("<br>-Dmode=admin"), shown);
		// Stopping the server frees the fixed port for later runs.
		server.server.stop(0);
	}

	@Test
	void launchServerTakesTheWorkingFolderForAJarWithoutFolder() {
		// The property holds the launch command line, and it is restored in finally so that later
		// tests see the real value.
		String command = System.getProperty("sun.java.command");
		System.setProperty("sun.java.command", "vpdesk.jar -Dstartadmin");
		try {
			// The test passes if launchServer returns without throwing for a jar name that has no
			// folder part.
			VPDesk.launchServer();
		} finally {
			System.setProperty("sun.java.command", command);
		}
	}

	@Test
	void theLaunchSplashFollowsTheServerWaitSplash() throws Exception {
		Image splash = TestSupport.vpdesk().getSplashImage(true);
		// A start without a progress bar, then a start with one, checks that the second start
		// works after the first has stopped.
		SplashScreen.startSplashScreen(splash, false);
		SplashScreen.stopSplashScreen();
		SplashScreen.startSplashScreen(splash, true);
		assertTrue(SplashScreen.getProgressBar() != null);
		SplashScreen.stopSplashScreen();
	}

	@Test
	void updateFileDownloadsOnlyWhatChanged() throws Exception {
		VPDesk app = TestSupport.vpdesk();
		TestSupport.Server server = new TestSupport.Server(0);
		server.put("a.jar", "one");
		// 1500000000000 ms is a whole number of seconds, so the date survives the HTTP round trip,
		// whose dates have a resolution of one second.
		server.modified.put("a.jar", 1500000000000L);
		URL url = new URL(server.url() + "/a.jar");
		File dest = new File(app.getCachePath(server.url()), "a");
		assertTrue(app.updateFile(url, dest));
		assertEquals("one", new String(Files.readAllBytes(dest.toPath())));
		// The file takes the server's date, which the next calls compare against.
		assertEquals(1500000000000L, dest.lastModified());
		server.put("a.jar", "two");
		// New content with the same date: updateFile still returns true but keeps the old bytes,
		// so it decides by date and not by content.
		assertTrue(app.updateFile(url, dest));
		assertEquals("one", new String(Files.readAllBytes(dest.toPath())));
		server.modified.put("a.jar", 1600000000000L);
		// A later date makes it download the file again.
		assertTrue(app.updateFile(url, dest));
		assertEquals("two", new String(Files.readAllBytes(dest.toPath())));
		// A 404 response gives false.
		assertFalse(app.updateFile(new URL(server.url() + "/missing.jar"), new File(dest.getParentFile(), "b")));
	}

	@Test
	void makesTheShortcutsIconIntoAnIco() throws Exception {
		VPDesk app = TestSupport.vpdesk();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 32×32 ARGB image is enough to test the conversion.
		ImageIO.write(new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB), "png", png);
		String icon = Base64.encodeToString(png.toByteArray(), true);
		// mslinks writes the .lnk itself only from a Windows path
		app.createShortcut(new File(app.getRootCachePath(), "Rooms.lnk").getAbsolutePath(), "C:\\VPDesk\\VPDesk.exe", "-Dserver=http://localhost/vplanning", "Rooms", icon);
		// The .ico file is named by the GUID of the Base64 text, so the same icon text always maps
		// to the same file.
		byte[] ico = Files.readAllBytes(new File(app.getRootCachePath(), "icons/" + GUID.makeGUID(icon) + ".ico").toPath());
		// ICO header: reserved 0, type 1 and a count of one image, followed by the first directory
		// entry's width and height of 32.
		assertArrayEquals(new byte[] { 0, 0, 1, 0, 1, 0, 32, 32 }, Arrays.copyOf(ico, 8));
		// Offset 22 lies just past the 6-byte header and the single 16-byte entry, where the image
		// data starts. 0x89 opens the PNG signature, so the image is stored as PNG.
		assertEquals((byte) 0x89, ico[22]);
		// a planning's name is one argument of the shortcut, spaces included
		final String[] shortcutArgs = new String[1];
		// This subclass records the arguments instead of writing a file.
		final VPDesk windows = new VPDesk(new AppliArgs(new String[0])) {
			protected boolean createShortcut(String shortcut, String exeFile, String cmdArgs, String name, String icon) {
				shortcutArgs[0] = cmdArgs;
				return true;
			}
		};
		String command = System.getProperty("sun.java.command");
		// Makes the launch command a Windows executable for the length of the call.
		System.setProperty("sun.java.command", "C:\\VPDesk\\VPDesk.exe");
		try {
			// invokeLater is used here, not onEDT, because the information dialog is modal and
			// would block the wait below.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					windows.createPlanningShortcut("http://localhost/vplanning", "Meeting rooms", null);
				}
			});
			TestSupport.answer(TestSupport.dialog("Information"), JOptionPane.OK_OPTION);
		} finally {
			System.setProperty("sun.java.command", command);
		}
		// The server argument has no space, so it stays unquoted.
		assertEquals("-Dserver=http://localhost/vplanning \"-Dplanning=Meeting rooms\"", shortcutArgs[0]);
	}

	@Test
	void logsEachRunAndRemovesTheLogsOver15Days() throws Exception {
		File logs = new File(TestSupport.home(), "vpdesk/logs");
		logs.mkdirs();
		// 16 days is past the 15-day limit and 14 is within it. other.txt is just as old but lacks
		// the vpdesklog_ name, so it stays.
		File old = log(logs, "vpdesklog_old.txt", 16), recent = log(logs, "vpdesklog_recent.txt", 14), other = log(logs, "other.txt", 16);
		// Construction alone removes the old logs and sends System.err to the log file, as the
		// checks that follow show.
		VPDesk app = new VPDesk(new AppliArgs(new String[0]));
		System.err.println("an error");
		assertFalse(old.exists());
		assertTrue(recent.exists() && other.exists());
		String logged = new String(Files.readAllBytes(app.logFile.toPath()));
		assertTrue(logged.contains("VPDesk " + VPDesk.VERSION + " start") && logged.contains("an error"), logged);
	}

	static File log(File dir, String name, int days) throws IOException {
		File file = new File(dir, name);
		file.createNewFile();
		// 24L makes the product a long. Sixteen days is 1,382,400,000 ms, which still fits an int,
		// but 25 days, 2,160,000,000 ms, would overflow without it.
		file.setLastModified(System.currentTimeMillis() - days * 24L * 3600 * 1000);
		return file;
	}
}
