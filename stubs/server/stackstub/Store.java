// Stand-in of the app's backend server, for development and tests only.
package stackstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;
import okhttp3.WebSocket;

/**
 * The state of the stand-in: accounts, each with a node tree under a files root (path "files")
 * and a trash root (path "trash"). Paths have no leading slash: "files/a/b.txt".
 */
final class Store {
    static final String FILES = "files";
    static final String TRASH = "trash";
    private static final AtomicLong IDS = new AtomicLong(1000);

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static final class Share {
        String token;
        Long expiresAt;
        String password;
        boolean allowUpload;
        String description;
    }

    static final class Node {
        final long id = IDS.incrementAndGet();
        String name;
        final boolean dir;
        Node parent;
        final List<Node> children = new ArrayList<>();
        byte[] data = new byte[0];
        String mime;
        String etag;
        long modified = now();
        int width, height;
        final Set<String> tags = new TreeSet<>();
        Share share;
        long removedAt;
        String originalName, originalParentPath;

        Node(String name, boolean dir) {
            this.name = name;
            this.dir = dir;
            this.mime = dir ? "" : mimeOf(name);
            this.etag = dir ? "d" + id + "-" + modified : sha1(data);
        }

        String path() {
            return parent == null ? name : parent.path() + "/" + name;
        }

        Node root() {
            return parent == null ? this : parent.root();
        }

        long size() {
            if (!dir) return data.length;
            long s = 0;
            for (Node c : children) s += c.size();
            return s;
        }

        Node child(String n) {
            for (Node c : children) if (c.name.equals(n)) return c;
            return null;
        }

        boolean isAncestorOf(Node n) {
            for (Node p = n; p != null; p = p.parent) if (p == this) return true;
            return false;
        }

        void setData(byte[] bytes) {
            data = bytes;
            modified = now();
            etag = sha1(bytes);
            width = height = 0;
            if (mime.startsWith("image/")) {
                try {
                    BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
                    if (img != null) {
                        width = img.getWidth();
                        height = img.getHeight();
                    }
                } catch (IOException | RuntimeException ignored) {
                    // not a readable image: no metadata
                }
            }
        }

        /** Visits this node and every node below it. */
        void walk(java.util.function.Consumer<Node> f) {
            f.accept(this);
            for (Node c : new ArrayList<>(children)) c.walk(f);
        }

        /** Where a node in the trash came from; a node inside a trashed folder came from below that folder's origin. */
        JsonObject trashInfo() {
            JsonObject ti;
            if (originalName != null) {
                ti = new JsonObject();
                ti.addProperty("removedAt", removedAt);
                ti.addProperty("originalName", originalName);
                ti.addProperty("originalParentPath", originalParentPath);
                return ti;
            }
            ti = parent == null ? null : parent.trashInfo();
            if (ti == null) return null;
            ti.addProperty("originalParentPath", ti.get("originalParentPath").getAsString() + "/" + ti.get("originalName").getAsString());
            ti.addProperty("originalName", name);
            return ti;
        }

