/*
 * Serves every path on a loopback port, passes each request body as UTF-8 text to the given
 * function and answers with the {status, body} pair it returns; close stops the server at once.
 */
package de.ixbevia.translateutils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.Function;

/** A tiny loopback server for one test: the function turns a request body into {status, body}. */
final class TestHttp implements AutoCloseable {
    final HttpServer server;

    TestHttp(Function<String, Object[]> answer) throws IOException {
        // Port 0 lets the system pick a free port, which url reads back from getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> respond(exchange, answer));
        server.start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static void respond(HttpExchange exchange, Function<String, Object[]> answer) throws IOException {
        Object[] reply = answer.apply(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // reply[0] must be an Integer and reply[1] a String, or the casts throw inside the
        // handler.
        byte[] body = ((String) reply[1]).getBytes(StandardCharsets.UTF_8);
        // The exact byte count is sent as the length, so the whole body is written before close.
        exchange.sendResponseHeaders((Integer) reply[0], body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
