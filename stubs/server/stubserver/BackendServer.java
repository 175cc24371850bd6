// Stand-in for the app's backend (the API behind AppUtils' base URL), its account site (the
// forgot-password page) and its two LAN relay nodes (RelayNode). JDK only, loopback only, state in memory.
// Start: java -cp <classes> stubserver.BackendServer <httpPort> <udpPort>   (0 = any free port; the second
// relay node takes udpPort + 1)
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BackendServer {
    static final int NODE_ROOMS = 100;           // rooms a node holds before it reports "full"
    static final int ROOM_CAPACITY = 16;         // players per room, host included
    static final long TRIAL_BYTES = 1_000_000_000L;
    static final long REWARD_BYTES = 100_000_000L;
    static final long INVITE_BONUS_BYTES = 500_000_000L;  // for the new account and for the inviter
    static final String PACK_PRODUCT = "lanbox_traffic_2gb";
    static final long PACK_BYTES = 2_000_000_000L;
    static final long CHALLENGE_TTL_MS = 15 * 60_000L;
    static final long AD_SESSION_TTL_MS = 60 * 60_000L;
    static final String AD_UNIT = "ca-app-pub-0000000000000000/0000000000";

    static final class Account {
        String id, email, passwordHash, billingAccountId, inviteCode;
        long usedBytes, limitBytes;
    }

    static final class Challenge {
        String id, email, passwordHash, invite, deviceId, code;
        long createdAt;
        int failures;
    }

    static final class Room {
        String code, nodeId, key;
        Account owner;
        boolean isPublic;
        final Map<Integer, RelayNode.Member> members = new HashMap<>();
        final Map<String, Integer> joinerIds = new HashMap<>();
    }

    static final class Ticket {
        String roomCode, role, deviceId;
        Account account;
    }

    static final class AdSession {
        String id;
        Account account;
        long createdAt;
        boolean completed;
    }

    /** Error reply: the handler answers {"error": message} with this status. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accountsByEmail = new HashMap<>();
    final Map<String, Account> accountsByToken = new HashMap<>();
    final Map<String, Challenge> challenges = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<String, String> resetCodes = new HashMap<>();
    final Set<String> trialDevices = new HashSet<>();
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Ticket> tickets = new HashMap<>();
    final Map<String, AdSession> adSessions = new HashMap<>();
    /** Play's billing service as the backend asks it: paid purchase tokens (token -> product), set by tests alone. */
    final Map<String, String> playPaidTokens = new HashMap<>();
    final Set<String> playConsumedTokens = new HashSet<>();
    private final HttpServer http;
    private final ExecutorService executor;
    /** Relay nodes by id, in the order the node list gives them. */
    final Map<String, RelayNode> relays = new LinkedHashMap<>();

    private BackendServer(int httpPort, int udpPort) throws IOException {
        relays.put("local", new RelayNode(this, "local", "Local relay", udpPort));
        relays.put("local-2", new RelayNode(this, "local-2", "Local relay 2", udpPort == 0 ? 0 : udpPort + 1));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int httpPort, int udpPort) {
        try {
            return new BackendServer(httpPort, udpPort);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int httpPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        for (RelayNode node : relays.values()) node.close();
    }

    /** Records at Play that purchaseToken is a paid purchase of productId. Called by tests only. */
    public synchronized void playPaid(String productId, String purchaseToken) {
        playPaidTokens.put(purchaseToken, productId);
    }

    /** Whether Play has the purchase as consumed: the backend consumes it when it credits the pack. */
    public synchronized boolean playConsumed(String purchaseToken) {
        return playConsumedTokens.contains(purchaseToken);
    }

    /** The last verification code "mailed" (printed) for that email, or null. */
    public synchronized String verificationCode(String email) {
        return lastCodes.get(email.trim().toLowerCase());
    }

    public static void main(String[] args) {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0, args.length > 1 ? Integer.parseInt(args[1]) : 0);
        StringBuilder nodes = new StringBuilder();
        for (RelayNode node : server.relays.values()) nodes.append(", relay ").append(node.id).append(" on udp 127.0.0.1:").append(node.port());
        System.out.println("backend on http://127.0.0.1:" + server.httpPort() + nodes);
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json";
        String out;
        try {
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            Object result;
            synchronized (this) {
                result = path.equals("/forgot-password")
                        ? forgotPassword(method, form(body))
                        : route(method, path, query, auth, body);
            }
            if (result instanceof String) {
                type = "text/html; charset=utf-8";
                out = (String) result;
            } else {
                out = Json.write(result);
            }
        } catch (Fail f) {
            status = f.status;
            out = Json.write(map("error", f.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            out = Json.write(map("error", "Server error."));
            e.printStackTrace();
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, String> form(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> object(String body) {
        try {
            Object v = Json.parse(body.isEmpty() ? "{}" : body);
            if (v instanceof Map) return (Map<String, Object>) v;
        } catch (IllegalArgumentException ignored) {
        }
        throw new Fail(400, "Invalid JSON body.");
    }

    static String str(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof String ? ((String) v).trim() : "";
    }

    String randomToken(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(random.nextInt(10));
        return sb.toString();
    }

    static String hash(String salt, String password) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((salt + ":" + password).getBytes(StandardCharsets.UTF_8));
            return salt + ":" + Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static long now() {
        return System.nanoTime() / 1_000_000L;
    }

    // ---------------------------------------------------------------- routes

    private Object route(String method, String path, Map<String, String> query, String auth, String body) {
        if (path.equals("/api/mobile/version")) {
            need(method, "GET");
            return map("minimumVersionCode", Integer.parseInt(System.getProperty("lanbox.stub.minimumVersionCode", "1").trim()),
                    "apkUrl", System.getProperty("lanbox.stub.apkUrl", "https://downloads.example/lanbox.apk"),
                    "playUrl", System.getProperty("lanbox.stub.playUrl", "https://play.google.com/store/apps/details?id=com.gardatia.lanbox"));
        }
        if (path.equals("/api/mobile/announcement")) {
            need(method, "GET");
            return map("announcement", map("content", System.getProperty("lanbox.stub.announcement", "")));
        }
        if (path.equals("/api/auth/register")) {
            need(method, "POST");
            return register(object(body));
        }
        if (path.equals("/api/auth/login")) {
            need(method, "POST");
            Map<String, Object> b = object(body);
            Account a = accountsByEmail.get(str(b, "email").toLowerCase());
            Object pw = b.get("password");
            if (a == null || a.passwordHash == null || !(pw instanceof String)
                    || !hash(a.passwordHash.split(":")[0], (String) pw).equals(a.passwordHash)) {
                throw new Fail(401, "Wrong email or password.");
            }
            return map("token", issueToken(a));
        }
        if (path.equals("/api/auth/google")) {
            need(method, "POST");
            return google(object(body));
        }
        if (path.equals("/api/ads/ssv")) {
            need(method, "GET");
            // AdMob's server-side verification callbacks carry signature and key_id query
            // parameters signed with Google's keys; this stub reads only custom_data and user_id
            // and verifies no signature, so any request naming a live session and its account id
            // credits the reward.
            AdSession s = adSessions.get(query.getOrDefault("custom_data", ""));
            if (s == null || !s.account.id.equals(query.get("user_id"))) throw new Fail(400, "Unknown ad session.");
            if (!s.completed && now() - s.createdAt < AD_SESSION_TTL_MS) {
                s.completed = true;
                s.account.limitBytes += REWARD_BYTES;
            }
            return map("ok", s.completed);
        }
        if (!path.startsWith("/api/mobile/")) throw new Fail(404, "Not found.");
        Account me = accountsByToken.get(auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "");
        if (me == null) throw new Fail(401, "Please sign in again.");
        switch (path) {
            case "/api/mobile/dashboard":
                need(method, "GET");
                return map("user", map("email", me.email, "billingAccountId", me.billingAccountId),
                        "usage", map("totalBytes", me.usedBytes, "limitBytes", me.limitBytes,
                                "remainingBytes", Math.max(0, me.limitBytes - me.usedBytes),
                                "exceeded", me.usedBytes >= me.limitBytes),
                        "referral", map("code", me.inviteCode));
            case "/api/mobile/lan/nodes":
                need(method, "GET");
                List<Object> nodes = new ArrayList<>();
                for (RelayNode node : relays.values()) {
                    nodes.add(map("id", node.id, "name", node.name, "host", System.getProperty("lanbox.stub.relayHost", "127.0.0.1"),
                            "port", node.port(), "full", roomsOn(node.id) >= NODE_ROOMS));
                }
                return map("nodes", nodes);
            case "/api/mobile/lan/lobby":
                return lobby(method, me, body);
            case "/api/mobile/billing/google-play": {
                need(method, "POST");
                Map<String, Object> b = object(body);
                String product = str(b, "productId"), purchaseToken = str(b, "purchaseToken");
                // Play must know the token as a paid purchase of the product sold.
                if (!product.equals(PACK_PRODUCT) || !product.equals(playPaidTokens.get(purchaseToken))) {
                    throw new Fail(400, "Unknown purchase token.");
                }
                // Consuming it at Play credits the pack once; a consumed token is already handled.
                if (playConsumedTokens.add(purchaseToken)) me.limitBytes += PACK_BYTES;
                return map("ok", true, "consumed", true);
            }
            case "/api/mobile/rewards/ad/session":
                if (method.equals("POST")) {
                    AdSession s = new AdSession();
                    s.id = randomToken(18);
                    s.account = me;
                    s.createdAt = now();
                    adSessions.put(s.id, s);
                    return map("customData", s.id, "userId", me.id, "adUnitId", AD_UNIT);
                }
                need(method, "GET");
                AdSession s = adSessions.get(query.getOrDefault("id", ""));
                if (s == null || s.account != me) throw new Fail(404, "Unknown ad session.");
                return map("completed", s.completed, "expired", !s.completed && now() - s.createdAt >= AD_SESSION_TTL_MS);
            default:
        }
        String prefix = "/api/mobile/lan/rooms/";
        if (path.startsWith(prefix) && path.endsWith("/ticket") && path.length() > prefix.length() + 7) {
            need(method, "POST");
            return ticket(me, path.substring(prefix.length(), path.length() - 7), object(body));
        }
        if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
            need(method, "DELETE");
            Room r = ownRoom(me, path.substring(prefix.length()));
            rooms.remove(r.code);
            tickets.values().removeIf(t -> t.roomCode.equals(r.code));
            relays.get(r.nodeId).closeRoom(r);
            return map("ok", true);
        }
        throw new Fail(404, "Not found.");
    }

    static void need(String method, String expected) {
        if (!method.equals(expected)) throw new Fail(405, "Method not allowed.");
    }

    String issueToken(Account a) {
        String token = randomToken(32);
        accountsByToken.put(token, a);
        return token;
    }

    /** Creates an account; an invite code, when given, must be known and gives both sides a bonus. */
    Account createAccount(String email, String invite) {
        Account inviter = checkInvite(invite);
        Account a = new Account();
        a.id = randomToken(12);
        a.email = email;
        a.billingAccountId = randomToken(12);
        do {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < 8; i++) code.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
            a.inviteCode = code.toString();
        } while (byInvite(a.inviteCode) != null);
        if (inviter != null) {
            inviter.limitBytes += INVITE_BONUS_BYTES;
            a.limitBytes += INVITE_BONUS_BYTES;
        }
        accountsByEmail.put(email, a);
        return a;
    }

    /** The free traffic goes to the first account created on a device. */
    boolean grantTrial(Account a, String deviceId) {
        if (deviceId.isEmpty() || !trialDevices.add(deviceId)) return false;
        a.limitBytes += TRIAL_BYTES;
        return true;
    }

    Account byInvite(String code) {
        for (Account a : accountsByEmail.values()) if (a.inviteCode.equalsIgnoreCase(code)) return a;
        return null;
    }

    /** The account owning a non-empty invite code, 400 if none owns it; null for "". */
    Account checkInvite(String invite) {
        Account a = invite.isEmpty() ? null : byInvite(invite);
        if (!invite.isEmpty() && a == null) throw new Fail(400, "Invalid invite code.");
        return a;
    }

    private Object register(Map<String, Object> b) {
        String action = str(b, "action");
        if (action.equals("start")) {
            String email = str(b, "email").toLowerCase();
            Object pw = b.get("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Enter a valid email address.");
            if (!(pw instanceof String) || ((String) pw).length() < 8) throw new Fail(400, "Password must have at least 8 characters.");
            if (accountsByEmail.containsKey(email)) throw new Fail(409, "An account with this email already exists.");
            String invite = str(b, "inviteCode");
            checkInvite(invite);
            Challenge c = new Challenge();
            c.id = randomToken(18);
            c.email = email;
            c.passwordHash = hash(randomToken(9), (String) pw);
            c.invite = invite;
            c.deviceId = str(b, "deviceId");
            c.code = digits(6);
            c.createdAt = now();
            challenges.put(c.id, c);
            lastCodes.put(email, c.code);
            System.out.println("verification code for " + email + ": " + c.code);
            return map("challengeId", c.id);
        }
        if (!action.equals("verify")) throw new Fail(400, "Unknown action.");
        Challenge c = challenges.get(str(b, "challengeId"));
        if (c == null) throw new Fail(400, "Unknown registration request.");
        if (now() - c.createdAt > CHALLENGE_TTL_MS) {
            challenges.remove(c.id);
            throw new Fail(410, "The verification code has expired.");
        }
        if (!c.code.equals(str(b, "code"))) {
            if (++c.failures >= 5) {
                challenges.remove(c.id);
                throw new Fail(429, "Too many wrong codes. Start again.");
            }
            throw new Fail(400, "Wrong verification code.");
        }
        challenges.remove(c.id);
        if (accountsByEmail.containsKey(c.email)) throw new Fail(409, "An account with this email already exists.");
        Account a = createAccount(c.email, c.invite);
        a.passwordHash = c.passwordHash;
        return map("token", issueToken(a), "freeTrialGranted", grantTrial(a, c.deviceId));
    }

    /** ID tokens of the sign-in stand-in (JWT form, which googleid requires): b64url(header) "." b64url(payload JSON) "."
     *  b64url(HMAC-SHA256(part 1 "." part 2, "lanbox-stub-signin")). */
    @SuppressWarnings("unchecked")
    private Object google(Map<String, Object> b) {
        // Real Google ID tokens are RS256-signed by Google with an issuer such as
        // accounts.google.com and carry aud and exp claims that a verifier checks; here the
        // signature is an HMAC under a fixed shared string, only iss and email are checked, and no
        // audience or expiry is enforced.
        String[] parts = str(b, "credential").split("\\.");
        Map<String, Object> claims = null;
        try {
            if (parts.length == 3) {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec("lanbox-stub-signin".getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                byte[] expected = mac.doFinal((parts[0] + "." + parts[1]).getBytes(StandardCharsets.US_ASCII));
                if (MessageDigest.isEqual(expected, Base64.getUrlDecoder().decode(parts[2]))) {
                    Object v = Json.parse(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
                    if (v instanceof Map) claims = (Map<String, Object>) v;
                }
            }
        } catch (Exception ignored) {
            claims = null;
        }
        if (claims == null || !"lanbox-stub-signin".equals(claims.get("iss")) || str(claims, "email").isEmpty()) {
            throw new Fail(401, "Invalid Google credential.");
        }
        String email = str(claims, "email").toLowerCase();
        Account a = accountsByEmail.get(email);
        boolean trial = false;
        if (a == null) {
            a = createAccount(email, str(b, "inviteCode"));
            trial = grantTrial(a, str(b, "deviceId"));
        }
        return map("token", issueToken(a), "freeTrialGranted", trial);
    }

    private Object lobby(String method, Account me, String body) {
        if (method.equals("GET")) {
            List<Object> list = new ArrayList<>();
            for (Room r : rooms.values()) {
                if (!r.isPublic) continue;
                RelayNode node = relays.get(r.nodeId);
                node.prune(r);
                list.add(map("roomCode", r.code, "peerCount", r.members.size(), "capacity", ROOM_CAPACITY,
                        "nodeName", node.name));
            }
            return map("rooms", list);
        }
        need(method, "POST");
        Map<String, Object> b = object(body);
        if (!(b.get("public") instanceof Boolean)) throw new Fail(400, "public must be true or false.");
        Room r = ownRoom(me, str(b, "roomCode"));
        r.isPublic = (Boolean) b.get("public");
        return map("roomCode", r.code, "public", r.isPublic);
    }

    private Room ownRoom(Account me, String code) {
        Room r = rooms.get(code);
        if (r == null) throw new Fail(404, "Room not found.");
        if (r.owner != me) throw new Fail(403, "This room belongs to another account.");
        return r;
    }

    private int roomsOn(String nodeId) {
        int count = 0;
        for (Room r : rooms.values()) if (r.nodeId.equals(nodeId)) count++;
        return count;
    }

    /*
     * POST /api/mobile/lan/rooms/{lanId}/ticket, body {"deviceId","role"}. lanId is the node id for
     * role "host" (a new room with a six-digit code is created on that node) and the room code for
     * role "join" (the room must exist and have a free place). Reply:
     *   {"roomCode":"123456",        six digits
     *    "relayHost":"127.0.0.1",    setting lanbox.stub.relayHost
     *    "relayPort":31100,          the UDP port of the room's relay node
     *    "ticket":"123456:join:<deviceId>",  relay credential, sent as the UTF-8 body of a type-2 auth
     *    "roomKey":"<base64, 32 bytes>",     per room, same for host and joiners (no crypto here)
     *    "nodeId":"local",
     *    "public":false}
     * The peer id is not in the ticket: the relay assigns it in its type-3 reply (host 2, joiners
     * 3..254, stable per device). Errors whose text is a LAN status reason:
     *   403 {"error":"traffic_quota_exceeded"} (usage at or over the limit),
     *   503 {"error":"node_capacity"} (node full, host),
     *   404/409 {"error":"room_unavailable"} (join: no such room / room full).
     */
    private Object ticket(Account me, String lanId, Map<String, Object> b) {
        String role = str(b, "role");
        String deviceId = str(b, "deviceId");
        if (!role.equals("host") && !role.equals("join")) throw new Fail(400, "role must be host or join.");
        if (deviceId.isEmpty()) throw new Fail(400, "deviceId is required.");
        if (me.usedBytes >= me.limitBytes) throw new Fail(403, "traffic_quota_exceeded");
        Room r;
        if (role.equals("host")) {
            if (!relays.containsKey(lanId)) throw new Fail(404, "Unknown relay node.");
            if (roomsOn(lanId) >= NODE_ROOMS) throw new Fail(503, "node_capacity");
            r = new Room();
            do {
                r.code = digits(6);
            } while (rooms.containsKey(r.code));
            r.nodeId = lanId;
            r.owner = me;
            byte[] key = new byte[32];
            random.nextBytes(key);
            r.key = Base64.getEncoder().encodeToString(key);
            rooms.put(r.code, r);
        } else {
            r = rooms.get(lanId);
            if (r == null) throw new Fail(404, "room_unavailable");
            relays.get(r.nodeId).prune(r);
            Integer known = r.joinerIds.get(deviceId);
            if (r.members.size() >= ROOM_CAPACITY && (known == null || !r.members.containsKey(known))) {
                throw new Fail(409, "room_unavailable");
            }
        }
        Ticket t = new Ticket();
        t.roomCode = r.code;
        t.role = role;
        t.deviceId = deviceId;
        t.account = me;
        String credential = r.code + ":" + role + ":" + deviceId;
        tickets.put(credential, t);
        return map("roomCode", r.code, "relayHost", System.getProperty("lanbox.stub.relayHost", "127.0.0.1"),
                "relayPort", relays.get(r.nodeId).port(), "ticket", credential, "roomKey", r.key, "nodeId", r.nodeId, "public", r.isPublic);
    }

    // ---------------------------------------------------------------- account site

    /** GET: the form; POST email: prints a reset code; POST email+code+password: sets the password. */
    private String forgotPassword(String method, Map<String, String> f) {
        String email = f.getOrDefault("email", "").trim().toLowerCase();
        String text = "";
        String form = "<input name=\"email\" type=\"email\" placeholder=\"Email\"> <button>Send reset code</button>";
        if (method.equals("POST") && !f.containsKey("code")) {
            if (accountsByEmail.containsKey(email)) {
                resetCodes.put(email, digits(6));
                System.out.println("password reset code for " + email + ": " + resetCodes.get(email));
            }
            text = "If an account exists for this email, a reset code was sent.";
            form = "<input type=\"hidden\" name=\"email\" value=\"" + html(email) + "\"><input name=\"code\" placeholder=\"Code\"> "
                    + "<input name=\"password\" type=\"password\" placeholder=\"New password\"> <button>Set password</button>";
        } else if (method.equals("POST")) {
            String password = f.getOrDefault("password", "");
            boolean ok = f.get("code").trim().equals(resetCodes.get(email)) && password.length() >= 8;
            if (ok) {
                resetCodes.remove(email);
                accountsByEmail.get(email).passwordHash = hash(randomToken(9), password);
            }
            text = ok ? "Your password was changed." : "The code is wrong or the password is shorter than 8 characters.";
            form = "";
        }
        return "<!doctype html><html><head><meta name=\"viewport\" content=\"width=device-width\"><title>Reset password</title>"
                + "</head><body><h1>Reset password</h1><p>" + text + "</p><form method=\"post\">" + form + "</form>"
                + "<p><a href=\"/login\">Back to sign in</a></p></body></html>";
    }

    static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
