/*
 * Stand-in for a Visual Planning server (the real one is not part of VPDesk).
 * Run from the project root: java stubs/VPServer.java [port]   (port 7007 by default)
 * It serves http://localhost:PORT/vplanning/ from the files of stubs/vplanning/, each with
 * a Last-Modified header taken from the file, getfile.do?file=PATH as the file PATH, and
 * vpclient.jar, the stand-in client of stubs/client compiled when the server starts.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

public class VPServer {

  static Path root = Paths.get("stubs", "vplanning");
  static Path clientSource = Paths.get("stubs", "client", "com", "dordavan", "application", "Application.java");
  static byte[] clientJar;

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 7007;
    clientJar = buildClientJar();
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/vplanning/", new HttpHandler() {
      public void handle(HttpExchange exchange) {
        VPServer.handle(exchange);
      }
    });
    server.start();
    System.out.println("Visual Planning stand-in: http://localhost:" + port + "/vplanning/");
  }

  static byte[] buildClientJar() throws Exception {
    Path classes = Files.createTempDirectory("vpclient");
    if (ToolProvider.getSystemJavaCompiler().run(null, null, null, "--release", "8", "-d", classes.toString(), clientSource.toString()) != 0)
      throw new IllegalStateException("the stand-in client does not compile");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (JarOutputStream jar = new JarOutputStream(bytes)) {
      for (File file : classes.resolve(Paths.get("com", "dordavan", "application")).toFile().listFiles()) {
        jar.putNextEntry(new JarEntry("com/dordavan/application/" + file.getName()));
        jar.write(Files.readAllBytes(file.toPath()));
      }
    }
    return bytes.toByteArray();
  }

  static void handle(HttpExchange exchange) {
    try {
      String path = exchange.getRequestURI().getPath().substring("/vplanning/".length());
      if (path.equals("getfile.do"))
        path = URLDecoder.decode(exchange.getRequestURI().getRawQuery().replaceFirst("^file=", ""), "UTF-8");
      byte[] body;
      Path source;
      if (path.equals("vpclient.jar")) {
        body = clientJar;
        source = clientSource;
      } else {
        source = root.resolve(path);
        body = Files.isRegularFile(source) ? Files.readAllBytes(source) : null;
      }
      System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + (body == null ? " 404" : ""));
      if (body == null) {
        exchange.sendResponseHeaders(404, -1);
      } else {
        Instant modified = Files.getLastModifiedTime(source).toInstant();
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(modified.atOffset(ZoneOffset.UTC)));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
          out.write(body);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      exchange.close();
    }
  }
}
