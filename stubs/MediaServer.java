// Stand-in for the media server that MP3Player downloads its songs from (media.acme.example).
// It serves the files of a folder at their URL paths on 127.0.0.1, and answers 404 for a file
// it lacks. The phone reaches it as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
// Usage: java MediaServer FOLDER PORT
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MediaServer implements HttpHandler {
  private File folder;

  public MediaServer(File folder) {
    this.folder = folder;
  }

  public static HttpServer start(File folder, int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", new MediaServer(folder));
    server.start();
    return server;
  }

  public void handle(HttpExchange exchange) throws IOException {
    File file = new File(folder, exchange.getRequestURI().getPath());
    if (!file.isFile()) {
      exchange.sendResponseHeaders(404, -1);
      exchange.close();
      return;
    }
    exchange.sendResponseHeaders(200, file.length());
    InputStream in = new FileInputStream(file);
    OutputStream out = exchange.getResponseBody();
    try {
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) >= 0) {
        out.write(buffer, 0, n);
      }
    } catch (IOException e) {
      // the phone closed the connection, as on a cancelled download
    } finally {
      in.close();
      exchange.close();
    }
  }

  public static void main(String[] args) throws IOException {
    start(new File(args[0]), Integer.parseInt(args[1]));
    System.out.println("MediaServer serving " + args[0] + " on 127.0.0.1:" + args[1]);
  }
}
