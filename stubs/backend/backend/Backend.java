// Stand-in for the app's backend (stubs/): a small working replacement of the server that the app
// posts its forms to, on the JDK's HTTP server with Gson, for runs and tests on this machine. It
// keeps users, tokens, balances, task counters and transfer requests in memory and computes each
// reply from the request. Start it alone: see README.
package backend;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Backend {

    /** What a successful task report credits, by task. */
    private static final Map<String, BigDecimal> CREDIT = Map.of("Impression", BigDecimal.ONE,
            "Click", BigDecimal.ONE, "Video", new BigDecimal(2), "Install", new BigDecimal(5));
    private static final BigDecimal WELCOME_COIN = BigDecimal.TEN;
    private static final String SESSION_EXPIRED = "Your session has expired. Please login again.";

    public static class User {
        public final String id, name, email, referralCode, pin;
        public String token, imeiNo;
        /** Set when the user is blocked: the reason that the task and wallet replies give. */
        public String blockReason;
        public BigDecimal balance = WELCOME_COIN;
        /** Per task: total, success and fail reports. */
        public final Map<String, int[]> counters = new HashMap<>();
        public final Map<String, BigDecimal> credits = new HashMap<>();
        public final List<String[]> transfers = new ArrayList<>();

        User(int id, String email, String pin) {
            this.id = String.valueOf(id);
            this.email = email;
            this.name = email.substring(0, email.indexOf('@'));
            this.referralCode = "REF" + (1000 + id);
            this.pin = pin;
        }

        BigDecimal credit(String task) {
            return credits.getOrDefault(task, BigDecimal.ZERO);
        }
    }

    private final HttpServer server;
    private final String baseUrl;
    private final Map<String, User> users = new HashMap<>();
    private final Random random = new Random();

    private Backend(String baseUrl) throws IOException {
        this.baseUrl = baseUrl;
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", uri.getPort()), 0);
        server.createContext(uri.getPath(), this::handle);
        server.start();
    }

    /** Serves the API under baseUrl, e.g. http://127.0.0.1:18765/gift_wallpaper/api/. */
    public static Backend start(String baseUrl) throws IOException {
        return new Backend(baseUrl);
    }

    public static void main(String[] args) throws IOException {
        String url = System.getProperty("ixtevo.backend", "http://127.0.0.1:18765/gift_wallpaper/api/");
        start(url);
        System.out.println("Backend listening on " + url);
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized User userByEmail(String email) {
        return users.values().stream().filter(u -> u.email.equals(email)).findFirst().orElse(null);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String action = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        Map<String, Object> reply;
        synchronized (this) {
            reply = reply(action, form);
        }
        byte[] body = (reply == null ? "Not Found" : new Gson().toJson(reply)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private Map<String, Object> reply(String action, Map<String, String> form) {
        switch (action) {
            case "getAPI": return config(form.get("user_token"));
            case "signUp": return signUp(form.get("email"), form.getOrDefault("imei_no", ""));
            case "getWallet": return wallet(users.get(form.get("user_id")));
            case "getShareMessage": return shareMessage(users.get(form.get("user_id")));
            case "getYouTubeLink": return status("success", "https://www.youtube.com/");
            case "getTelegramLink": return status("success", "https://t.me/");
            case "getFacebookLink": return status("success", "https://www.facebook.com/");
            case "getPrivacyPolicy": return status("success", baseUrl + "privacy");
            default: break;
        }
        // The rest act for a signed-in user, who must send the token of the last sign-up.
        User user = users.get(form.get("user_id"));
        boolean knownAction = List.of("getClickConfig", "impression", "click", "install", "videoTask",
                "domesticTransferRequest").contains(action);
        if (!knownAction) return null;
        if (user == null || !user.token.equals(form.get("user_token"))) {
            return status("session_expired", SESSION_EXPIRED);
        }
        if (user.blockReason != null) return status("fail", user.blockReason);
        switch (action) {
            case "impression": return report(user, "Impression", form.get("impression_status"));
            case "click": return report(user, "Click", form.get("click_status"));
            case "install": return report(user, "Install", form.get("install_status"));
            case "videoTask": return report(user, "Video", form.get("video_status"));
            case "domesticTransferRequest": return transfer(user, form.get("point"), form.get("account_id"));
            default: return counters(user, status("success", null));
        }
    }

    private static Map<String, Object> status(String status, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", status);
        if (message != null) reply.put("message", message);
        return reply;
    }

    private Map<String, Object> config(String token) {
        Map<String, Object> reply = status("success", null);
        reply.put("main_api", baseUrl);
        reply.put("impression_api", "impression");
        reply.put("click_api", "click");
        reply.put("install_api", "install");
        reply.put("signup_api", "signUp");
        reply.put("admob_banner", "stand-in/banner");
        reply.put("admob_interstitial", "stand-in/interstitial");
        reply.put("admob_video", "stand-in/video");
        reply.put("unity_video", "stand-in-game");
        reply.put("notification", "Complete today's tasks to earn Coins.");
        reply.put("click_status", "1");
        reply.put("income_type", "Coin");
        users.values().stream().filter(u -> u.token.equals(token)).findFirst().ifPresent(u -> {
            reply.put("balance", u.balance.toPlainString());
            reply.put("current_status", u.blockReason == null ? "active" : "blocked");
            if (u.blockReason != null) reply.put("block_reason", u.blockReason);
        });
        return reply;
    }

    private Map<String, Object> signUp(String email, String imeiNo) {
        if (email == null || email.indexOf('@') < 1) return status("fail", "A valid email is required.");
        User user = userByEmail(email);
        if (user == null) {
            user = new User(users.size() + 1, email, String.valueOf(1000 + random.nextInt(9000)));
            users.put(user.id, user);
        }
        user.token = UUID.randomUUID().toString();
        user.imeiNo = imeiNo;
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("id", user.id);
        content.put("name", user.name);
        content.put("email", user.email);
        content.put("referral_code", user.referralCode);
        content.put("mobile_no", "");
        content.put("imei_no", user.imeiNo);
        content.put("my_pin", user.pin);
        content.put("user_token", user.token);
        Map<String, Object> reply = status("success", "Welcome " + user.name);
        reply.put("content", content);
        return reply;
    }

    private Map<String, Object> counters(User user, Map<String, Object> reply) {
        reply.put("type", "install");
        reply.put("balance", user.balance.toPlainString());
        for (String task : CREDIT.keySet()) {
            int[] count = user.counters.getOrDefault(task, new int[3]);
            reply.put("total" + task, String.valueOf(count[0]));
            reply.put("success" + task, String.valueOf(count[1]));
            reply.put("fail" + task, String.valueOf(count[2]));
        }
        return reply;
    }

    /** Counts a task report and credits a successful one ("1"). */
    private Map<String, Object> report(User user, String task, String status) {
        boolean success = "1".equals(status);
        int[] count = user.counters.computeIfAbsent(task, t -> new int[3]);
        count[0]++;
        count[success ? 1 : 2]++;
        if (success) {
            user.balance = user.balance.add(CREDIT.get(task));
            user.credits.put(task, user.credit(task).add(CREDIT.get(task)));
        }
        return counters(user, status("success", success ? task + " credited: " + CREDIT.get(task) + " Coin"
                : task + " not completed, nothing credited."));
    }

    private Map<String, Object> transfer(User user, String point, String accountId) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(point.trim());
        } catch (RuntimeException e) {
            return status("fail", "Please enter a valid amount.");
        }
        if (amount.signum() <= 0) return status("fail", "Please enter a valid amount.");
        if (amount.compareTo(user.balance) > 0) return status("fail", "Insufficient balance.");
        user.balance = user.balance.subtract(amount);
        user.transfers.add(new String[]{accountId, amount.toPlainString()});
        Map<String, Object> reply = status("success", "Transfer request of " + amount.toPlainString() + " to " + accountId + " received.");
        reply.put("balance", user.balance.toPlainString());
        return reply;
    }

    private Map<String, Object> wallet(User user) {
        if (user == null) return status("session_expired", SESSION_EXPIRED);
        if (user.blockReason != null) return status("fail", user.blockReason);
        BigDecimal tasks = BigDecimal.ZERO, withdrawn = BigDecimal.ZERO;
        for (String task : CREDIT.keySet()) tasks = tasks.add(user.credit(task));
        for (String[] transfer : user.transfers) withdrawn = withdrawn.add(new BigDecimal(transfer[1]));
        Map<String, Object> reply = status("success", null);
        reply.put("total_credit", user.balance.toPlainString());
        reply.put("impression", user.credit("Impression").toPlainString());
        reply.put("install", user.credit("Install").toPlainString());
        reply.put("welcome_coin", WELCOME_COIN.toPlainString());
        reply.put("my_credit", tasks.toPlainString());
        reply.put("referral_credit", "0");
        reply.put("friend_credit", "0");
        reply.put("install_credit", user.credit("Install").toPlainString());
        reply.put("total_withdrawal", withdrawn.toPlainString());
        // No one pays the requests out here, so every one of them is still pending.
        reply.put("pending_withdrawal", withdrawn.toPlainString());
        return reply;
    }

    private Map<String, Object> shareMessage(User user) {
        if (user == null) return status("session_expired", SESSION_EXPIRED);
        return status("success", "Earn Coins with me! Sign up with my referral code " + user.referralCode
                + ": https://play.google.com/store/apps/details?id=com.ixtevo");
    }
}
