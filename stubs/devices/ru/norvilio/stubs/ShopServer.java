// Stand-in for the cafe chain's shop server, which can't be had here: serves POST shop/regcook/,
// shop/setweight/, shop/infoweight/ and GET of photo files, computing every answer from the
// request and one data file of cafes (stubs/shop/shop.json, photos in stubs/shop/photos).
package ru.norvilio.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ShopServer {
    private final HttpServer server;
    private final Path dir;
    private final JsonObject data;
    // requests received, by path, so that a caller can tell what was sent
    public final Map<String, AtomicInteger> requests = new ConcurrentHashMap<>();

    public ShopServer(Path dir) throws IOException {
        this.dir = dir;
        data = new Gson().fromJson(Files.readString(dir.resolve("shop.json")), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/shop/regcook/", ex -> answer(ex, register(request(ex))));
        server.createContext("/shop/setweight/", ex -> answer(ex, settings(request(ex))));
        server.createContext("/shop/infoweight/", ex -> answer(ex, menu(request(ex))));
        server.createContext("/photos/", this::photo);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject request(HttpExchange ex) throws IOException {
        requests.computeIfAbsent(ex.getRequestURI().getPath(), k -> new AtomicInteger()).incrementAndGet();
        return new Gson().fromJson(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8), JsonObject.class);
    }

    private JsonObject cafe(JsonObject request) {
        for (JsonElement c : data.getAsJsonArray("cafes")) {
            if (c.getAsJsonObject().get("id").getAsString().equals(string(request, "idcafe"))) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String md5(String text, boolean padded) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            String hex = new BigInteger(1, digest).toString(16);
            return padded ? String.format("%32s", hex).replace(' ', '0') : hex;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    // token: MD5(date + MD5hex(password)); answers the cafe's code
    private Object register(JsonObject request) {
        JsonObject cafe = cafe(request);
        if (cafe == null || !string(request, "token").equals(md5(today() + md5(string(cafe, "password"), false), true))) {
            return false;
        }
        JsonObject answer = new JsonObject();
        answer.add("token", cafe.get("code"));
        return answer;
    }

    // token: MD5(date + code)
    private Object settings(JsonObject request) {
        JsonObject cafe = cafe(request);
        if (cafe == null || !string(request, "token").equals(md5(today() + string(cafe, "code"), true))) {
            return false;
        }
        JsonObject answer = new JsonObject();
        answer.add("namecafe", cafe.get("name"));
        answer.add("equipments", cafe.get("equipments"));
        return answer;
    }

    // token: the code itself
    private Object menu(JsonObject request) {
        JsonObject cafe = cafe(request);
        if (cafe == null || !string(request, "token").equals(string(cafe, "code"))) {
            return false;
        }
        JsonObject answer = new JsonObject();
        answer.add("cafemenu", cafe.get("cafemenu"));
        return answer;
    }

    // a refusal is the JSON false, which the app can't read as its answer
    private static void answer(HttpExchange ex, Object body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(ex, 200, new Gson().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private void photo(HttpExchange ex) throws IOException {
        Path file = dir.resolve("photos").resolve(Path.of(ex.getRequestURI().getPath()).getFileName().toString());
        if (Files.isRegularFile(file)) {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            send(ex, 200, Files.readAllBytes(file));
        } else {
            send(ex, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
