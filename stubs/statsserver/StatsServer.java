package statsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the stats server that stat_url, usage_url and inst_url name (stubs/): it listens on
 * localhost, prints each request's path, cookie and body, keeps them in received, and answers 200.
 */
public class StatsServer {
    public static final int PORT = 8765;

    public static class Request {
        public final String path;
        public final String cookie;
        public final String body;

        Request(String path, String cookie, String body) {
            this.path = path;
            this.cookie = cookie;
            this.body = body;
        }
    }

    public final BlockingQueue<Request> received = new LinkedBlockingQueue<>();
    private final HttpServer server;

    public StatsServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                Request request = new Request(exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Cookie"), body);
                System.out.println("[stats server] " + exchange.getRequestMethod() + " " + request.path
                        + " cookie=" + request.cookie + " body=" + body);
                received.add(request);
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        new StatsServer(port);
        System.out.println("[stats server] listening on localhost:" + port);
    }
}
