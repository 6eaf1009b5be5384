/*
 * Stand-in for the game's server (it cannot be had here): HTTPS on 127.0.0.1:443 for the paths that
 * api.service.PayApi names. Its answers come from game-server.json beside it (tests may change
 * `data`) and from the request: items, issued order ids and receipts are checked. It uses the key
 * store named by javax.net.ssl.trustStore, made by the build for the hosts the code calls.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {
    public final JsonObject data;
    /** Each endpoint's requests, in order, as their form fields. */
    public final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    /** Order ids issued by initPayToGameGooglePay, with their item codes. */
    public final Map<String, String> orders = new ConcurrentHashMap<>();
    final AtomicInteger nextOrder = new AtomicInteger(1);
    final HttpsServer server;

    public GameServer() throws Exception {
        try (InputStream in = GameServer.class.getResourceAsStream("game-server.json")) {
            data = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        }
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        requests.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(form);
        byte[] body;
        if (path.contains("/download/")) {
            body = ("companion app package " + endpoint).getBytes(StandardCharsets.UTF_8);
        } else {
            JsonObject reply = answer(endpoint, form);
            if (reply == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    JsonObject answer(String endpoint, Map<String, String> form) {
        JsonObject reply = new JsonObject();
        switch (endpoint) {
            case "chekIsp.do":
                reply.addProperty("code", "1000");
                reply.add("tag", data.get("tag"));
                return reply;
            case "index_all.do":
                reply.addProperty("code", "1000");
                reply.add("anMetaRediret", data.get("anMetaRediret"));
                return reply;
            case "googleplay_change.do":
                reply.add("code", data.get("changeCode"));
                reply.addProperty("msg", "googleplay_change code " + data.get("changeCode"));
                reply.add("amap", data.get("amap"));
                reply.add("bmap", data.get("bmap"));
                return reply;
            case "getProductID.do": {
                JsonObject item = item(form.get("itemCode"), reply);
                if (item != null) {
                    reply.addProperty("code", "1000");
                    reply.addProperty("itemCode", form.get("itemCode"));
                    item.entrySet().forEach(e -> reply.add(e.getKey(), e.getValue()));
                }
                return reply;
            }
            case "initPayToGameGooglePay.do":
                if (item(form.get("itemCode"), reply) != null) {
                    String orderId = "LP" + nextOrder.getAndIncrement();
                    orders.put(orderId, form.get("itemCode"));
                    reply.addProperty("code", 9);
                    reply.addProperty("lunplayOrderId", orderId);
                }
                return reply;
            case "googlePayFeedBack.do": {
                String itemCode = orders.get(String.valueOf(form.get("orderID")));
                if (itemCode == null) {
                    reply.addProperty("code", "0");
                    reply.addProperty("msg", "Unknown order: " + form.get("orderID"));
                    return reply;
                }
                return paid(item(itemCode, reply), form, reply);
            }
            case "setReceipt.do": {
                String sku = "";
                try {
                    sku = new Gson().fromJson(form.get("purchaseData"), JsonObject.class).get("productId").getAsString();
                } catch (RuntimeException e) {
                    // no readable productId: answered below as an unknown item
                }
                return paid(item(sku, reply), form, reply);
            }
            default:
                return null;
        }
    }

    /** The item of itemCode, or null after putting an error code and msg into reply. */
    JsonObject item(String itemCode, JsonObject reply) {
        JsonObject items = data.getAsJsonObject("items");
        if (itemCode != null && items.has(itemCode)) {
            return items.getAsJsonObject(itemCode);
        }
        reply.addProperty("code", "1001");
        reply.addProperty("msg", "Unknown item: " + itemCode);
        return null;
    }

    static JsonObject paid(JsonObject item, Map<String, String> form, JsonObject reply) {
        if (item != null) {
            reply.addProperty("code", "1");
            reply.addProperty("passport", form.get("passport"));
            reply.add("lpoint", item.get("lpoint"));
        }
        return reply;
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }
}
