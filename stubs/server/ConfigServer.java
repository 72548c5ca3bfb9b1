// Stand-in for the game's remote config server (stubs/): serves the JSON file named on the command
// line at the manifest's ConfigURL, http://127.0.0.1:47321/config.json, until it is stopped.
// Start: java stubs/server/ConfigServer.java stubs/server/config.json
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {
    public static void main(String[] args) throws Exception {
        byte[] body = Files.readAllBytes(Path.of(args[0]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 47321), 0);
        server.createContext("/config.json", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.out.println("config server: " + args[0] + " at http://127.0.0.1:47321/config.json");
    }
}
