// Stand-in for the player's online music service, used for running and testing
// the player on this machine. Start it from the repo root (JDK 17):
//   java stubs/MusicService.java [port] [--notice TEXT TYPE] [--records FILE]
// Default port 8080, bound to 127.0.0.1 only. Songs come from stubs/catalog.txt
// (lines "title|artist"); every request is recorded to stdout and to the records
// file (default music-service-records.txt in the working directory).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import javax.imageio.ImageIO;

public class MusicService {
    static final int PAGE_SIZE = 20;
    static final String XML_HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";

    static List<String[]> catalog = new ArrayList<>();   // {title, artist}
    static String account;
    static String notice, noticeType;
    static Path records = Path.of("music-service-records.txt");
    static int port = 8080;

    public static void main(String[] args) throws IOException {
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--notice") && i + 2 < args.length) { notice = args[++i]; noticeType = args[++i]; }
            else if (args[i].equals("--records") && i + 1 < args.length) records = Path.of(args[++i]);
            else port = Integer.parseInt(args[i]);
        }
        for (String line : Files.readAllLines(Path.of("stubs/catalog.txt"), StandardCharsets.UTF_8)) {
            int bar = line.indexOf('|');
            if (bar > 0) catalog.add(new String[] { line.substring(0, bar).trim(), line.substring(bar + 1).trim() });
        }
        account = "u" + (100000 + new Random().nextInt(900000));

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", MusicService::handle);
        server.start();
        port = server.getAddress().getPort();
        System.out.println("MusicService listening on http://127.0.0.1:" + port + "/");
        System.out.println("account " + account);
    }

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();   // already percent-decoded
        Map<String, String> q = parseQuery(ex.getRequestURI().getRawQuery());
        int status = 500;
        try {
            if (path.equals("/search")) {
                status = reply(ex, 200, "text/xml; charset=UTF-8", search(q));
            } else if (path.equals("/singer")) {
                status = reply(ex, 200, "text/xml; charset=UTF-8", singer(q));
            } else if (path.startsWith("/singerres/") && path.endsWith(".png")) {
                status = reply(ex, 200, "image/png", placeholderPng());
            } else if (path.equals("/message") || path.equals("/submit")) {
                String required = q.getOrDefault(path.equals("/message") ? "text" : "title", "");
                status = required.isEmpty()
                        ? reply(ex, 400, "text/xml; charset=UTF-8", xml("<error/>"))
                        : reply(ex, 200, "text/xml; charset=UTF-8", xml("<ok/>"));
            } else {
                status = reply(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            record(path, q, status);
            ex.close();
        }
    }

    static byte[] search(Map<String, String> q) {
        String key = q.getOrDefault("keyword", "").toLowerCase(Locale.ROOT);
        int page = 1;
        try { page = Math.max(1, Integer.parseInt(q.getOrDefault("page", "1"))); } catch (NumberFormatException e) { }
        List<String[]> hits = new ArrayList<>();
        for (String[] s : catalog)
            if (s[0].toLowerCase(Locale.ROOT).contains(key) || s[1].toLowerCase(Locale.ROOT).contains(key)) hits.add(s);
        StringBuilder sb = new StringBuilder("<result index=\"" + page + "\" count=\"" + hits.size() + "\">");
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++)
            sb.append("<song title=\"").append(esc(hits.get(i)[0])).append("\" artist=\"").append(esc(hits.get(i)[1])).append("\"/>");
        return xml(sb.append("</result>").toString());
    }

    static byte[] singer(Map<String, String> q) {
        String artist = q.getOrDefault("artist", "");
        if (artist.isEmpty()) {
            String title = q.getOrDefault("title", "");
            for (String[] s : catalog) if (s[0].equalsIgnoreCase(title)) { artist = s[1]; break; }
        }
        boolean known = false;
        for (String[] s : catalog) if (s[1].equalsIgnoreCase(artist)) known = true;
        StringBuilder sb = new StringBuilder("<singer status=\"" + (known ? 0 : 1) + "\" name=\"" + esc(artist) + "\"");
        if (notice != null) sb.append(" notice=\"").append(esc(notice)).append("\" noticetype=\"").append(esc(noticeType)).append("\"");
        sb.append("><setting name=\"account\" value=\"").append(esc(account)).append("\"/>");
        if (known) sb.append("<image url=\"").append(esc("http://127.0.0.1:" + port + "/singerres/" + artist + ".png")).append("\"/>");
        return xml(sb.append("</singer>").toString());
    }

    static byte[] placeholderPng() throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x8899aa));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {   // malformed %-escape: keep it raw
                q.put(k, v);
            }
        }
        return q;
    }

    static synchronized void record(String path, Map<String, String> q, int status) {
        StringBuilder line = new StringBuilder(path);
        q.forEach((k, v) -> line.append(' ').append(k).append('=').append(v));
        line.append(" -> ").append(status);
        System.out.println(line);
        try {
            Files.writeString(records, line + "\n", StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            System.err.println("cannot write " + records + ": " + e);
        }
    }

    static int reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
        return status;
    }

    static byte[] xml(String body) { return (XML_HEAD + body).getBytes(StandardCharsets.UTF_8); }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
