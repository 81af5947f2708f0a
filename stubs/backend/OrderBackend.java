/*
 * Stand-in for the app's order backend, which can't be had here. It answers the calls made by
 * com.solvobex.Services.QUServices (log in, create account, profile, orders, cancel, qualify) with
 * JSON under /api/, keeps everything in memory and reads what only the real service would know
 * (the Quikers and the coupon codes) from a seed file.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OrderBackend implements HttpHandler {

    private static final String[] AGENT_FIELDS = {"id", "first_name", "last_name", "phone", "score",
            "gender", "picture_url", "active", "type", "email", "facebook_id"};
    private static final String[] VEHICLE_FIELDS = {"alias", "brand", "model", "plate", "color"};

    /** An error answer: HTTP status plus {"error": message}. */
    private static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final HttpServer server;
    private final JSONArray agents;
    private final JSONArray coupons;
    private final String customerPicture;
    private final Map<String, JSONObject> profiles = new HashMap<>();   // email -> profile
    private final Map<String, String> passwords = new HashMap<>();      // email -> password
    private final Map<String, String> tokens = new HashMap<>();         // token -> email
    private final Map<String, JSONObject> orders = new LinkedHashMap<>(); // id -> order, oldest first
    private final Map<String, String> owners = new HashMap<>();         // order id -> email
    private int nextId = 1;

    private OrderBackend(int port, JSONObject seed) throws IOException, JSONException {
        agents = seed.getJSONArray("agents");
        coupons = seed.getJSONArray("coupons");
        customerPicture = seed.getString("customer_picture_url");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
    }

    public static OrderBackend start(int port, String seedPath) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(seedPath)), StandardCharsets.UTF_8);
        OrderBackend backend;
        try {
            backend = new OrderBackend(port, new JSONObject(text));
        } catch (JSONException e) {
            throw new IOException("Bad seed file " + seedPath + ": " + e.getMessage(), e);
        }
        backend.server.start();
        return backend;
    }

    public void stop() { server.stop(0); }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        start(port, args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println("Order backend on http://127.0.0.1:" + port + "/api/");
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JSONObject out;
        try {
            String path = ex.getRequestURI().getPath();
            if (!path.startsWith("/api/")) throw new Fail(404, "not_found");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
            out = route(ex.getRequestMethod(), path.substring(5).replaceAll("/+$", ""),
                    readBody(ex.getRequestBody()), tokens.get(token));
        } catch (Fail f) {
            code = f.code;
            out = error(f.getMessage());
        } catch (JSONException e) {
            code = 400;
            out = error("invalid_json");
        } catch (RuntimeException e) {
            code = 500;
            out = error("internal_error");
        }
        byte[] bytes = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(bytes); }
    }

    private JSONObject route(String method, String path, JSONObject body, String email) throws JSONException {
        String[] s = path.split("/");
        String orderId = s.length > 1 && s[0].equals("order") && !path.equals("order/latest") ? s[1] : null;
        String key = method + " " + (orderId == null ? path : "order/{id}" + path.substring(6 + orderId.length()));
        switch (key) {
            case "POST auth/token": return login(body);
            case "POST user/customer": return createCustomer(body);
            case "GET user": return profile(email);
            case "PUT user":
                if (body.has("fcm_registration_token"))
                    profile(email).put("fcm_registration_token", body.get("fcm_registration_token"));
                return profile(email);
            case "POST order": return newOrder(profile(email), body);
            case "GET order/latest":
                profile(email);
                JSONObject latest = null;
                for (Map.Entry<String, JSONObject> e : orders.entrySet())
                    if (owners.get(e.getKey()).equals(email) && active(e.getValue())) latest = e.getValue();
                if (latest == null) throw new Fail(404, "no_active_order");
                return latest;
            case "GET order/{id}": return order(email, orderId);
            case "PUT order/{id}":
                JSONObject o = order(email, orderId);
                if (body.has("preference_message")) o.put("preference_message", body.get("preference_message"));
                return o;
            case "PUT order/{id}/cancel/request":
                return order(email, orderId).put("status", "cancel_requested").put("reason", body.optString("reason"));
            case "PUT order/{id}/cancel/accept":
                return order(email, orderId).put("status", "canceled");
            case "PUT order/{id}/qualify":
                JSONObject q = order(email, orderId);
                int score = body.optInt("score_for_agent", 0);
                if (score < 1 || score > 5) throw new Fail(400, "score_for_agent must be 1..5");
                q.put("score_for_agent", score).put("status", "qualified");
                if (body.has("customer_feedback")) q.put("customer_feedback", body.get("customer_feedback"));
                return q;
            default: throw new Fail(404, "not_found");
        }
    }

    private JSONObject login(JSONObject b) throws JSONException {
        if (!"password".equals(b.optString("grant_type"))) throw new Fail(400, "unsupported_grant_type");
        String email = b.optString("username");
        String password = passwords.get(email);
        if (password == null || !password.equals(b.optString("password"))) throw new Fail(401, "invalid_credentials");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, email);
        return new JSONObject().put("access_token", token).put("token_type", "Bearer");
    }

    private JSONObject createCustomer(JSONObject b) throws JSONException {
        String email = b.optString("email"), password = b.optString("password");
        if (email.isEmpty() || password.isEmpty()) throw new Fail(400, "email and password are required");
        if (profiles.containsKey(email)) throw new Fail(409, "email_taken");
        JSONObject p = new JSONObject().put("id", String.valueOf(nextId++))
                .put("first_name", b.optString("first_name")).put("last_name", b.optString("last_name"))
                .put("email", email).put("phone", b.optString("phone")).put("gender", b.optString("gender"))
                .put("score", "5").put("active", "1").put("picture_url", customerPicture)
                .put("locations", new JSONArray()).put("vehicles", new JSONArray());
        profiles.put(email, p);
        passwords.put(email, password);
        return p;
    }

    private JSONObject newOrder(JSONObject profile, JSONObject b) throws JSONException {
        String email = profile.getString("email"), coupon = b.optString("coupon_code");
        boolean known = false;
        for (int i = 0; i < coupons.length(); i++) known |= coupons.getString(i).equals(coupon);
        for (Map.Entry<String, JSONObject> e : orders.entrySet())
            if (owners.get(e.getKey()).equals(email) && coupon.equals(e.getValue().optString("coupon_code"))
                    && !"canceled".equals(e.getValue().optString("status"))) known = false;
        if (!known) throw new Fail(403, "invalid_coupon");
        JSONObject agent = null;
        for (int i = 0; i < agents.length() && agent == null; i++) {
            String id = agents.getJSONObject(i).optString("id");
            boolean busy = false;
            for (JSONObject o : orders.values())
                busy |= active(o) && id.equals(o.getJSONObject("assignation").getJSONObject("agent").optString("id"));
            if (!busy) agent = agents.getJSONObject(i);
        }
        if (agent == null) throw new Fail(503, "no_agent_available");
        JSONObject v = b.optJSONObject("vehicle"), loc = b.optJSONObject("location");
        if (v == null || loc == null) throw new Fail(400, "vehicle and location are required");

        JSONArray vehicles = profile.getJSONArray("vehicles");
        JSONObject vehicle = null;
        if (!v.optString("id").isEmpty()) {
            for (int i = 0; i < vehicles.length(); i++)
                if (vehicles.getJSONObject(i).optString("id").equals(v.optString("id"))) vehicle = vehicles.getJSONObject(i);
            if (vehicle == null) throw new Fail(400, "unknown_vehicle");
        } else {
            vehicle = new JSONObject().put("id", String.valueOf(nextId++));
            for (String f : VEHICLE_FIELDS) vehicle.put(f, v.optString(f));
            vehicles.put(vehicle);
        }
        JSONObject location = new JSONObject().put("alias", loc.opt("alias")).put("address", loc.opt("address"))
                .put("lat", loc.opt("lat")).put("lng", loc.opt("lng"));
        JSONArray locations = profile.getJSONArray("locations");
        boolean seen = false;
        for (int i = 0; i < locations.length(); i++) {
            JSONObject l = locations.getJSONObject(i);
            seen |= String.valueOf(l.opt("lat")).equals(String.valueOf(loc.opt("lat")))
                    && String.valueOf(l.opt("lng")).equals(String.valueOf(loc.opt("lng")));
        }
        if (!seen) locations.put(new JSONObject(location.toString()));

        JSONObject agentOut = new JSONObject();
        for (String f : AGENT_FIELDS) agentOut.put(f, agent.optString(f));
        String id = String.valueOf(nextId++);
        JSONObject order = new JSONObject().put("id", id).put("status", "waiting")
                .put("service_type", b.optString("service_type")).put("coupon_code", coupon)
                .put("location", location).put("vehicle", new JSONObject(vehicle.toString()))
                .put("assignation", new JSONObject().put("agent", agentOut));
        if (b.has("preference_message")) order.put("preference_message", b.get("preference_message"));
        orders.put(id, order);
        owners.put(id, email);
        return order;
    }

    private JSONObject profile(String email) {
        if (email == null) throw new Fail(401, "invalid_token");
        return profiles.get(email);
    }

    private JSONObject order(String email, String id) {
        profile(email);
        JSONObject o = orders.get(id);
        if (o == null) throw new Fail(404, "order_not_found");
        if (!owners.get(id).equals(email)) throw new Fail(401, "not_your_order");
        return o;
    }

    /** Active = still holding its agent: neither canceled nor qualified. */
    private static boolean active(JSONObject o) {
        String s = o.optString("status");
        return !s.equals("canceled") && !s.equals("qualified");
    }

    private static JSONObject readBody(InputStream in) throws IOException, JSONException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        String text = new String(buf.toByteArray(), StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JSONObject() : new JSONObject(text);
    }

    private static JSONObject error(String message) {
        try {
            return new JSONObject().put("error", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
