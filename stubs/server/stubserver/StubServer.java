// Stand-in for the wallpaper server and the theme store, which can't be had here: serves their paths from the data files under stubs/server/data, paging computed from those files.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The wallpaper API lives under /wallpaper/ (data/wallpaper/{product}/list.jsonl, one item a line,
 * and the files the items name), the theme store under /store/ (data/store/themes.jsonl, one theme
 * a line). Run it with {@code java stubs/server/stubserver/StubServer.java [port] [data dir]}; it
 * prints the two settings that point the app at it.
 */
public class StubServer {
    private static final Pattern LIST = Pattern.compile("/wallpaper/([^/]+)/size/(\\d+)(?:/weight/(\\d+))?/waterfall\\.json");
    private static final Pattern EXIT = Pattern.compile("/wallpaper/([^/]+)/diversion/exit\\.json");
    private static final Pattern THEMES = Pattern.compile("/store/.*/size/(\\d+)/waterfall\\.json");
    private static final Pattern ID = Pattern.compile("\"id\":\"?(\\d+)");
    private static final Pattern TYPE = Pattern.compile("\"type\":(\\d+)");

    private final File data;
    private final HttpServer server;

    public StubServer(int port, File data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * Starts one server for this JVM on a free port and points the settings wallpaper.api.url and
     * theme.store.url at it, unless they are set already.
     */
    public static synchronized void startForTests() throws IOException {
        if (System.getProperty("wallpaper.api.url") == null) {
            setUrls(new StubServer(0, new File("stubs/server/data")).getPort());
        }
    }

    private static void setUrls(int port) {
        System.setProperty("wallpaper.api.url", "http://127.0.0.1:" + port + "/wallpaper/");
        System.setProperty("theme.store.url", "http://127.0.0.1:" + port + "/store/");
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        setUrls(server.getPort());
        System.out.println("-Dwallpaper.api.url=" + System.getProperty("wallpaper.api.url")
                + " -Dtheme.store.url=" + System.getProperty("theme.store.url"));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body = null;
        try {
            Matcher m;
            if ((m = LIST.matcher(path)).matches()) {
                body = wallpaperPage(host, m.group(1), Integer.parseInt(m.group(2)), m.group(3));
            } else if ((m = EXIT.matcher(path)).matches()) {
                String dir = "wallpaper/" + m.group(1) + "/diversion";
                body = wallpapers(host, dir, lines(dir + "/exit.jsonl"));
            } else if ((m = THEMES.matcher(path)).matches()) {
                body = themePage(host, exchange.getRequestURI().getQuery(), Integer.parseInt(m.group(1)));
            } else if (!path.contains("..")) {
                File file = new File(data, path);
                body = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            }
        } catch (IOException e) {
            body = null;
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type",
                    path.endsWith(".json") ? "application/json" : "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** Items sorted by id; a page is the next {@code size} after {@code afterId}, or the first. */
    private byte[] wallpaperPage(String host, String product, int size, String afterId) throws IOException {
        String dir = "wallpaper/" + product;
        List<String> items = lines(dir + "/list.jsonl");
        items.sort(Comparator.comparingLong(StubServer::idOf));
        List<String> page = new ArrayList<>();
        for (String item : items) {
            if (page.size() < size && (afterId == null || idOf(item) > Long.parseLong(afterId))) {
                page.add(item);
            }
        }
        return wallpapers(host, dir, page);
    }

    /** The wallpaper list reply; baseurl is where the items' files are served. */
    private static byte[] wallpapers(String host, String dir, List<String> items) {
        return ("{\"baseurl\":\"" + host + "/" + dir + "/\",\"code\":200,\"msg\":\"ok\",\"datas\":["
                + String.join(",", items) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    /** Themes of the asked type in file order, {@code size} of them from offset {@code o}. */
    private byte[] themePage(String host, String query, int size) throws IOException {
        String type = param(query, "type");
        int offset = Integer.parseInt(param(query, "o"));
        List<String> page = new ArrayList<>();
        int index = 0;
        for (String theme : lines("store/themes.jsonl")) {
            Matcher m = TYPE.matcher(theme);
            if (m.find() && m.group(1).equals(type) && index++ >= offset && page.size() < size) {
                page.add(theme.replace("\"promotion_image\":\"img/", "\"promotion_image\":\"" + host + "/store/img/"));
            }
        }
        return ("{\"themes\":[" + String.join(",", page) + "]}").getBytes(StandardCharsets.UTF_8);
    }

    private List<String> lines(String name) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty()) {
                lines.add(line);
            }
        }
        return lines;
    }

    private static long idOf(String item) {
        Matcher m = ID.matcher(item);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    private static String param(String query, String name) {
        for (String pair : (query == null ? "" : query).split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "0";
    }
}
