// Stand-in for the account server (outside code that can't be had): the register, login and
// ad-config endpoints that AccountApi and ConfigUploader post to, on loopback only. JDK classes
// only, so it also runs by itself: java stubs/accountserver/AccountServer.java [port]
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccountServer {
    // the placeholders of CommonUtils.createServerConfig
    public static final String KEY = "YOUR_CIPHER_KEY_";
    public static final String IV = "YOUR_CIPHER_IV__";
    public static final String PASSPHRASE = "YOUR_PASSPHRASE";

    public final String key;
    public final String iv;
    public final String passphrase;
    public HttpServer http;
    /** Registered users: name to pwd. */
    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** Requests received, answered or not. */
    public final AtomicInteger requests = new AtomicInteger();

    // the "sc" settings
    public String lifetime = "30";
    public String tips = "1. New servers!\n2. Faster connecting!";
    public int ironFlag = 0;
    public int minBuild = 90;
    // the client's country (loopback has none) and which CA the client uses
    public String country = "US";
    public int ca = 1;
    /** Servers: ip, city, country code, country name, sid, load count, status (1 = VIP), port ("" = none). */
    public final List<String[]> servers = new ArrayList<>();
    /** The ad config, in ConfigStore.parseConfig's shape. */
    public String adConfig = "{\"places\": {\"s\": {\"id\": \"srv_splash\", \"fresh_id\": \"srv_splash_fresh\", \"f\": 0},"
            + " \"c\": {\"ids\": [\"srv_main\"], \"r\": 0}},"
            + " \"ids\": {\"srv_main\": {\"id\": \"srv-main-id\", \"fresh_id\": \"srv-main-fresh-id\"}}}";

    public AccountServer(String key, String iv, String passphrase) {
        this.key = key;
        this.iv = iv;
        this.passphrase = passphrase;
        servers.add(new String[]{"127.0.0.2", "Frankfurt", "DE", "Germany", "1002", "7", "0", "4500"});
        servers.add(new String[]{"127.0.0.3", "New York", "US", "United States", "1003", "2", "0", ""});
        servers.add(new String[]{"127.0.0.4", "Tokyo", "JP", "Japan", "1004", "5", "1", "4500"});
        servers.add(new String[]{"127.0.0.5", "London", "GB", "United Kingdom", "1005", "3", "0", "4500"});
        servers.add(new String[]{"127.0.0.6", "Singapore", "SG", "Singapore", "1006", "9", "0", "4500"});
    }

    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(KEY, IV, PASSPHRASE);
        System.out.println(server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
    }

    /** Starts on 127.0.0.1 (port 0: any free one) and returns the base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/a/v11/register", ex -> answer(ex, "register"));
        http.createContext("/a/v11/login", ex -> answer(ex, "login"));
        http.createContext("/a/v11/ac", ex -> answer(ex, "ac"));
        http.start();
        return url();
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void answer(HttpExchange ex, String action) throws IOException {
        requests.incrementAndGet();
        String request;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            request = new String(cipher(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // not ours: no answer to decrypt
            send(ex, 400, new byte[0]);
            return;
        }
        String reply = reply(action, fields(request));
        try {
            send(ex, 200, Base64.getEncoder().encode(cipher(Cipher.ENCRYPT_MODE, reply.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            send(ex, 500, new byte[0]);
        }
    }

    /** The JSON answer: code 200 and the data, or another code. */
    public String reply(String action, Map<String, String> req) {
        String name = req.get("name");
        if (action.equals("ac")) {
            if (name == null || req.get("pn") == null) return "{\"code\": 400}";
            return "{\"code\": 200, \"data\": " + adConfig + "}";
        }
        String ts = req.get("ts");
        if (name == null || ts == null || !pwd(name).equals(req.get("pwd"))
                || !md5(name + passphrase + ts).equals(req.get("sign"))) {
            return "{\"code\": 403}";
        }
        if (action.equals("register")) {
            users.put(name, req.get("pwd"));
        } else if (!users.containsKey(name)) {
            return "{\"code\": 404}";
        }
        return "{\"code\": 200, \"msg\": " + msg() + "}";
    }

    /** {sc, vpn, country, ca} */
    public String msg() {
        StringBuilder vpn = new StringBuilder("[");
        for (String[] s : servers) {
            if (vpn.length() > 1) vpn.append(", ");
            vpn.append("{\"ip\": ").append(quote(s[0])).append(", \"ci\": ").append(quote(s[1]))
                    .append(", \"co\": ").append(quote(s[2])).append(", \"con\": ").append(quote(s[3]))
                    .append(", \"sid\": ").append(quote(s[4])).append(", \"c\": ").append(s[5])
                    .append(", \"st\": ").append(s[6]);
            if (!s[7].isEmpty()) vpn.append(", \"p\": ").append(s[7]);
            vpn.append('}');
        }
        vpn.append(']');
        String sc = "{\"lifetime\": " + quote(lifetime) + ", \"TIPS_MSG\": " + quote(tips)
                + ", \"iron_flag\": " + ironFlag + ", \"min_build\": " + minBuild + "}";
        return "{\"sc\": " + sc + ", \"vpn\": " + vpn + ", \"country\": " + quote(country) + ", \"ca\": " + ca + "}";
    }

    /** The pwd AccountApi sends for a name. */
    public static String pwd(String name) {
        return new StringBuilder(md5(name + "PWD_SALT").substring(6, 15)).reverse().toString();
    }

    public static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] cipher(int mode, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return c.doFinal(data);
    }

    /** The string fields of a flat JSON object, as the clients write them. */
    public static Map<String, String> fields(String json) {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        while (m.find()) {
            map.put(m.group(1), m.group(2));
        }
        return map;
    }

    public static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + '"';
    }

    public static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
