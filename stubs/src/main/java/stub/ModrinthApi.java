package stub;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Modrinth API, not the real service: on loopback it answers
 * GET /v2/project/PROJECT/version with the JSON array in FOLDER/PROJECT.json, and with 404 for a
 * project that has no file there. Started as: java -cp bukkit-stub.jar stub.ModrinthApi PORT FOLDER
 */
public final class ModrinthApi {

    private ModrinthApi() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Modrinth API stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/v2/project/");
    }

    /**
     * Port 0 takes a free port; getAddress() tells which.
     */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/project/", exchange -> {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            Path file = folder.resolve(parts[parts.length - 2] + ".json");
            boolean found = parts.length == 5 && parts[4].equals("version") && Files.isRegularFile(file);
            byte[] body = found ? Files.readAllBytes(file) : "{\"error\":\"not_found\"}".getBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
