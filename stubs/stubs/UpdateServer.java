// Stand-in for the data update server: serves a folder over HTTP on 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Serves the update files from a folder on a free port of 127.0.0.1. The folder holds:
 * <pre>
 *   version_data.ini   its [version] section: data=, data_switch=, one "file id=version" per file
 *   files/&lt;file id&gt;     the data files
 *   zips/&lt;id&gt;.zip       resource packages (optional), each one folder holding des.txt ([version] ver=)
 * </pre>
 * and the server answers, ignoring query strings:
 * <pre>
 *   /up/alterel/getversions.php, /alterel/getversions.php   versions JSON: upDatabase = [version]data,
 *                                  adresource = md5 of the resource list when zips/ has any, dns = this server
 *   /up/alterel/version_data.ini   the folder's file plus [info] path, size and md5 of data_info.ini
 *   /up/alterel/data_info.ini      [global] and a section per file in files/: path, size, md5
 *   /up/alterel/files/&lt;file id&gt;    the file
 *   /api/GetRes                    the resource list JSON
 *   /zips/&lt;id&gt;.zip                the zip
 * </pre>
 * Sizes and md5 (lowercase hex) are computed from the files at each request.
 */
public class UpdateServer {
    private final File root;
    private final HttpServer server;

    public UpdateServer(File root) throws IOException {
        this(root, HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0));
        server.start();
    }

    /** Serves the folder at "/" of a server that is already there. */
    UpdateServer(File root, HttpServer server) {
        this.root = root;
        this.server = server;
        server.createContext("/", this::handle);
    }

    /** "http://127.0.0.1:PORT", the value for the "cleaner.server" setting. */
    public String getBaseUrl() {
        return "http://" + getHost();
    }

    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        try {
            if (path.equals("/up/alterel/getversions.php") || path.equals("/alterel/getversions.php")) {
                body = versionsJson().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/up/alterel/version_data.ini")) {
                body = versionData().getBytes(StandardCharsets.UTF_8);
            } else if (path.equals("/up/alterel/data_info.ini")) {
                body = dataInfo().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/up/alterel/files/")) {
                body = read(new File(new File(root, "files"), path.substring("/up/alterel/files/".length())));
            } else if (path.equals("/api/GetRes")) {
                body = resourceList().getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/zips/")) {
                body = read(new File(new File(root, "zips"), path.substring("/zips/".length())));
            }
        } catch (IOException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String versionsJson() throws IOException {
        StringBuilder data = new StringBuilder();
        data.append("\"upDatabase\":\"").append(dataVersion()).append('"');
        if (zips().length > 0) {
            data.append(",\"adresource\":\"").append(md5(resourceList().getBytes(StandardCharsets.UTF_8))).append('"');
        }
        return "{\"data\":{" + data + "},\"dns\":[\"" + getHost() + "\"]}";
    }

    private String dataVersion() throws IOException {
        for (String line : new String(read(new File(root, "version_data.ini")), StandardCharsets.UTF_8).split("\n")) {
            line = line.trim();
            if (line.startsWith("data=")) {
                return line.substring("data=".length()).trim();
            }
        }
        return "";
    }

    private String versionData() throws IOException {
        byte[] info = dataInfo().getBytes(StandardCharsets.UTF_8);
        return new String(read(new File(root, "version_data.ini")), StandardCharsets.UTF_8)
                + "\n[info]\npath=/up/alterel/data_info.ini\nsize=" + info.length + "\nmd5=" + md5(info) + "\n";
    }

    private String dataInfo() throws IOException {
        StringBuilder sb = new StringBuilder("[global]\ndescription=data files of the stand-in server\n");
        File[] files = new File(root, "files").listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File f : files) {
                byte[] bytes = read(f);
                sb.append('[').append(f.getName()).append("]\npath=/up/alterel/files/").append(f.getName())
                        .append("\nsize=").append(bytes.length).append("\nmd5=").append(md5(bytes)).append('\n');
            }
        }
        return sb.toString();
    }

    private File[] zips() {
        File[] zips = new File(root, "zips").listFiles((dir, name) -> name.endsWith(".zip"));
        if (zips == null) {
            return new File[0];
        }
        Arrays.sort(zips);
        return zips;
    }

    private String resourceList() throws IOException {
        StringBuilder sb = new StringBuilder("{\"ver\":\"1\",\"data\":[");
        File[] zips = zips();
        for (int i = 0; i < zips.length; i++) {
            String id = zips[i].getName().substring(0, zips[i].getName().length() - ".zip".length());
            sb.append(i == 0 ? "" : ",").append("{\"id\":\"").append(id).append("\",\"name\":\"").append(id)
                    .append("\",\"ver\":\"").append(zipVersion(zips[i])).append("\",\"url\":\"").append(getBaseUrl())
                    .append("/zips/").append(zips[i].getName()).append("\",\"allow\":\"\",\"md5\":\"")
                    .append(md5(read(zips[i]))).append("\",\"validate\":\"\"}");
        }
        return sb.append("]}").toString();
    }

    /** The ver= line of the des.txt inside the zip. */
    private static String zipVersion(File zip) throws IOException {
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.getName().endsWith("des.txt")) {
                    try (InputStream in = zipFile.getInputStream(entry)) {
                        for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                            if (line.trim().startsWith("ver=")) {
                                return line.trim().substring("ver=".length()).trim();
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    private static byte[] read(File f) throws IOException {
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
