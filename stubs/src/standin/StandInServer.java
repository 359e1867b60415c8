package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * STAND-IN for the servers the app calls, on 127.0.0.1: the dictionary download (a zip built from
 * stubs/words.txt), the Wikipedia API (opensearch and the first section of pages, from
 * stubs/wiki/LANG/TITLE.txt) and the two translation APIs (word by word from stubs/words.txt).
 * stubs/hosts maps the app's host names to this machine.
 */
public final class StandInServer {

    private final File stubs;
    private final HttpServer server;

    public StandInServer(File stubs, int port) throws IOException {
        this.stubs = stubs;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** java -cp target/classes standin.StandInServer [stubs folder] [port] */
    public static void main(String[] args) throws IOException {
        new StandInServer(new File(args.length > 0 ? args[0] : "stubs"), args.length > 1 ? Integer.parseInt(args[1]) : 80);
        System.out.println("Stand-in server listening on 127.0.0.1");
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (path.endsWith(".zip")) {
                send(exchange, "application/zip", DictionaryBuilder.zip(new File(stubs, "words.txt")));
            } else if (path.equals("/w/api.php")) {
                send(exchange, "application/json", wikipedia(host.substring(0, host.indexOf('.')), query).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/translate_a/single")) {
                String text = translate(query.get("q"), query.get("sl"), query.get("tl"));
                send(exchange, "application/json", ("[[[" + json(text) + "," + json(query.get("q")) + "]],null," + json(query.get("sl")) + "]").getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/V2/Ajax.svc/Translate")) {
                send(exchange, "application/json", json(translate(query.get("text"), query.get("from"), query.get("to"))).getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + (type.endsWith("json") ? "; charset=utf-8" : ""));
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static String json(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < ' ') {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    /** The pages of a language: title to wikitext */
    private Map<String, String> pages(String language) throws IOException {
        Map<String, String> pages = new LinkedHashMap<String, String>();
        File[] files = new File(new File(stubs, "wiki"), language).listFiles();
        for (File file : files != null ? files : new File[0]) {
            pages.put(file.getName().replaceFirst("\\.txt$", ""), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return pages;
    }

    private String wikipedia(String language, Map<String, String> query) throws IOException {
        Map<String, String> pages = pages(language);
        if ("opensearch".equals(query.get("action"))) {
            // Matches a title that contains the search text anywhere, ignoring case, and returns
            // empty description and link lists; Wikipedia's opensearch matches title prefixes and
            // fills in the links.
            String search = query.get("search").toLowerCase(Locale.ROOT);
            List<String> titles = new ArrayList<String>();
            for (String title : pages.keySet()) {
                if (title.toLowerCase(Locale.ROOT).contains(search)) {
                    titles.add(json(title));
                }
            }
            return "[" + json(query.get("search")) + ",[" + String.join(",", titles) + "],[],[]]";
        }
        List<String> found = new ArrayList<String>();
        int id = 1;
        // Ignores every parameter but titles and always returns the text before the first line
        // starting with "==". Titles without a page are left out, and ids count up from 1 in each
        // answer. Wikipedia instead lists missing titles under negative keys with a missing flag
        // and gives each page its own fixed id.
        for (String title : query.get("titles").split("\\|")) {
            String text = pages.get(title);
            if (text != null) {
                String section = text.split("\n==")[0];
                found.add(json(String.valueOf(id)) + ":{\"pageid\":" + id++ + ",\"title\":" + json(title)
                        + ",\"revisions\":[{\"*\":" + json(section) + "}]}");
            }
        }
        return "{\"query\":{\"pages\":{" + String.join(",", found) + "}}}";
    }

    /** Word by word: a word of the list gives its first translation, any other stays */
    private String translate(String text, String from, String to) throws IOException {
        Map<String, String> words = new HashMap<String, String>();
        List<List<DictionaryBuilder.Record>> sets = DictionaryBuilder.parse(new File(stubs, "words.txt"));
        for (DictionaryBuilder.Record record : sets.get("en".equals(from) ? 0 : 1)) {
            words.put(record.word.toLowerCase(Locale.ROOT), record.translations.get(0).pre + record.translations.get(0).word);
        }
        String whole = words.get(text.toLowerCase(Locale.ROOT));
        if (whole != null) {
            return whole;
        }
        StringBuilder out = new StringBuilder();
        for (String word : text.split(" ")) {
            String translated = words.get(word.toLowerCase(Locale.ROOT));
            out.append(out.length() > 0 ? " " : "").append(translated != null ? translated : word);
        }
        return out.toString();
    }
}
