/*
 * Test helpers shared by the suites. They provide an embedded HTTP server that serves canned pages
 * under /vplanning, a throwaway user.home, a polling wait, and Swing helpers that find a showing
 * dialog by its title and answer its option pane on the event thread. The pages, dates, headers
 * and cookies of the server are public maps that tests fill before the call under test and read
 * afterwards. The tests poll with waitFor for results that appear on other threads.
 */
package com.dordavan.vpdesk;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordavan.vpdesk.ihm.UIToolKit;
import com.dordavan.vpdesk.util.AppliArgs;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class TestSupport {

	/**
	 * A Visual Planning server for the tests: /vplanning/PATH answers the page put under PATH
	 * (query included), with its Last-Modified date if it has one, the headers put under PATH
	 * (name, value, ...) and a session cookie;
	 * /vplanning/moved/PATH redirects to /vplanning/PATH.
	 */
	public static class Server implements HttpHandler {
		public HttpServer server;
		/**
		 * Keyed by the path after /vplanning/ with the query string included, so "get.do?id=1" and
		 * "get.do" are different pages.
		 */
		public Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
		/**
		 * Epoch milliseconds, sent back as an RFC 1123 Last-Modified header.
		 */
		public Map<String, Long> modified = new ConcurrentHashMap<String, Long>();
		/**
		 * Flat name/value pairs, read two at a time, so the array must have an even length.
		 */
		public Map<String, String[]> headers = new ConcurrentHashMap<String, String[]>();
		/**
		 * One entry per request, in arrival order; a request without a Cookie header records the
		 * text "null".
		 */
		public List<String> cookies = new CopyOnWriteArrayList<String>();

		public Server(int port) throws IOException {
			// Port 0 lets the system choose a free port, and url() reads the actual port back; a
			// backlog of 0 takes the system default.
			server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
			server.createContext("/vplanning/", this);
			server.start();
		}

		public String url() {
			return "http://localhost:" + server.getAddress().getPort() + "/vplanning";
		}

		public void put(String path, String page) {
			pages.put(path, page.getBytes());
		}

		public void handle(HttpExchange exchange) throws IOException {
			// The raw URI keeps the query string, which matches how the pages are keyed.
			String path = exchange.getRequestURI().toString().substring("/vplanning/".length());
			cookies.add(String.valueOf(exchange.getRequestHeaders().getFirst("Cookie")));
			// The cookie value is this server's port, so a test can tell which server set it.
			exchange.getResponseHeaders().add("Set-Cookie", "VPSESSION=" + server.getAddress().getPort() + "; Path=/");
			byte[] page = pages.get(path);
			// The moved/ prefix is checked before the page lookup, so a redirect is sent even when
			// a page exists under that name; substring(6) drops "moved/".
			if (path.startsWith("moved/")) {
				exchange.getResponseHeaders().add("Location", url() + "/" + path.substring(6));
				// A length of -1 means the response has no body.
				exchange.sendResponseHeaders(302, -1);
			} else if (page == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				if (modified.containsKey(path))
					exchange.getResponseHeaders().add("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(modified.get(path)).atOffset(ZoneOffset.UTC)));
				String[] headers = this.headers.get(path);
				for (int i = 0; headers != null && i < headers.length; i += 2)
					exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
				exchange.sendResponseHeaders(200, page.length);
				OutputStream out = exchange.getResponseBody();
				out.write(page);
				out.close();
			}
			exchange.close();
		}
	}

	/** A scratch user.home, where VPDesk keeps its cache, properties and logs. */
	public static File home() throws IOException {
		// Each call creates a new folder, so tests do not see each other's cache or properties.
		File home = Files.createTempDirectory("vpdesk").toFile();
		// This must be set before vpdesk() builds a VPDesk.
		System.setProperty("user.home", home.getAbsolutePath());
		return home;
	}

	public static VPDesk vpdesk() throws IOException {
		home();
		return new VPDesk(new AppliArgs(new String[0]));
	}

	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		// Polls up to 200 times, 100 ms apart, for about 20 seconds. It then asserts once more, so
		// that a failure message names what was awaited.
		for (int i = 0; i < 200; i++) {
			if (condition.call())
				return;
			Thread.sleep(100);
		}
		assertTrue(condition.call(), what);
	}

	public static void onEDT(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	public static JDialog dialog(final String title) throws Exception {
		// A one-element array lets the anonymous Callable hand its result back.
		final JDialog[] found = new JDialog[1];
		waitFor("dialog " + title, new Callable<Boolean>() {
			public Boolean call() {
				// If several dialogs with this title are showing, the last one listed wins.
				for (Window window : Window.getWindows())
					if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle()))
						found[0] = (JDialog) window;
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** Closes a JOptionPane's dialog as its button would. */
	public static void answer(JDialog dialog, final Object value) throws Exception {
		// Takes the first JOptionPane inside the dialog. The value is set on the event thread, and
		// it is what the code that showed the pane receives.
		final JOptionPane pane = (JOptionPane) UIToolKit.getComponents(dialog, JOptionPane.class).get(0);
		onEDT(new Runnable() {
			public void run() {
				pane.setValue(value);
			}
		});
	}
}
