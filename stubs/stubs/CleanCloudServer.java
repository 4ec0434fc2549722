// Stand-in for the clean-cloud query server: answers /cps, /cpd, /rpq and /rnq on 127.0.0.1 from a rules file.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Clean-cloud query server for tests and the example, on 127.0.0.1 at a free port. It checks and
 * decodes the project's request packets (big-endian header, CRC32 over bytes 6.. plus the key,
 * repeating-key XOR from byte 8, language in bytes 12..17, item count at byte 34) and answers with
 * JSON XOR-ed with the reply key, from a rules file:
 * <pre>
 * {"cache":     {"com.foo": {"id": 17, "items": [{"kind": "d", "path": "Android/data/com.foo/cache",
 *                  "id": 1001, "t": 1, "o": 1, "c": 65535, "f": 0, "m": 0, "k": 0, "v": 0}]}},
 *  "names":     {"1001": {"en": {"n": "Foo cache", "d": "Cached files of Foo"}}},
 *  "residual":  {"FooLeft": {"id": 5, "kind": 1, "category": 2, "storage": 1, "title": "Foo",
 *                  "pkg": "com.foo", "owners": ["com.foo"], "patterns": []}},
 *  "leftovers": {"com.foo": ["FooLeft"]}}
 * </pre>
 * "cache" gives the cache folders per package ("kind" d, f, dr or fr; a regex path is
 * "folder//regex"), "names" the rule names per id and language, "residual" the owning app per
 * top-level folder (or folder/subfolder), "leftovers" the folders per package. Paths are sent the
 * way the client decodes them: "md5(seg1)+md5(seg2)+rest", each md5 over the lower-cased name.
 */
public final class CleanCloudServer implements Closeable {
    static final byte[] CACHE_KEY = bytes("YOUR_SECRET_KEY");
    static final byte[] CACHE_REPLY_KEY = bytes("YOUR_PASSWORD_KEY");
    static final byte[] RESIDUAL_KEY = bytes("YOUR_API_KEY");
    static final byte[] RESIDUAL_REPLY_KEY = bytes("YOUR_API_SECRET");

    private final HttpServer server;
    private final AtomicInteger requests = new AtomicInteger();
    private final Map<String, JSONObject> packages = new HashMap<String, JSONObject>();
    private final JSONObject names;
    private final Map<String, JSONObject> residual = new HashMap<String, JSONObject>();
    private final Map<String, JSONArray> leftovers = new HashMap<String, JSONArray>();

