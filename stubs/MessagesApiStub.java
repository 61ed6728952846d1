// Stand-in for the messages API, which can't be had here: a small server on the JDK's own HTTP
// server, for trying and testing the SDK on this machine. It serves stubs/data/<id>.json at
// GET /messages/<id> (404 for an unknown id), any file of stubs/data at GET /files/<name>, and
// records each POST /impressions and POST /messages/<id>/read, printing one line for each.
// "{base}" in a served file becomes this server's own address.
// Start: java stubs/MessagesApiStub.java 8089
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MessagesApiStub {
    public final List<String> records = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Path data = Path.of("stubs", "data");

    public MessagesApiStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        if ("POST".equals(exchange.getRequestMethod())) {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String record = path.equals("/impressions") ? "impression " + body
                    : path.matches("/messages/[^/]+/read") ? "read " + parts[2] : null;
            if (record == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            records.add(record);
            System.out.println(record);
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Path file = null;
        if (parts.length == 3 && parts[1].equals("messages")) file = data.resolve(parts[2] + ".json");
        if (parts.length == 3 && parts[1].equals("files")) file = data.resolve(parts[2]);
        if (file == null || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] bytes = Files.readAllBytes(file);
        String name = file.getFileName().toString();
        if (name.endsWith(".png")) {
            send(exchange, 200, "image/png", bytes);
        } else {
            String text = new String(bytes, StandardCharsets.UTF_8).replace("{base}", baseUrl());
            send(exchange, 200, name.endsWith(".json") ? "application/json" : "text/html", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        MessagesApiStub stub = new MessagesApiStub(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Messages API stub at " + stub.baseUrl());
    }
}
