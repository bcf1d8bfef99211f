/*
 * Tests of the server chooser panel against one shared TestSupport.Server. The server serves a
 * JNLP page, an application.properties file with a title and an icon, and an XML list of four
 * public plannings. Each test writes the ExternServer property through servers() and builds or
 * starts a WSChooserPanel. It then reads entries through the list's cell renderer on the event
 * thread. Dialogs that the panel opens are found and answered from the test thread with the
 * TestSupport helpers, so the code that opens them runs through invokeLater. The tests cover
 * listing, F5 reload, adding and deleting servers, keeping the background, and the about dialog.
 */
package com.dordavan.vpdesk.ihm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordavan.vpdesk.TestSupport;
import com.dordavan.vpdesk.VPDesk;
import com.dordavan.vpdesk.util.Base64;
import com.dordavan.vpdesk.util.StringUtil;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WSChooserPanelTest {

	/**
	 * Started once for the whole class; no test changes its pages.
	 */
	static TestSupport.Server server;

	@BeforeAll
	static void serve() throws Exception {
		server = new TestSupport.Server(0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 48×48 image; the site icon width asserted later comes from it.
		ImageIO.write(new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB), "png", png);
		// Encoded without line separators, because the value sits on a single properties line and
		// inside XML text.
		String icon = Base64.encodeToString(png.toByteArray(), false);
		server.put("vpclient.jsp", "<jnlp/>");
		// The key includes the query string, because pages are keyed by their full path after
		// /vplanning/.
		server.put("getfile.do?file=configuration/application.properties", "Application.Title=Planning Server\nApplication.VPIcon=data:image/png;base64," + icon + "\n");
		// Four plannings: Rooms has a two-line description and the icon, Cars has an empty
		// description and an empty icon, Vans has no Icon item at all, and Bikes has an icon value
		// that must fall back.
		server.put("ws/rest/planning/getpublic", "<list><entities><item><entityName>Name</entityName><entityValue>Rooms</entityValue></item>"
				+ "<item><entityName>Description</entityName><entityValue>Meeting\nrooms</entityValue></item><item><entityName>Icon</entityName><entityValue>" + icon
				+ "</entityValue></item></entities><entities><item><entityName>Name</entityName><entityValue>Cars</entityValue></item>"
				+ "<item><entityName>Description</entityName><entityValue></entityValue></item><item><entityName>Icon</entityName><entityValue></entityValue></item></entities>"
				+ "<entities><item><entityName>Name</entityName><entityValue>Vans</entityValue></item><item><entityName>Description</entityName><entityValue></entityValue></item></entities>"
				+ "<entities><item><entityName>Name</entityName><entityValue>Bikes</entityValue></item><item><entityName>Description</entityName><entityValue></entityValue></item>"
				+ "<item><entityName>Icon</entityName><entityValue>AAAA</entityValue></item></entities></list>");
	}

	static void servers(String... urls) {
		Properties p = VPDesk.getInstance().loadProperties();
		// The servers are stored as one comma-separated property, in the order given.
		p.setProperty("ExternServer", StringUtil.unsplit(urls, ","));
		VPDesk.getInstance().saveProperties(p);
	}

	/** A copy of the label that the list shows for an entry, taken while no painting uses the renderer. */
	static JLabel cell(final WSChooserPanel chooser, final int index) throws Exception {
		final JLabel[] cell = new JLabel[1];
		TestSupport.onEDT(new Runnable() {
			public void run() {
				// The renderer returns a container whose first child is the label. The same index
				// serves as both value and position, with the entry neither selected nor focused.
				JLabel label = (JLabel) ((Container) chooser.wsList.getCellRenderer().getListCellRendererComponent(chooser.wsList, chooser.wsList.getModel().getElementAt(index), index, false, false)).getComponent(0);
				// A new label keeps the text and icon even if the renderer component is reused
				// later.
				cell[0] = new JLabel(label.getText(), label.getIcon(), JLabel.LEFT);
			}
		});
		return cell[0];
	}

	static void click(final AbstractButton button) {
		// invokeLater keeps a modal dialog opened by the click from blocking the test thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
	}

	@Test
	void showsTheServerWithItsTitleIconAndPlannings() throws Exception {
		VPDesk app = TestSupport.vpdesk();
		servers(server.url());
		// start shows the chooser frame, titled with the version, and its content pane is the
		// panel.
		app.start();
		WSChooserPanel found = null;
		for (Frame frame : Frame.getFrames())
			if (frame.isShowing() && frame.getTitle().equals("VPDesk " + VPDesk.VERSION))
				found = (WSChooserPanel) ((JFrame) frame).getContentPane();
		final WSChooserPanel chooser = found;
		TestSupport.waitFor("plannings", new Callable<Boolean>() {
			public Boolean call() {
				// A size of 4 equals the number of plannings served, so the list shows the
				// plannings of the single server rather than the server itself.
				return chooser.wsList.getModel().getSize() == 4;
			}
		});
		String rooms = cell(chooser, 0).getText();
		// The newline in the description becomes <br> in the cell's HTML.
		assertTrue(rooms.contains("<h2>Rooms</h2>") && rooms.contains("Meeting<br>rooms"), rooms);
		assertTrue(cell(chooser, 1).getText().contains("<h2>Cars</h2>"));
		// a planning without an icon, or with one that is no image, shows the planning icon
		assertEquals(chooser.planningicon, cell(chooser, 2).getIcon());
		assertEquals(chooser.planningicon, cell(chooser, 3).getIcon());
		TestSupport.onEDT(new Runnable() {
			public void run() {
				// The click runs on the event thread before the next cell is read, so the list
				// already shows the servers.
				chooser.backButton.doClick();
			}
		});
		JLabel site = cell(chooser, 0);
		assertTrue(site.getText().contains("<h2>Planning Server</h2>") && site.getText().contains(server.url()), site.getText());
		// The site icon keeps the 48-pixel source image.
		assertEquals(48, ((ImageResizableIcon) site.getIcon()).getImage().getWidth(null));
		// icons keep their own height
		assertEquals(20, new ImageResizableIcon(new ImageIcon(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB))).getIconHeight());
		assertEquals(20, new ImageResizableIcon(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB)).getIconHeight());
		// With no image, the icon falls back to a height of 32.
		assertEquals(32, new ImageResizableIcon((Image) null).getIconHeight());
	}

	@Test
	void f5ReloadsTheServersOutsideTheEventThread() throws Exception {
		TestSupport.vpdesk();
		// The list shows both entries, even though nothing is expected to answer on port 1.
		servers("http://localhost:1/vplanning", server.url());
		final WSChooserPanel chooser = new WSChooserPanel();
		chooser.initList();
		TestSupport.waitFor("servers", new Callable<Boolean>() {
			public Boolean call() {
				return chooser.wsList.getModel().getSize() == 2;
			}
		});
		// a server that takes the request and does not answer
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		final String url = "http://127.0.0.1:" + silent.getLocalPort() + "/vplanning";
		servers(url, server.url());
		final CountDownLatch pressed = new CountDownLatch(1);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Calls the F5 action directly on the event thread; the latch counts down only
				// when the action returns.
				chooser.wsList.getActionForKeyStroke(KeyStroke.getKeyStroke("F5")).actionPerformed(null);
				pressed.countDown();
			}
		});
		try {
			// If the reload waited for the servers on the event thread, the silent server would
			// hold it, and the latch would not count down within 5 seconds.
			assertTrue(pressed.await(5, TimeUnit.SECONDS), "F5 waits for the servers");
		} finally {
			// Closing the socket ends the hanging request, so the reload can finish.
			silent.close();
		}
		TestSupport.waitFor("reloaded", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// The silent URL at the top of the list shows that the reload read the new
				// property.
				return cell(chooser, 0).getText().contains(url);
			}
		});
	}

	@Test
	void addsAServerOnceItIsValid() throws Exception {
		VPDesk app = TestSupport.vpdesk();
		TestSupport.Server added = new TestSupport.Server(0);
		added.put("vpclient.jsp", "<jnlp/>");
		servers(server.url());
		final WSChooserPanel chooser = new WSChooserPanel();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// addURL shows a modal input dialog, so it runs later and the test answers it from
				// its own thread.
				chooser.addURL();
			}
		});
		// An ftp URL and an http path with no JNLP page behind it are both refused. Each refusal
		// shows an error dialog, and then the input is asked for again.
		for (String invalid : new String[] { "ftp://localhost/vplanning", added.url() + "/nothing" }) {
			JDialog ask = TestSupport.dialog(app.getMessage("ADDURL.comments"));
			((JTextField) UIToolKit.getComponents(ask, JTextField.class).get(0)).setText(invalid);
			TestSupport.answer(ask, JOptionPane.OK_OPTION);
			JDialog error = TestSupport.dialog("Error");
			assertEquals(invalid + "\nInvalid server.", ((JOptionPane) UIToolKit.getComponents(error, JOptionPane.class).get(0)).getMessage());
			TestSupport.answer(error, JOptionPane.OK_OPTION);
		}
		JDialog ask = TestSupport.dialog(app.getMessage("ADDURL.comments"));
		((JTextField) UIToolKit.getComponents(ask, JTextField.class).get(0)).setText(added.url() + "/index.jsp");
		TestSupport.answer(ask, JOptionPane.OK_OPTION);
		TestSupport.waitFor("server saved", new Callable<Boolean>() {
			public Boolean call() {
				return chooser.wsList.getModel().getSize() == 2;
			}
		});
		// The new server goes first in the property.
		assertEquals(added.url() + "," + server.url(), app.loadProperties().getProperty("ExternServer"));
	}

	@Test
	void deletesAServerWithItsCache() throws Exception {
		VPDesk app = TestSupport.vpdesk();
		// The cache folder is found from the URL alone, so this server need not answer.
		String down = "http://localhost:1/vplanning";
		servers(down, server.url());
		File cache = new File(app.getCachePath(down));
		cache.mkdirs();
		new File(cache, "jar").createNewFile();
		final WSChooserPanel chooser = new WSChooserPanel();
		chooser.initList();
		TestSupport.onEDT(new Runnable() {
			public void run() {
				// Selecting and deleting happen in one event-thread call, so delURL sees the
				// selection.
				chooser.wsList.setSelectedIndex(0);
				chooser.delURL();
			}
		});
		assertEquals(server.url(), app.loadProperties().getProperty("ExternServer"));
		// The folder is removed together with the file inside it.
		assertFalse(cache.exists());
	}

	@Test
	void keepsTheBackgroundForTheNextRuns() throws Exception {
		VPDesk app = TestSupport.vpdesk();
		final WSChooserPanel chooser = new WSChooserPanel();
		TestSupport.onEDT(new Runnable() {
			public void run() {
				((JCheckBoxMenuItem) UIToolKit.getComponents(chooser.popupMenu, JCheckBoxMenuItem.class).get(0)).doClick();
			}
		});
		// Clicking the popup's first check box item saves the current background number in the
		// Background property.
		assertEquals(Integer.toString(chooser.bgNum), app.loadProperties().getProperty("Background"));
		// Three new panels all take the saved number.
		for (int i = 0; i < 3; i++)
			assertEquals(chooser.bgNum, new WSChooserPanel().bgNum);
	}

	@Test
	void aboutShowsTheVersionAndTheSystemProperties() throws Exception {
		VPDesk app = TestSupport.vpdesk();
		// The about dialog is modal, hence click, which does not wait.
		click(new WSChooserPanel().maboutButton);
		JDialog about = TestSupport.dialog(app.getMessage("ABOUT.text"));
		AboutPanel panel = (AboutPanel) UIToolKit.getComponents(about, AboutPanel.class).get(0);
		// The about panel's second child is the label that carries the version text.
		assertTrue(((JLabel) panel.getComponent(1)).getText().contains("VPDesk 1.1.154"));
		// The first button opens the ENV dialog with the system properties.
		click((AbstractButton) UIToolKit.getComponents(panel, JButton.class).get(0));
		JDialog infos = TestSupport.dialog("ENV");
		// The properties appear as name:value text.
		assertTrue(((JTextArea) UIToolKit.getComponents(infos, JTextArea.class).get(0)).getText().contains("java.version:" + System.getProperty("java.version")));
		// Closes the inner dialog before the outer one, each button found by UIToolKit.getChild
		// under "Close".
		click((AbstractButton) UIToolKit.getChild(infos.getContentPane(), "Close"));
		click((AbstractButton) UIToolKit.getChild(about.getContentPane(), "Close"));
	}
}
