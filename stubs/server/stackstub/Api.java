// Stand-in of the app's backend server, for development and tests only.
package stackstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import stackstub.Store.Account;
import stackstub.Store.Node;

/** Answers every endpoint the app calls, on the state in Store. One request at a time. */
final class Api extends Dispatcher {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new Gson();

    private static final class Token {
        final String kind;
        final Account account;
        final long expiresMillis;
        final long sessionSeconds;
        int failures;

        Token(String kind, Account account, long expiresMillis, long sessionSeconds) {
            this.kind = kind;
            this.account = account;
            this.expiresMillis = expiresMillis;
            this.sessionSeconds = sessionSeconds;
        }
    }

    /** Thrown to answer with a status code. */
    private static final class Status extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Status(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    private final MockWebServer server;
    private final long quota;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Token> tokens = new HashMap<>();

    Api(MockWebServer server, long quota, List<String> users) {
        this.server = server;
        this.quota = quota;
        for (String u : users) {
            String[] f = u.split(":", 3);
            if (f.length < 2 || f[0].isEmpty()) throw new IllegalArgumentException("user must be name:password[:TOTPSECRET]: " + u);
            String secret = f.length == 3 && !f[2].isEmpty() ? f[2] : null;
            if (secret != null) Totp.base32(secret);
            accounts.put(f[0], new Account(f[0], f[1], secret));
        }
    }

    @Override
    public MockResponse dispatch(RecordedRequest r) {
        // MockWebServer keeps every request it saw; drop them so uploads do not pile up in memory.
        try {
            while (server.takeRequest(0, TimeUnit.NANOSECONDS) != null) {
                // discard
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        synchronized (this) {
            try {
                return route(r);
            } catch (Status s) {
                return status(s.code);
            } catch (JsonParseException | IllegalArgumentException | IllegalStateException | NullPointerException e) {
                System.err.println("stub server: 400 for " + r.getRequestLine() + ": " + e);
                return status(400);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return status(500);
            }
        }
    }

    private MockResponse route(RecordedRequest r) {
        HttpUrl url = r.getRequestUrl();
        List<String> p = new ArrayList<>();
        // Retrofit sends "tags%2FFavorite%2Fnodes" as one segment; split it like a plain path.
        for (String seg : url.pathSegments()) for (String s : seg.split("/")) if (!s.isEmpty()) p.add(s);
        if (p.size() < 3 || !p.get(0).equals("api") || !p.get(1).equals("v2")) return status(404);
        p = p.subList(2, p.size());
        String m = r.getMethod();
        String head = p.get(0);
        int n = p.size();
        if (head.equals("authenticate") && n == 1 && m.equals("POST")) return authenticate(r);
        if (head.equals("authenticate") && n == 2 && p.get(1).equals("verify") && m.equals("POST")) return verify(r);
        Account a = auth(r, url, head.equals("files"));
        if (a == null) return status(401);
        String route = m + " " + head + "/" + n;
        switch (route) {
            case "POST authenticate/2":
                if (!p.get(1).equals("tokens")) break;
                JsonObject tb = body(r);
                long exp = tb.has("expiresAt") ? tb.get("expiresAt").getAsLong() * 1000 : System.currentTimeMillis() + 365L * 86400_000;
                return status(201).setHeader("X-AppToken", issue("device", a, exp, 0));
            case "GET authenticate/2":
                if (!p.get(1).equals("csrf-token")) break;
                return status(204).setHeader("X-Csrf-Token", issue("csrf", a, System.currentTimeMillis() + 86400_000L, 0));
            case "GET me/1":
                return me(a);
            case "GET node-id/1": {
                String path = url.queryParameter("path");
                Node node = Store.TRASH.equals(path) ? a.trash : a.resolve(path);
                return node == null ? status(404) : status(204).setHeader("X-Id", node.id);
            }
            case "GET nodes/1":
            case "GET shares/1":
                return list(a, head, null, url);
            case "GET tags/3":
                return list(a, "tags", p.get(1), url);
            case "GET nodes/2":
                return json(node(a, p.get(1)).json());
            case "PUT nodes/2":
                return move(a, filesNode(a, p.get(1)), body(r));
            case "POST nodes/2":
                return copy(a, filesNode(a, p.get(1)), body(r));
            case "DELETE nodes/2": {
                Node node = filesNode(a, p.get(1));
                String old = node.path();
                node.originalName = node.name;
                node.originalParentPath = node.parent.path();
                node.removedAt = Store.now();
                a.attach(node, a.trash);
                a.event("delete", node.id, old);
                return status(204);
            }
            case "POST directories/1":
                return mkdir(a, body(r));
            case "POST tags/4":
            case "DELETE tags/4": {
                Node node = node(a, p.get(3));
                if (m.equals("POST")) node.tags.add(p.get(1));
                else node.tags.remove(p.get(1));
                a.event("update", node.id, node.path());
                return status(204);
            }
            case "POST shares/2":
            case "PUT shares/2":
                return share(a, filesNode(a, p.get(1)), body(r), m.equals("POST"));
            case "DELETE shares/2": {
                Node node = node(a, p.get(1));
                if (node.share == null) return status(404);
                node.share = null;
                a.event("update", node.id, node.path());
                return status(204);
            }
            case "GET node-events/1":
                return events(a, url);
            case "GET node-events/2":
                if (!p.get(1).equals("stream")) break;
                return stream(a);
            case "DELETE trash/1":
                for (Node t : new ArrayList<>(a.trash.children)) purge(a, t);
                return status(204);
            case "PUT trash/2":
                return restore(a, trashed(a, p.get(1)), body(r));
            case "DELETE trash/2":
                purge(a, trashed(a, p.get(1)));
                return status(204);
            case "POST upload/3":
                if (!p.get(1).equals("session")) break;
                return upload(a, p.get(2), r);
            case "GET files/3":
                if (p.get(2).equals("download")) {
                    Node f = node(a, p.get(1));
                    if (f.dir) return status(404);
                    return status(200).setHeader("Content-Type", f.mime).setBody(new Buffer().write(f.data));
                }
                if (p.get(2).equals("preview")) return preview(node(a, p.get(1)), url);
                break;
            default:
                break;
        }
        return status(404);
    }

    // ---- authentication ----

    private MockResponse authenticate(RecordedRequest r) {
        JsonObject b = body(r);
        Account a = accounts.get(str(b, "username"));
        if (a == null || !a.password.equals(str(b, "password"))) return status(401);
        long duration = b.has("sessionDuration") ? b.get("sessionDuration").getAsLong() : 3600;
        if (a.totpSecret != null) {
            String pre = issue("pre2fa", a, System.currentTimeMillis() + 300_000, duration);
            return status(200).setHeader("X-2fa-Required", "true").setHeader("X-Pre2FAToken", pre);
        }
        return status(200).setHeader("X-Sessiontoken", issue("session", a, System.currentTimeMillis() + duration * 1000, 0));
    }

    /** 412: unknown or expired pre-2FA token; 401: wrong code; 429: five wrong codes for this token. */
    private MockResponse verify(RecordedRequest r) {
        String pre = r.getHeader("X-Pre2FAToken");
        Token t = token(pre, "pre2fa");
        if (t == null) return status(412);
        if (t.failures >= 5) return status(429);
        if (!Totp.verify(t.account.totpSecret, r.getHeader("X-2FA-TOTP-Value"), System.currentTimeMillis())) {
            t.failures++;
            return status(401);
        }
        tokens.remove(pre);
        return status(200).setHeader("X-Sessiontoken",
            issue("session", t.account, System.currentTimeMillis() + t.sessionSeconds * 1000, 0));
    }

    private String issue(String kind, Account a, long expiresMillis, long sessionSeconds) {
        byte[] b = new byte[24];
        RANDOM.nextBytes(b);
        String value = Base64.getUrlEncoder().withoutPadding().encodeToString(b);
        tokens.put(value, new Token(kind, a, expiresMillis, sessionSeconds));
        return value;
    }

    private Token token(String value, String kind) {
        Token t = value == null ? null : tokens.get(value);
        if (t == null || !t.kind.equals(kind)) return null;
        if (t.expiresMillis < System.currentTimeMillis()) {
            tokens.remove(value);
            return null;
        }
        return t;
    }

    /** The device token or session header; for file downloads and previews also the CSRF-Token + App-Token query. */
    private Account auth(RecordedRequest r, HttpUrl url, boolean queryAllowed) {
        Token t = token(r.getHeader("X-AppToken"), "device");
        if (t == null) t = token(r.getHeader("X-Sessiontoken"), "session");
        if (t != null) return t.account;
        if (!queryAllowed) return null;
        Token csrf = token(url.queryParameter("CSRF-Token"), "csrf");
        Token app = token(url.queryParameter("App-Token"), "device");
        return csrf != null && app != null && csrf.account == app.account ? app.account : null;
    }

    // ---- nodes ----

    private MockResponse me(Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("isPremium", false);
        o.addProperty("usedBytes", a.usedBytes());
        o.addProperty("quotaBytes", quota);
        o.addProperty("totalBytes", quota);
        o.addProperty("filesNodeID", a.files.id);
        o.addProperty("trashbinFilesNodeID", a.trash.id);
        return json(o);
    }

    private static Node node(Account a, String id) {
        Node n = a.nodes.get(Long.parseLong(id));
        if (n == null) throw new Status(404);
        return n;
    }

    /** A node below the files root (not the root itself). */
    private static Node filesNode(Account a, String id) {
        Node n = node(a, id);
        if (n == a.files) throw new Status(403);
        if (n.root() != a.files) throw new Status(404);
        return n;
    }

    /** A node in the trash, at its top or inside a trashed folder. */
    private static Node trashed(Account a, String id) {
        Node n = node(a, id);
        if (n == a.trash || n.root() != a.trash) throw new Status(404);
        return n;
    }

    /** Splits "files/a/b.txt" into the parent folder (must exist in the files tree) and the name. */
    private static Object[] target(Account a, String path, int missingParent) {
        if (path == null) throw new Status(400);
        List<String> segs = new ArrayList<>(Arrays.asList(path.split("/")));
        segs.removeIf(String::isEmpty);
        if (segs.size() < 2) throw new Status(400);
        Node parent = a.resolve(String.join("/", segs.subList(0, segs.size() - 1)));
        if (parent == null || !parent.dir) throw new Status(missingParent);
        return new Object[] {parent, segs.get(segs.size() - 1)};
    }

    private MockResponse move(Account a, Node n, JsonObject b) {
        Object[] t = target(a, str(b, "path"), 404);
        Node parent = (Node) t[0];
        String name = (String) t[1];
        if (n.isAncestorOf(parent)) return status(400);
        Node existing = parent.child(name);
        if (existing != null && existing != n) return status(409);
        String old = n.path();
        if (parent != n.parent) a.attach(n, parent);
        n.name = name;
        if (b.has("modified") && !b.get("modified").isJsonNull()) n.modified = b.get("modified").getAsLong();
        if (!old.equals(n.path())) a.event("delete", n.id, old);
        a.event("update", n.id, n.path());
        return status(204);
    }

    private MockResponse copy(Account a, Node n, JsonObject b) {
        Object[] t = target(a, str(b, "path"), 404);
        Node parent = (Node) t[0];
        if (parent.child((String) t[1]) != null) return status(409);
        if (a.usedBytes() + n.size() > quota) return status(507);
        Node c = a.copyOf(n);
        c.name = (String) t[1];
        a.attach(c, parent);
        a.event("update", c.id, c.path());
        return status(201).setHeader("X-Id", c.id);
    }

    private MockResponse mkdir(Account a, JsonObject b) {
        Node parent = a.nodes.get(b.get("parentId").getAsLong());
        if (parent == null || !parent.dir || parent.root() != a.files) return status(404);
        String name = str(b, "name");
        if (name == null || name.isEmpty() || name.contains("/")) return status(400);
        Node existing = parent.child(name);
        if (existing != null) return status(409).setHeader("X-Id", existing.id);
        Node d = new Node(name, true);
        a.attach(d, parent);
        a.event("update", d.id, d.path());
        return status(201).setHeader("X-Id", d.id);
    }

    private MockResponse list(Account a, String kind, String tag, HttpUrl u) {
        String pid = u.queryParameter("parentID");
        String search = u.queryParameter("search") == null ? "" : u.queryParameter("search").trim().toLowerCase();
        String depthParam = u.queryParameter("depth");
        int depth = depthParam == null || depthParam.isEmpty() ? 0 : Integer.parseInt(depthParam);
        String media = u.queryParameter("mediaType");
        boolean dirsWithMedia = "true".equalsIgnoreCase(u.queryParameter("recursiveDirMediaType"));
        String nodeType = u.queryParameter("nodeType");
        List<Node> found = new ArrayList<>();
        if (kind.equals("nodes") || (pid != null && !pid.isEmpty())) {
            Node base = pid == null || pid.isEmpty() ? a.files : node(a, pid);
            if (!base.dir) return status(404);
            collect(base, depth > 0 ? depth : search.isEmpty() ? 1 : Integer.MAX_VALUE, 1, found);
        } else {
            a.files.walk(n -> {
                if (n != a.files && (tag == null ? n.share != null : n.tags.contains(tag))) found.add(n);
            });
        }
        found.removeIf(n -> !search.isEmpty() && !n.name.toLowerCase().contains(search));
        found.removeIf(n -> "file".equals(nodeType) && n.dir || ("dir".equals(nodeType) || "directory".equals(nodeType)) && !n.dir);
        if (media != null && !media.isEmpty()) {
            String prefix = media + "/";
            found.removeIf(n -> {
                boolean[] has = {false};
                if (n.dir && dirsWithMedia) n.walk(x -> has[0] |= !x.dir && x.mime.startsWith(prefix));
                return n.dir ? !has[0] : !n.mime.startsWith(prefix);
            });
        }
        String orderBy = u.queryParameter("orderBy") == null ? "" : u.queryParameter("orderBy");
        Comparator<Node> byName = Comparator.comparing((Node n) -> n.name, String.CASE_INSENSITIVE_ORDER);
        Comparator<Node> order = switch (orderBy) {
            case "name" -> byName;
            case "modified" -> Comparator.comparingLong((Node n) -> n.modified);
            case "size" -> Comparator.comparingLong(Node::size);
            default -> Comparator.comparing((Node n) -> !n.dir).thenComparing(byName);
        };
        order = order.thenComparingLong(n -> n.id);
        if ("true".equalsIgnoreCase(u.queryParameter("reverse"))) order = order.reversed();
        found.sort(order);
        long size = 0;
        for (Node n : found) size += n.size();
        int offset = intParam(u, "offset", 0);
        int limit = intParam(u, "limit", 0);
        int from = Math.min(Math.max(offset, 0), found.size());
        int to = limit > 0 ? Math.min(found.size(), from + limit) : found.size();
        JsonArray page = new JsonArray();
        for (Node n : found.subList(from, to)) page.add(n.json());
        JsonObject o = new JsonObject();
        o.add("nodes", page);
        o.addProperty("total", found.size());
        o.addProperty("searchTotal", search.isEmpty() ? 0 : found.size());
        o.addProperty("totalSize", size);
        o.addProperty("searchSize", search.isEmpty() ? 0 : size);
        return json(o);
    }

    private static void collect(Node base, int maxDepth, int level, List<Node> out) {
        for (Node c : base.children) {
            out.add(c);
            if (c.dir && level < maxDepth) collect(c, maxDepth, level + 1, out);
        }
    }

    private static int intParam(HttpUrl u, String name, int dflt) {
        String v = u.queryParameter(name);
        return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
    }

    private MockResponse share(Account a, Node n, JsonObject b, boolean create) {
        if (!create && n.share == null) return status(404);
        String token = str(b, "token");
        if (token != null && !token.isEmpty()) {
            for (Account other : accounts.values()) {
                for (Node x : other.nodes.values()) {
                    if (x != n && x.share != null && token.equals(x.share.token)) return status(409);
                }
            }
        }
        boolean created = n.share == null;
        Store.Share s = created ? new Store.Share() : n.share;
        if (token != null && !token.isEmpty()) s.token = token;
        else if (s.token == null) s.token = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        // The app sends the whole ShareBody each time: a null field means "not set".
        s.expiresAt = b.has("expiresAt") && !b.get("expiresAt").isJsonNull() ? b.get("expiresAt").getAsLong() : null;
        s.password = str(b, "password");
        s.allowUpload = b.has("allowUpload") && b.get("allowUpload").getAsBoolean();
        s.description = str(b, "description");
        n.share = s;
        a.event("update", n.id, n.path());
        return status(created ? 201 : 200).setHeader("X-Sharetoken", s.token);
    }

    // ---- events ----

    private static MockResponse events(Account a, HttpUrl u) {
        String start = u.queryParameter("start");
        long from = start == null || start.isEmpty() ? Long.MIN_VALUE : Long.parseLong(start);
        String prefix = stripSlashes(u.queryParameter("path-prefix"));
        JsonArray list = new JsonArray();
        for (JsonObject e : a.events) {
            if (e.get("time").getAsLong() >= from && stripSlashes(e.get("path").getAsString()).startsWith(prefix)) list.add(e);
        }
        JsonObject o = new JsonObject();
        o.add("events", list);
        return json(o);
    }

    private static String stripSlashes(String s) {
        return s == null ? "" : s.replaceAll("^/+", "");
    }

    private static MockResponse stream(Account a) {
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                a.sockets.add(ws);
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                a.sockets.remove(ws);
                ws.close(1000, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                a.sockets.remove(ws);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                a.sockets.remove(ws);
            }
        });
    }

    // ---- trash ----

    private static MockResponse restore(Account a, Node n, JsonObject b) {
        Object[] t = target(a, str(b, "path"), 412);
        Node parent = (Node) t[0];
        String name = (String) t[1];
        if (parent.child(name) != null) return status(409);
        a.attach(n, parent);
        n.name = name;
        n.originalName = null;
        n.originalParentPath = null;
        n.removedAt = 0;
        a.event("update", n.id, n.path());
        return status(204);
    }

    private static void purge(Account a, Node n) {
        String old = n.path();
        a.purge(n);
        a.event("delete", null, old);
    }

    // ---- uploads ----

    private MockResponse upload(Account a, String step, RecordedRequest r) {
        if (step.equals("start")) {
            long size = Long.parseLong(r.getHeader("X-FileByteSize").trim());
            if (size < 0 || size > Integer.MAX_VALUE - 16) return status(400);
            String pid = r.getHeader("X-ParentID");
            Node parent = pid == null || pid.isEmpty() ? a.files : node(a, pid);
            if (!parent.dir || parent.root() != a.files) return status(404);
            String name = new String(Base64.getDecoder().decode(r.getHeader("X-Filename").trim()), StandardCharsets.UTF_8);
            if (name.isEmpty() || name.contains("/")) return status(400);
            boolean overwrite = "true".equalsIgnoreCase(r.getHeader("X-Overwrite"));
            Node existing = parent.child(name);
            if (existing != null && (!overwrite || existing.dir)) return status(409);
            if (a.usedBytes() - (existing == null ? 0 : existing.size()) + size > quota) return status(507);
            String id = UUID.randomUUID().toString();
            a.uploads.put(id, new Store.Upload(parent, name, overwrite, (int) size));
            return status(201).setHeader("X-SessionID", id);
        }
        String id = r.getHeader("X-SessionID");
        Store.Upload up = id == null ? null : a.uploads.get(id);
        if (up == null) return status(404);
        switch (step) {
            case "append": {
                long offset = Long.parseLong(r.getHeader("X-StartOffset").trim());
                byte[] chunk = r.getBody().readByteArray();
                if (offset < 0 || offset + chunk.length > up.bytes.length) return status(400);
                // Storage taken by others since the start is refused here, as at finish.
                Node held = up.parent.child(up.name);
                if (a.usedBytes() - (held == null || !up.overwrite || held.dir ? 0 : held.size()) + up.bytes.length > quota) return status(507);
                System.arraycopy(chunk, 0, up.bytes, (int) offset, chunk.length);
                up.parts.put(offset, chunk.length);
                return status(204);
            }
            case "abort":
                a.uploads.remove(id);
                return status(204);
            case "finish": {
                if (!up.complete()) return status(400);
                a.uploads.remove(id);
                if (up.parent.root() != a.files) return status(404);
                Node existing = up.parent.child(up.name);
                if (existing != null && (!up.overwrite || existing.dir)) return status(409);
                if (a.usedBytes() - (existing == null ? 0 : existing.size()) + up.bytes.length > quota) return status(507);
                Node f = existing != null ? existing : new Node(up.name, false);
                f.setData(up.bytes);
                if (existing == null) a.attach(f, up.parent);
                a.event("update", f.id, f.path());
                return status(201).setHeader("X-Id", f.id);
            }
            default:
                return status(404);
        }
    }

    // ---- previews ----

    /** The image scaled to fit width x height (never enlarged): PNG for PNG and GIF, else JPEG; 404 for non-images. */
    private static MockResponse preview(Node n, HttpUrl u) {
        BufferedImage src = null;
        try {
            if (!n.dir && n.mime.startsWith("image/")) src = ImageIO.read(new ByteArrayInputStream(n.data));
        } catch (IOException | RuntimeException e) {
            src = null;
        }
        if (src == null) return status(404);
        int w = intParam(u, "width", src.getWidth());
        int h = intParam(u, "height", src.getHeight());
        double f = Math.min(1.0, Math.min((double) Math.max(w, 1) / src.getWidth(), (double) Math.max(h, 1) / src.getHeight()));
        int tw = Math.max(1, (int) Math.round(src.getWidth() * f));
        int th = Math.max(1, (int) Math.round(src.getHeight() * f));
        boolean png = n.mime.startsWith("image/png") || n.mime.startsWith("image/gif");
        BufferedImage out = new BufferedImage(tw, th, png ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(src, 0, 0, tw, th, null);
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ImageIO.write(out, png ? "png" : "jpg", bytes);
        } catch (IOException e) {
            return status(500);
        }
        return status(200).setHeader("Content-Type", png ? "image/png" : "image/jpeg")
            .setBody(new Buffer().write(bytes.toByteArray()));
    }

    // ---- helpers ----

    private static JsonObject body(RecordedRequest r) {
        // Gson.fromJson, not JsonParser.parseString: the app's build has Gson 2.8.5.
        JsonObject o = GSON.fromJson(r.getBody().readUtf8(), JsonObject.class);
        if (o == null) throw new Status(400);
        return o;
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static MockResponse status(int code) {
        return new MockResponse().setResponseCode(code);
    }

    private static MockResponse json(JsonElement body) {
        return status(200).setHeader("Content-Type", "application/json; charset=utf-8").setBody(body.toString());
    }
}
