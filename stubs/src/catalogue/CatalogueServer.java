/*
 * Stand-in for the catalogue server; none can be had here. It serves a data folder on this
 * machine: GET /videos?updated_at=<time> answers the entries of the folder's catalogue.json whose
 * updated_at is later than that time, and any other path answers the file of that name in the
 * folder, with its Content-Length.
 */
package catalogue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class CatalogueServer {

    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                String path = exchange.getRequestURI().getPath();
                if (path.equals("/videos")) {
                    String query = exchange.getRequestURI().getRawQuery();
                    String since = URLDecoder.decode(query.substring(query.indexOf("updated_at=") + 11), StandardCharsets.UTF_8);
                    JSONArray all = new JSONArray(Files.readString(new File(folder, "catalogue.json").toPath()));
                    JSONArray changed = new JSONArray();
                    for (int i = 0; i < all.length(); i++) {
                        // "yyyy-MM-dd HH:mm:ss" sorts as text in time order.
                        if (all.getJSONObject(i).getString("updated_at").compareTo(since) > 0) {
                            changed.put(all.getJSONObject(i));
                        }
                    }
                    send(exchange, 200, changed.toString().getBytes(StandardCharsets.UTF_8));
                } else {
                    File file = new File(folder, path.substring(1));
                    if (file.isFile()) {
                        send(exchange, 200, Files.readAllBytes(file.toPath()));
                    } else {
                        send(exchange, 404, new byte[0]);
                    }
                }
            } catch (Exception e) {
                send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }
}
