// Stand-in for the app's notice server, which is outside code that cannot be had. It serves the
// notices of its own data file: GET /notice/new?device=android&language=..&time=.. answers
// {"newCount":n}, the notices in that language newer than time (yyyy-MM-dd'T'HH:mm:ss'Z', UTC),
// and GET /notice?device=android&language=.. is the notice page.
// Start: java stubs/noticeserver/NoticeServer.java [data file] [port]
// (defaults: stubs/noticeserver/notices.tsv, 8089, which R.string.url_picnic_main points at).
package noticeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class NoticeServer {

    private final Path data;
    private final HttpServer server;

    /**
     * Each line of the data file is one notice: time, language, title and text, split by tabs.
     */
    public NoticeServer(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/notice/new", exchange -> answer(exchange, "application/json",
                () -> "{\"newCount\":" + newCount(query(exchange)) + "}"));
        server.createContext("/notice", exchange -> answer(exchange, "text/html", () -> page(query(exchange))));
    }

    public static void main(String[] args) throws IOException {
        Path data = Paths.get(args.length > 0 ? args[0] : "stubs/noticeserver/notices.tsv");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8089;
        new NoticeServer(data, port).start();
        System.out.println("Notice server on http://localhost:" + port + " serving " + data);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private int newCount(Map<String, String> query) {
        Instant since = Instant.parse(query.get("time"));
        int count = 0;
        for (String[] notice : notices(query.get("language"))) {
            if (Instant.parse(notice[0]).isAfter(since)) {
                count++;
            }
        }
        return count;
    }

    private String page(Map<String, String> query) {
        StringBuilder html = new StringBuilder("<html><body>");
        for (String[] notice : notices(query.get("language"))) {
            html.append("<h3>").append(escape(notice[2])).append("</h3><p>").append(notice[0], 0, 10)
                    .append("</p><p>").append(escape(notice[3])).append("</p>");
        }
        return html.append("</body></html>").toString();
    }

    /**
     * The notices in that language, newest first; the file is read on every request.
     */
    private List<String[]> notices(String language) {
        List<String[]> notices = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
                String[] notice = line.split("\t", 4);
                if (notice.length == 4 && notice[1].equals(language)) {
                    notices.add(notice);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        notices.sort(Comparator.comparing((String[] notice) -> Instant.parse(notice[0])).reversed());
        return notices;
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * A request without the values it needs, or with a time that does not parse, is answered 400.
     */
    private static void answer(HttpExchange exchange, String type, Supplier<String> body) throws IOException {
        byte[] bytes;
        int status = 200;
        try {
            bytes = body.get().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 400;
            bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
