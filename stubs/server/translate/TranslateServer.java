// Stand-in for the web translation service that HomeFragment asks (not reachable here): answers
// GET /translate_a/single on 127.0.0.1 by translating word by word with a small English-Tagalog
// word list, in the JSON shape that HomeFragment reads.
package translate;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateServer {
	/**
	 * Only these eighteen words are translated, always into the list's lower-case form; any other
	 * word comes back as sent, unlike the real service.
	 */
	private static final String[][] WORDS = {
		{"hello", "kumusta"}, {"good", "magandang"}, {"morning", "umaga"}, {"afternoon", "hapon"},
		{"night", "gabi"}, {"thank", "salamat"}, {"you", "ikaw"}, {"i", "ako"}, {"love", "mahal"},
		{"friend", "kaibigan"}, {"water", "tubig"}, {"food", "pagkain"}, {"house", "bahay"},
		{"salt", "asin"}, {"pepper", "paminta"}, {"and", "at"}, {"yes", "oo"}, {"no", "hindi"},
	};
	private static final Pattern WORD = Pattern.compile("\\p{L}+");
	private static final Map<String, String> TO_TAGALOG = new HashMap<>(), TO_ENGLISH = new HashMap<>();
	static {
		for (String[] pair : WORDS) {
			TO_TAGALOG.put(pair[0], pair[1]);
			TO_ENGLISH.put(pair[1], pair[0]);
		}
	}

	/** Starts the service on 127.0.0.1; port 0 takes a free one. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/translate_a/single", exchange -> {
			Map<String, String> params = new HashMap<>();
			String query = exchange.getRequestURI().getRawQuery();
			for (String param : query == null ? new String[0] : query.split("&")) {
				int eq = param.indexOf('=');
				if (eq > 0) {
					params.put(param.substring(0, eq), URLDecoder.decode(param.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			byte[] body = translate(params.get("sl"), params.get("tl"), params.getOrDefault("q", ""))
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** [[[translated, original], …], null, sl]: one segment per word with the space after it. */
	static String translate(String sl, String tl, String text) {
		// Any pair but en to tl and tl to en gets an empty map, so the reply echoes the text
		// untranslated.
		Map<String, String> words = "en".equals(sl) && "tl".equals(tl) ? TO_TAGALOG
				: "tl".equals(sl) && "en".equals(tl) ? TO_ENGLISH : Map.of();
		StringBuilder json = new StringBuilder("[[");
		for (String piece : text.split("(?<=\\s)(?=\\S)")) {
			Matcher word = WORD.matcher(piece);
			String translated = word.replaceAll(m -> Matcher.quoteReplacement(
					words.getOrDefault(m.group().toLowerCase(), m.group())));
			json.append(json.length() > 2 ? "," : "")
					.append('[').append(quote(translated)).append(',').append(quote(piece)).append(']');
		}
		return json.append("],null,").append(quote(sl)).append(']').toString();
	}

	private static String quote(String s) {
		if (s == null) {
			return "null";
		}
		StringBuilder quoted = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			quoted.append(c == '"' || c == '\\' ? "\\" + c : c < ' ' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return quoted.append('"').toString();
	}
}
