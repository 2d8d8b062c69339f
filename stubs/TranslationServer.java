// Stand-in for the online translation service: translates word by word, both ways, from glossary.tsv.
// Run: java stubs/TranslationServer.java PORT [GLOSSARY]  (port 0 takes a free one; the first line says which)
// GET /translate?sl=no&tl=en&dict=1&q=TEXT  {"translation": "...", "dict": ["word: translations", ...]}
// GET /sync?country=no&language=en          {"rows": ["word: translations", ...]}; 404 for another pair

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslationServer {

    /** Words by language pair, "no-en" and "en-no": each word's translations, in glossary order. */
    static final Map<String, Map<String, List<String>>> GLOSSARY = new HashMap<>();

    public static void main(String[] args) throws IOException {
        for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/glossary.tsv"))) {
            String[] cols = line.split("\t");
            if (line.startsWith("#") || cols.length < 2) continue;
            for (String en : cols[1].split(",")) {
                add("no-en", cols[0], en.trim());
                add("en-no", en.trim(), cols[0]);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/translate", exchange -> {
            Map<String, String> q = query(exchange);
            Map<String, List<String>> words = GLOSSARY.getOrDefault(q.get("sl") + "-" + q.get("tl"), Map.of());
            StringBuilder out = new StringBuilder();
            Map<String, String> rows = new LinkedHashMap<>();
            Matcher m = Pattern.compile("\\p{L}+|[^\\p{L}]+").matcher(q.getOrDefault("q", ""));
            while (m.find()) {
                String word = m.group();
                List<String> found = words.get(word.toLowerCase());
                if (found == null) {
                    out.append(word);
                    continue;
                }
                String first = found.get(0);
                out.append(Character.isUpperCase(word.charAt(0)) ? Character.toUpperCase(first.charAt(0)) + first.substring(1) : first);
                rows.put(word.toLowerCase(), word.toLowerCase() + ": " + String.join(", ", found));
            }
            List<String> dict = "1".equals(q.get("dict")) ? new ArrayList<>(rows.values()) : List.of();
            send(exchange, 200, "{\"translation\": " + json(out.toString()) + ", \"dict\": " + json(dict) + "}");
        });
        server.createContext("/sync", exchange -> {
            Map<String, String> q = query(exchange);
            Map<String, List<String>> words = GLOSSARY.get(q.get("country") + "-" + q.get("language"));
            if (words == null) {
                send(exchange, 404, "{\"error\": \"no dictionary for this pair\"}");
                return;
            }
            List<String> rows = new ArrayList<>();
            words.forEach((word, found) -> rows.add(word + ": " + String.join(", ", found)));
            send(exchange, 200, "{\"rows\": " + json(rows) + "}");
        });
        server.start();
        System.out.println("Listening on http://localhost:" + server.getAddress().getPort());
    }

    static void add(String pair, String word, String translation) {
        GLOSSARY.computeIfAbsent(pair, p -> new LinkedHashMap<>())
                .computeIfAbsent(word.toLowerCase(), w -> new ArrayList<>()).add(translation);
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> q = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String part : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static String json(Object value) {
        if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) items.add(json(item));
            return "[" + String.join(", ", items) + "]";
        }
        StringBuilder s = new StringBuilder("\"");
        for (char c : value.toString().toCharArray()) {
            s.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return s.append('"').toString();
    }

    static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
