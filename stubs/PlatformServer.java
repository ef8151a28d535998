package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.TreeMap;

/**
 * Stand-in for the platform server the client talks to; not the real server.
 * POST /NAME answers 200 with the name and the sorted form parameters it got, except "login",
 * which answers 401 unless both "user" and "password" are given. GET /files/F serves DIR/F.
 * Each request is printed. Run: java stubs/PlatformServer.java PORT DIR
 */
public class PlatformServer {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
    }

    public static HttpServer start(int port, String dir) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> handle(exchange, Paths.get(dir)));
        server.start();
        System.out.println("PlatformServer on port " + server.getAddress().getPort() + ", files from " + dir);
        return server;
    }

    private static void handle(HttpExchange exchange, Path dir) throws IOException {
        String path = exchange.getRequestURI().getPath();
        System.out.println("PlatformServer: " + exchange.getRequestMethod() + " " + path);
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/files/")) {
            Path file = dir.resolve(path.substring("/files/".length())).normalize();
            if (file.startsWith(dir) && Files.isRegularFile(file)) {
                answer(exchange, 200, Files.readAllBytes(file));
            } else {
                answer(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String name = path.substring(1);
        TreeMap<String, String> params = new TreeMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        boolean refused = "login".equals(name) && !(params.containsKey("user") && params.containsKey("password"));
        answer(exchange, refused ? 401 : 200, (name + " " + params).getBytes(StandardCharsets.UTF_8));
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