    private CleanCloudServer(JSONObject rules) throws IOException, JSONException {
        JSONObject cache = rules.optJSONObject("cache");
        for (String pkg : keys(cache)) {
            packages.put(md5Hex(pkg), cache.getJSONObject(pkg));
        }
        names = rules.has("names") ? rules.getJSONObject("names") : new JSONObject();
        JSONObject folders = rules.optJSONObject("residual");
        for (String folder : keys(folders)) {
            residual.put(pathKey(folder), folders.getJSONObject(folder));
        }
        JSONObject left = rules.optJSONObject("leftovers");
        for (String pkg : keys(left)) {
            JSONArray labels = new JSONArray();
            JSONArray paths = left.getJSONArray(pkg);
            for (int i = 0; i < paths.length(); ++i) {
                labels.put(pathKey(paths.getString(i)));
            }
            leftovers.put(md5Hex(pkg), labels);
        }

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/cps", new Endpoint(CACHE_KEY, CACHE_REPLY_KEY, 16) {
            @Override
            JSONObject answer(byte[] packet, int offset, String lang) throws JSONException {
                return packageAnswer(toHex(packet, offset, 16));
            }
        });
        server.createContext("/cpd", new Endpoint(CACHE_KEY, CACHE_REPLY_KEY, 4) {
            @Override
            JSONObject answer(byte[] packet, int offset, String lang) throws JSONException {
                return nameAnswer(String.valueOf(readInt(packet, offset)), lang);
            }
        });
        server.createContext("/rpq", new Endpoint(RESIDUAL_KEY, RESIDUAL_REPLY_KEY, 0) {
            @Override
            JSONObject answer(byte[] packet, int offset, String lang) throws JSONException {
                return folderAnswer(readString(packet, offset));
            }
        });
        server.createContext("/rnq", new Endpoint(RESIDUAL_KEY, RESIDUAL_REPLY_KEY, 0) {
            @Override
            JSONObject answer(byte[] packet, int offset, String lang) throws JSONException {
                JSONArray labels = leftovers.get(readString(packet, offset));
                return labels == null ? new JSONObject() : new JSONObject().put("d", labels);
            }
        });
        server.start();
    }

    /**
     * Starts a server answering from the rules file; a missing file means no rules.
     */
    public static CleanCloudServer start(File rulesFile) throws IOException, JSONException {
        String text = rulesFile.isFile() ? new String(Files.readAllBytes(rulesFile.toPath()), StandardCharsets.UTF_8) : "{}";
        return new CleanCloudServer(new JSONObject(text));
    }

    /**
     * "http://127.0.0.1:port", the value for the server-address setting.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Serves the update folder at "/" of this server too, so that the one server address answers
     * both the cloud queries and the data updates.
     */
    public UpdateServer serveUpdates(File root) {
        return new UpdateServer(root, server);
    }

    /**
     * Requests received so far, valid or not.
     */
    public int requestCount() {
        return requests.get();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private JSONObject packageAnswer(String hash) throws JSONException {
        JSONObject pkg = packages.get(hash);
        if (pkg == null) {
            return new JSONObject().put("i", 0);
        }
        JSONObject answer = new JSONObject().put("i", pkg.getInt("id"));
        JSONArray items = pkg.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); ++i) {
            JSONObject item = items.getJSONObject(i);
            String kind = item.getString("kind");
            String path = item.getString("path");
            int split = path.indexOf("//");
            String key = split < 0 ? pathKey(path) : pathKey(path.substring(0, split)) + path.substring(split);
            JSONObject entry = new JSONObject()
                    .put("i", String.valueOf(item.getInt("id")))
                    .put("p", key)
                    .put("t", item.optInt("t", 1))
                    .put("o", item.optInt("o", 1))
                    .put("c", item.optInt("c", 65535))
                    .put("f", item.optInt("f", 0))
                    .put("m", item.optInt("m", 0))
                    .put("k", item.optInt("k", 0))
                    .put("v", item.optInt("v", 0));
            if (!answer.has(kind)) {
                answer.put(kind, new JSONArray());
            }
            answer.getJSONArray(kind).put(entry);
        }
        return answer;
    }

    private JSONObject nameAnswer(String id, String lang) throws JSONException {
        JSONObject perLang = names.optJSONObject(id);
        if (perLang == null) {
            return new JSONObject();
        }
        JSONObject name = perLang.optJSONObject(lang);
        if (name == null) {
            name = perLang.optJSONObject("en");
        }
        return name == null ? new JSONObject() : new JSONObject().put("n", name.optString("n")).put("d", name.optString("d"));
    }

    private JSONObject folderAnswer(String key) throws JSONException {
        JSONObject rule = residual.get(key);
        if (rule == null) {
            return new JSONObject();
        }
        return new JSONObject()
                .put("i", rule.optInt("id"))
                .put("k", rule.optInt("kind", 1))
                .put("c", rule.optInt("category", 2))
                .put("st", rule.optInt("storage", 1))
                .put("t", rule.optString("title"))
                .put("p", rule.optString("pkg"))
                .put("v", rule.optBoolean("visible", true))
                .put("u", rule.optBoolean("unsure", false))
                .put("x", rule.has("owners") ? rule.getJSONArray("owners") : new JSONArray())
                .put("r", rule.has("patterns") ? rule.getJSONArray("patterns") : new JSONArray());
    }

    /**
     * Decodes a request and answers each of its items in order.
     */
    private abstract class Endpoint implements HttpHandler {
        private final byte[] key;
        private final byte[] replyKey;
        /**
         * Bytes per item, or 0 for items of a 2-byte length and UTF-8 text.
         */
        private final int itemSize;

        Endpoint(byte[] key, byte[] replyKey, int itemSize) {
            this.key = key;
            this.replyKey = replyKey;
            this.itemSize = itemSize;
        }

        abstract JSONObject answer(byte[] packet, int offset, String lang) throws JSONException;

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            requests.incrementAndGet();
            try {
                byte[] packet = readAll(exchange.getRequestBody());
                if (packet.length < 35 || (((packet[0] & 0xff) << 8) | (packet[1] & 0xff)) != packet.length) {
                    send(exchange, 400, new byte[0]);
                    return;
                }
                CRC32 crc = new CRC32();
                crc.update(packet, 6, packet.length - 6);
                crc.update(key);
                if ((int) crc.getValue() != readInt(packet, 2)) {
                    send(exchange, 400, new byte[0]);
                    return;
                }
                xor(packet, 8, key);
                String lang = new String(packet, 12, 6, StandardCharsets.US_ASCII).replace("\0", "");
                int count = packet[34] & 0xff;
                JSONArray answers = new JSONArray();
                int offset = 35;
                for (int i = 0; i < count; ++i) {
                    answers.put(answer(packet, offset, lang));
                    offset += itemLength(packet, offset);
                }
                byte[] reply = bytes(new JSONObject().put("s", answers).toString());
                xor(reply, 0, replyKey);
                send(exchange, 200, reply);
            } catch (JSONException e) {
                send(exchange, 500, new byte[0]);
            }
        }

        private int itemLength(byte[] packet, int offset) {
            return itemSize > 0 ? itemSize : 2 + (((packet[offset] & 0xff) << 8) | (packet[offset + 1] & 0xff));
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /**
     * The client's path key: "md5(seg1)[+md5(seg2)[+rest]]".
     */
    static String pathKey(String path) {
        String[] parts = path.split("/", 3);
        StringBuilder key = new StringBuilder(md5Hex(parts[0].toLowerCase()));
        if (parts.length > 1 && parts[1].length() > 0) {
            key.append('+').append(md5Hex(parts[1].toLowerCase()));
        }
        if (parts.length > 2 && parts[2].length() > 0) {
            key.append('+').append(parts[2]);
        }
        return key.toString();
    }

    static String md5Hex(String text) {
        return UpdateServer.md5(bytes(text));
    }

    private static String toHex(byte[] data, int offset, int length) {
        StringBuilder hex = new StringBuilder(length * 2);
        for (int i = offset; i < offset + length; ++i) {
            hex.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
        }
        return hex.toString();
    }

    private static int readInt(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 24) | ((data[offset + 1] & 0xff) << 16)
                | ((data[offset + 2] & 0xff) << 8) | (data[offset + 3] & 0xff);
    }

    private static String readString(byte[] data, int offset) {
        int length = ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
        return new String(data, offset + 2, length, StandardCharsets.UTF_8);
    }

    private static void xor(byte[] data, int offset, byte[] key) {
        for (int i = offset; i < data.length; ++i) {
            data[i] ^= key[(i - offset) % key.length];
        }
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static List<String> keys(JSONObject object) {
        List<String> keys = new ArrayList<String>();
        if (object != null) {
            for (Iterator<String> it = object.keys(); it.hasNext();) {
                keys.add(it.next());
            }
        }
        return keys;
    }
}
