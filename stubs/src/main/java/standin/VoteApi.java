package standin;

import java.io.IOException;
import java.net.*;
import java.nio.file.*;

import com.sun.net.httpserver.HttpServer;

// Stand-in for the vote API: true when the votes file has the line "IP NAME".
public class VoteApi {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    public static HttpServer start(int port, Path votes) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/check", exchange -> {
            String vote = exchange.getRequestURI().getQuery().replaceFirst("ip=(.*)&player=(.*)", "$1 $2");
            byte[] body = String.valueOf(Files.exists(votes) && Files.readAllLines(votes).contains(vote)).getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
