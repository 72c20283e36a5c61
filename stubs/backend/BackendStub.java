// Stand-in for the app's REST backend, which can't be had here. JDK only; users are kept in memory.
// Run: java stubs/backend/BackendStub.java 5050 [--extra-dialog]   (serves http://127.0.0.1:5050/api/)
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendStub {
    static final int APP_VERSION = 1;
    static final int HOURLY_AMOUNT = 5;
    static final int DAILY_AMOUNT = 25;
    static final int REF_BONUS = 50000;
    private static final Pattern FIELD = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

    public static class User {
        public int id;
        public int diamonds;
        public int scratches;
        public String apiKey = UUID.randomUUID().toString().replace("-", "");
        long lastLogin; // epoch seconds of the last daily reward, 0 = never
        long lastVideo; // epoch seconds of the last hourly reward, 0 = never
        boolean hasRef;
    }

    private static class Refused extends Exception {
        final int status;

        Refused(int status) {
            this.status = status;
        }
    }

    private final boolean extraDialog;
    private final List<User> users = new ArrayList<>(); // user ID - 1 is the index
    private final Map<String, User> usersByToken = new HashMap<>();

    public BackendStub(boolean extraDialog) {
        this.extraDialog = extraDialog;
    }

    public static void main(String[] args) throws IOException {
        new BackendStub(Arrays.asList(args).contains("--extra-dialog")).serve(Integer.parseInt(args[0]));
        System.out.println("Backend stand-in on http://127.0.0.1:" + args[0] + "/api/");
    }

    public HttpServer serve(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return server;
    }

    // The user signed up with this Google ID token, created on first sign-up
    public synchronized User signUp(String token) {
        return usersByToken.computeIfAbsent(token, t -> {
            User user = new User();
            users.add(user);
            user.id = users.size();
            return user;
        });
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> body = new HashMap<>();
        Matcher field = FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (field.find()) {
            if (field.group(2) != null) {
                body.put(field.group(1), field.group(2).replaceAll("\\\\(.)", "$1"));
            } else if (!field.group(3).equals("null")) {
                body.put(field.group(1), field.group(3));
            }
        }
        int status = 200;
        String answer;
        try {
            answer = answer(exchange.getRequestURI().getPath().substring("/api/".length()), body);
        } catch (Refused refused) {
            status = refused.status;
            answer = "{}";
        } catch (RuntimeException e) {
            status = 400;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> body) throws Refused {
        if (path.equals("Login/SignUpWithGoogle")) {
            String token = body.get("Token");
            if (token == null || token.isEmpty()) {
                return "{\"success\":false}";
            }
            User user = signUp(token);
            return "{\"success\":true,\"userID\":" + user.id + ",\"apiToken\":\"" + user.apiKey + "\"}";
        }
        int id = Integer.parseInt(body.get("ID"));
        User user = id >= 1 && id <= users.size() ? users.get(id - 1) : null;
        if (user == null || !user.apiKey.equals(body.get("API_Key"))) {
            throw new Refused(401);
        }
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "User/GetUserInfo":
                return "{\"diamonds\":" + user.diamonds + ",\"scratches\":" + user.scratches
                        + ",\"lastLogin\":" + (now - user.lastLogin) + ",\"lastVideo\":" + (now - user.lastVideo)
                        + ",\"hasRef\":" + user.hasRef + ",\"extraDialog\":" + extraDialog
                        + ",\"appVersion\":" + APP_VERSION + "}";
            case "Video/HourlyVideo":
            case "Video/DailyLoginVideo":
                if (!md5(Integer.toString(user.diamonds + user.id + 5)).equals(body.get("Validation"))) {
                    throw new Refused(403);
                }
                boolean hourly = path.equals("Video/HourlyVideo");
                if (now - (hourly ? user.lastVideo : user.lastLogin) < (hourly ? 3600 : 86400)) {
                    throw new Refused(429);
                }
                int amount = hourly ? HOURLY_AMOUNT : DAILY_AMOUNT;
                if (hourly) {
                    user.lastVideo = now;
                } else {
                    user.lastLogin = now;
                }
                user.scratches += amount;
                return "{\"amount\":" + amount + "}";
            case "Ref/EnterRef":
                int referrer;
                try {
                    referrer = Integer.parseInt(body.getOrDefault("RefCode", ""), 16);
                } catch (NumberFormatException e) {
                    return "{\"success\":false}";
                }
                if (referrer < 1 || referrer > users.size() || referrer == user.id || user.hasRef) {
                    return "{\"success\":false}";
                }
                user.diamonds += REF_BONUS;
                user.hasRef = true;
                return "{\"success\":true,\"scratchAmount\":" + REF_BONUS + "}";
            case "Payout/PayPal":
                int payout = Integer.parseInt(body.get("Amount"));
                String email = body.getOrDefault("EMail", "");
                if (email.isEmpty()) {
                    return "{\"success\":false,\"additonalText\":\"No PayPal e-mail given.\"}";
                }
                if (payout <= 0 || payout > user.diamonds) {
                    return "{\"success\":false,\"additonalText\":\"Not enough diamonds for this payout.\"}";
                }
                user.diamonds -= payout;
                System.out.println("PayPal payout: " + payout + " diamonds of user " + user.id + " to " + email);
                return "{\"success\":true,\"additonalText\":\"Your payout to " + email + " is on its way.\"}";
            default:
                throw new Refused(404);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
