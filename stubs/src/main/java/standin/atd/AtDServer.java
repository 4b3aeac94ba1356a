// Stand-in for an After the Deadline server: POST /checkDocument with data=<text> answers AtD's XML
// results, computed from the text: each word not in the word list (default /usr/share/dict/words,
// system property atd.words) as a spelling error with close suggestions, each repeated word.
package standin.atd;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AtDServer {
    private static final Pattern WORD = Pattern.compile("[A-Za-z']+");
    private final Set<String> words = new HashSet<>();

    public AtDServer(Path wordList) throws IOException {
        for (String word : Files.readAllLines(wordList, StandardCharsets.ISO_8859_1)) {
            words.add(word.toLowerCase(Locale.ROOT));
        }
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 1059);
    }

    public static HttpServer start(int port) throws IOException {
        AtDServer atd = new AtDServer(Path.of(System.getProperty("atd.words", "/usr/share/dict/words")));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/checkDocument", exchange -> {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getRawQuery();
            String text = "";
            for (String pair : (form + "&" + (query == null ? "" : query)).split("&")) {
                if (pair.startsWith("data=")) {
                    text = URLDecoder.decode(pair.substring(5), StandardCharsets.UTF_8);
                }
            }
            byte[] xml = atd.check(text).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, xml.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(xml);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("After the Deadline stand-in on http://localhost:" + server.getAddress().getPort());
        return server;
    }

    /**
     * Only unknown and repeated words are reported, where a real AtD server also reports other
     * grammar errors and style errors.
     */
    public String check(String text) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?>\n<results>\n");
        Matcher matcher = WORD.matcher(text);
        String previous = "";
        while (matcher.find()) {
            String word = matcher.group();
            String lower = word.toLowerCase(Locale.ROOT);
            if (lower.equals(previous.toLowerCase(Locale.ROOT))) {
                error(xml, word, "Repeated Word", previous, List.of(word), "grammar");
            } else if (!words.contains(lower) && !words.contains(lower.replaceAll("'s$", ""))) {
                error(xml, word, "Spelling", previous, suggestions(lower), "spelling");
            }
            previous = word;
        }
        return xml.append("</results>\n").toString();
    }

    /** Known words one edit (delete, swap, replace, insert) away. */
    private List<String> suggestions(String word) {
        Set<String> candidates = new LinkedHashSet<>();
        for (int i = 0; i <= word.length(); i++) {
            if (i < word.length()) {
                candidates.add(word.substring(0, i) + word.substring(i + 1));
            }
            if (i + 1 < word.length()) {
                candidates.add(word.substring(0, i) + word.charAt(i + 1) + word.charAt(i) + word.substring(i + 2));
            }
            for (char c = 'a'; c <= 'z'; c++) {
                if (i < word.length()) {
                    candidates.add(word.substring(0, i) + c + word.substring(i + 1));
                }
                candidates.add(word.substring(0, i) + c + word.substring(i));
            }
        }
        // The first five known words in the order the edits are generated are kept, not ranked by
        // the surrounding text as AtD ranks them.
        List<String> found = new ArrayList<>();
        for (String candidate : candidates) {
            if (words.contains(candidate) && found.size() < 5) {
                found.add(candidate);
            }
        }
        return found;
    }

    private static void error(StringBuilder xml, String string, String description, String precontext,
            List<String> suggestions, String type) {
        xml.append("  <error>\n    <string>").append(escape(string)).append("</string>\n    <description>")
                .append(description).append("</description>\n    <precontext>").append(escape(precontext))
                .append("</precontext>\n    <suggestions>");
        for (String suggestion : suggestions) {
            xml.append("<option>").append(escape(suggestion)).append("</option>");
        }
        xml.append("</suggestions>\n    <type>").append(type).append("</type>\n  </error>\n");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
