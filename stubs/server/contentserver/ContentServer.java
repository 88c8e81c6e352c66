/*
 * Stand-in for the app's content server, on loopback only (the JDK's com.sun.net.httpserver).
 * It serves what the app asks of <remoteServer>/gloria_mar/ from sample content: each folder of
 * the content root is one page. list.php lists the folders changed after last_update (all of
 * them without it), issues/GloriaMar/<folder>.zip is the folder zipped, gcm.php and
 * reservation.php record what they receive; a reservation that lacks a field is refused.
 * Every request is accepted as GET or POST, and each one served is printed.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ContentServer {

    public static final String[] RESERVATION_FIELDS =
            {"device_id", "lang", "restaurant", "date", "time", "people", "phone"};

    /** The forms posted to gcm.php, in order. */
    public final List<Map<String, String>> gcmPosts = Collections.synchronizedList(new ArrayList<>());
    /** The reservations received, in order, refused ones included. */
    public final List<Map<String, String>> reservations = Collections.synchronizedList(new ArrayList<>());
    /** The page zips served, in order. */
    public final List<String> zipsServed = Collections.synchronizedList(new ArrayList<>());

    private final File root;
    private HttpServer server;

    public ContentServer(File contentRoot) {
        root = contentRoot;
    }

    /** Starts on a free loopback port and returns the base URL to give Data.remoteServer. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/gloria_mar/", this::handle);
        server.start();
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/gloria_mar/".length());
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        int status = 200;
        byte[] body;
        if (path.equals("list.php")) {
            body = list(params.get("last_update")).getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("gcm.php")) {
            gcmPosts.add(params);
            body = "OK".getBytes(StandardCharsets.UTF_8);
        } else if (path.equals("reservation.php")) {
            reservations.add(params);
            String missing = null;
            for (String field : RESERVATION_FIELDS) {
                String value = params.get(field);
                if (missing == null && (value == null || value.isEmpty())) {
                    missing = field;
                }
            }
            if (missing == null) {
                body = "OK".getBytes(StandardCharsets.UTF_8);
            } else {
                status = 400;
                body = ("missing " + missing).getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.startsWith("issues/GloriaMar/") && path.endsWith(".zip")
                && pageNames().contains(pageName(path))) {
            zipsServed.add(pageName(path));
            body = zip(new File(root, pageName(path)));
        } else {
            status = 404;
            body = "not found".getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[content server] " + exchange.getRequestMethod() + " "
                + exchange.getRequestURI() + " -> " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The list XML: one issue with a page per folder changed after the stamp's minute. */
    String list(String lastUpdate) {
        long since = -1;
        if (lastUpdate != null && !lastUpdate.isEmpty()) {
            try {
                since = new SimpleDateFormat("yyyy-MM-dd_HH:mm").parse(lastUpdate).getTime();
            } catch (ParseException e) {
                since = -1;
            }
        }
        StringBuilder pages = new StringBuilder();
        int count = 0;
        for (String name : pageNames()) {
            if (lastModified(new File(root, name)) / 60000 * 60000 > since) {
                count++;
                pages.append(String.format("<page id=\"%d\" number=\"%d\" title=\"%s\" folder=\"%s\""
                        + " file=\"issues/GloriaMar/%s.zip\" />", count, count, name, name, name));
            }
        }
        if (count == 0) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><list></list>";
        }
        return String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list><spisanie id=\"1\""
                + " broi=\"1\" title=\"GloriaMar\" pages=\"%d\" date=\"%s\">%s</spisanie></list>",
                count, new SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), pages);
    }

    private List<String> pageNames() {
        String[] names = root.list((dir, name) -> new File(dir, name).isDirectory());
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** The page folder named by a zip path, issues/GloriaMar/<folder>.zip. */
    private static String pageName(String zipPath) {
        return zipPath.substring("issues/GloriaMar/".length(), zipPath.length() - ".zip".length());
    }

    private static long lastModified(File file) {
        long newest = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                newest = Math.max(newest, lastModified(child));
            }
        }
        return newest;
    }

    private static byte[] zip(File folder) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            File[] files = folder.listFiles();
            Arrays.sort(files);
            for (File file : files) {
                zip.putNextEntry(new ZipEntry(file.getName()));
                zip.write(Files.readAllBytes(file.toPath()));
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }
}