        JsonObject json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("name", name);
            o.addProperty("path", path());
            o.addProperty("dir", dir);
            if (parent != null) o.addProperty("parentID", parent.id);
            o.addProperty("mime", mime);
            o.addProperty("etag", etag);
            o.addProperty("size", size());
            o.addProperty("childCount", children.size());
            o.addProperty("modified", modified);
            if (width > 0 && height > 0) {
                JsonObject m = new JsonObject();
                m.addProperty("mediaType", 1);
                m.addProperty("width", width);
                m.addProperty("height", height);
                m.addProperty("orientation", 1);
                m.addProperty("aspectRatio", (double) width / height);
                o.add("metadata", m);
            }
            JsonArray t = new JsonArray();
            tags.forEach(t::add);
            o.add("tags", t);
            JsonObject ti = trashInfo();
            if (ti != null) o.add("trashInfo", ti);
            if (share != null) {
                JsonObject s = new JsonObject();
                s.addProperty("token", share.token);
                if (share.expiresAt != null) s.addProperty("expiresAt", share.expiresAt);
                s.addProperty("allowUpload", share.allowUpload);
                s.addProperty("hasPassword", share.password != null && !share.password.isEmpty());
                if (share.description != null) s.addProperty("description", share.description);
                o.add("share", s);
            }
            return o;
        }
    }

    static final class Upload {
        final Node parent;
        final String name;
        final boolean overwrite;
        final byte[] bytes;
        final TreeMap<Long, Integer> parts = new TreeMap<>();

        Upload(Node parent, String name, boolean overwrite, int size) {
            this.parent = parent;
            this.name = name;
            this.overwrite = overwrite;
            this.bytes = new byte[size];
        }

        boolean complete() {
            long end = 0;
            for (Map.Entry<Long, Integer> p : parts.entrySet()) {
                if (p.getKey() > end) return false;
                end = Math.max(end, p.getKey() + p.getValue());
            }
            return end >= bytes.length;
        }
    }

    static final class Account {
        final String username, password, totpSecret;
        final Node files = new Node(FILES, true);
        final Node trash = new Node(TRASH, true);
        final Map<Long, Node> nodes = new HashMap<>();
        final List<JsonObject> events = new ArrayList<>();
        final Set<WebSocket> sockets = new CopyOnWriteArraySet<>();
        final Map<String, Upload> uploads = new HashMap<>();

        Account(String username, String password, String totpSecret) {
            this.username = username;
            this.password = password;
            this.totpSecret = totpSecret;
            nodes.put(files.id, files);
            nodes.put(trash.id, trash);
        }

        long usedBytes() {
            return files.size() + trash.size();
        }

        /** Resolves "files/a/b" (a leading slash and empty segments are ignored) in the files tree. */
        Node resolve(String path) {
            if (path == null) return null;
            Node n = null;
            for (String seg : path.split("/")) {
                if (seg.isEmpty()) continue;
                n = n == null ? (seg.equals(FILES) ? files : null) : (n.dir ? n.child(seg) : null);
                if (n == null) return null;
            }
            return n;
        }

        void attach(Node n, Node parent) {
            if (n.parent != null) {
                n.parent.children.remove(n);
                n.parent.modified = now();
            }
            n.parent = parent;
            parent.children.add(n);
            parent.modified = now();
            n.walk(x -> nodes.put(x.id, x));
        }

        void purge(Node n) {
            n.parent.children.remove(n);
            n.parent.modified = now();
            n.parent = null;
            n.walk(x -> nodes.remove(x.id));
        }

        Node copyOf(Node n) {
            Node c = new Node(n.name, n.dir);
            if (n.dir) {
                for (Node ch : n.children) {
                    Node cc = copyOf(ch);
                    cc.parent = c;
                    c.children.add(cc);
                }
            } else {
                c.mime = n.mime;
                c.data = n.data;
                c.etag = n.etag;
                c.width = n.width;
                c.height = n.height;
            }
            c.modified = n.modified;
            return c;
        }

        /** Records a change and pushes it to the open event streams of this account. */
        void event(String type, Long newId, String path) {
            JsonObject e = new JsonObject();
            e.addProperty("newId", newId);
            e.addProperty("path", path);
            e.addProperty("time", now());
            e.addProperty("type", type);
            events.add(e);
            String text = e.toString();
            for (WebSocket ws : sockets) ws.send(text);
        }
    }

    static String sha1(byte[] bytes) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final Map<String, String> MIMES = new HashMap<>();

    static {
        String[][] table = {
            {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"webp", "image/webp"}, {"heic", "image/heic"},
            {"mp4", "video/mp4"}, {"mov", "video/quicktime"}, {"mkv", "video/x-matroska"},
            {"webm", "video/webm"}, {"3gp", "video/3gpp"}, {"avi", "video/x-msvideo"},
            {"mp3", "audio/mpeg"}, {"m4a", "audio/mp4"}, {"ogg", "audio/ogg"}, {"wav", "audio/wav"},
            {"flac", "audio/flac"}, {"pdf", "application/pdf"}, {"zip", "application/zip"},
            {"apk", "application/vnd.android.package-archive"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
            {"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
            {"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
            {"txt", "application/text"}, {"md", "text/markdown; charset=utf-8"},
            {"csv", "text/csv; charset=utf-8"}, {"json", "application/json"},
            {"html", "text/html; charset=utf-8"}, {"htm", "text/html; charset=utf-8"},
            {"xml", "text/xml; charset=utf-8"}, {"css", "text/css; charset=utf-8"},
            {"js", "application/javascript"}, {"php", "application/x-php"},
            {"java", "text/x-java; charset=utf-8"}, {"cs", "text/x-csharp; charset=utf-8"},
            {"ics", "text/calendar; charset=utf-8"}, {"vcf", "text/vcard; charset=utf-8"},
        };
        for (String[] row : table) MIMES.put(row[0], row[1]);
    }

    static String mimeOf(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
        return MIMES.getOrDefault(ext, "application/octet-stream");
    }
}
