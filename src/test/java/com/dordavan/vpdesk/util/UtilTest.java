/*
 * Unit tests of the util classes: JNLPFile parsing, AppliArgs, the wildcard keys of
 * MessageManager, StringUtil compression, and URLConnector and Downloader against
 * TestSupport.Server. Each network test starts its own server on a free port. It sets pages and
 * headers on that server before the call under test.
 */
package com.dordavan.vpdesk.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordavan.vpdesk.TestSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.PropertyResourceBundle;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;

class UtilTest {

	@Test
	void jnlpGivesTheMainClassArgumentsAndTheJarsOfThisJvm() throws Exception {
		TestSupport.Server server = new TestSupport.Server(0);
		// Five resources: the main jar, SWT jars for 32 and 64 bits, a JavaFX runtime jar and a
		// native library.
		server.put("vpclient.jsp", "<jnlp>\n<resources>\n<jar href=\"vp.jar\" main=\"true\"/>\n<jar href=\"swt-win32.jar\" download=\"eager\"/>\n"
				+ "<jar href=\"swt-win64.jar\" download=\"eager\"/>\n<jar href=\"jfxrt.jar\" download=\"eager\"/>\n<nativelib href=\"native.jar\" download=\"eager\"/>\n</resources>\n"
				+ "<application-desc main-class=\"com.vp.Main\">\n<argument>-Da=1</argument>\n<argument>-Db</argument>\n</application-desc>\n</jnlp>\n");
		JNLPFile jnlp = new JNLPFile();
		assertTrue(jnlp.initJnlpFile(server.url(), "vpclient.jsp"));
		assertEquals("com.vp.Main", jnlp.getMainClass());
		assertEquals(Arrays.asList("-Da=1", "-Db"), jnlp.getArguments());
		// On a 64-bit JVM, swt-win32.jar and jfxrt.jar are dropped, and the native library is kept
		// last among the jars.
		assertEquals(Arrays.asList("vp.jar", "swt-win64.jar", "native.jar"), jnlp.getJars()); // a 64-bit JVM
		// a JNLP file that the server redirects is refused
		assertFalse(new JNLPFile().initJnlpFile(server.url() + "/moved", "vpclient.jsp"));
	}

	@Test
	void argumentsAreReadByName() {
		// A -Dname with no value reads as "true", and a value keeps its own "=" and "?"
		// characters.
		AppliArgs args = new AppliArgs(new String[] { "-Dserver=http://host/vp?a=b", "-Dstartvp" });
		assertEquals("http://host/vp?a=b", args.getArg("server"));
		assertTrue(args.hasArg("startvp"));
		assertEquals("true", args.getArg("startvp"));
		// Names must match whole, so "start" does not find "startvp".
		assertFalse(args.hasArg("start"));
		assertNull(args.getArg("planning"));
	}

	@Test
	void messagesFallBackToWildcardKeys() throws Exception {
		MessageManager messages = new MessageManager();
		// One exact key and two wildcard keys.
		messages.addResourceBundle("TEST", new PropertyResourceBundle(new StringReader("a.text=A\n*.b.text=B\n*.text=T\n")));
		assertEquals("A", messages.getString("a.text"));
		// x.b.text has no exact entry, so *.b.text answers, even though *.text would also match.
		assertEquals("B", messages.getString("x.b.text"));
		// A key that already starts with * falls back to *.text.
		assertEquals("T", messages.getString("*.c.text"));
		// x.c.text finds neither itself nor *.c.text and returns null even though *.text exists; a
		// key with no dot also gives null.
		assertNull(messages.getString("x.c.text"));
		assertNull(messages.getString("text"));
	}

	@Test
	void compressedTextComesBackWhole() {
		StringBuilder text = new StringBuilder();
		// Sixteen characters repeated 100 times make 1600, so the compressed text must come in
		// under 800.
		for (int i = 0; i < 100; i++)
			text.append("00FDFCF4FF787878");
		String zipped = StringUtil.compress(text.toString());
		assertTrue(zipped.startsWith(StringUtil.VPZIP_KEY) && zipped.length() < text.length() / 2, zipped);
		assertEquals(text.toString(), StringUtil.uncompress(zipped));
		// line breaks, stored as %10%13, are skipped
		assertEquals(text.toString(), StringUtil.uncompress(zipped.substring(0, 20) + "%10%13" + zipped.substring(20)));
		// Text without the key comes back unchanged.
		assertEquals("plain", StringUtil.uncompress("plain"));
	}

	@Test
	void cookiesAreSentBackToTheServer() throws Exception {
		TestSupport.Server server = new TestSupport.Server(0);
		server.put("page", "text");
		// The first request carries no cookie and receives VPSESSION. The second, from a new
		// URLConnector, must send it back, so cookies outlive one connector.
		assertEquals("text", new URLConnector().readStringContents(server.url() + "/page"));
		new URLConnector().readStringContents(server.url() + "/page");
		assertTrue(server.cookies.get(1).contains("VPSESSION=" + server.server.getAddress().getPort()), server.cookies.toString());
	}

	@Test
	void gzipTextIsReadInTheCharsetOfItsContentType() throws Exception {
		TestSupport.Server server = new TestSupport.Server(0);
		ByteArrayOutputStream page = new ByteArrayOutputStream();
		GZIPOutputStream out = new GZIPOutputStream(page);
		// In ISO-8859-1, é is a single byte, so decoding it in another charset would not give the
		// same text back.
		out.write("R\u00e9unions".getBytes("ISO-8859-1"));
		out.close();
		server.pages.put("page", page.toByteArray());
		// The body must be inflated from gzip before it is decoded in the declared charset.
		server.headers.put("page", new String[] { "Content-Encoding", "gzip", "Content-Type", "text/plain; charset=ISO-8859-1" });
		assertEquals("R\u00e9unions", new URLConnector().readStringContents(server.url() + "/page"));
	}

	@Test
	void aDownloadIntoAFolderTakesTheFileNameThatTheServerGives() throws Exception {
		TestSupport.Server server = new TestSupport.Server(0);
		server.put("get.do?id=1", "jar");
		// The name is quoted and followed by another parameter, so the parsing must stop at the
		// closing quote.
		server.headers.put("get.do?id=1", new String[] { "Content-Disposition", "attachment; filename=\"client.jar\"; size=3" });
		File folder = Files.createTempDirectory("download").toFile();
		// A folder as the target makes the file name come from the Content-Disposition header.
		assertEquals(Downloader.DOWNLOAD_STATE_TERMINATED, Downloader.download(new URL(server.url() + "/get.do?id=1"), folder));
		assertEquals("jar", new String(Files.readAllBytes(new File(folder, "client.jar").toPath())));
	}
}
