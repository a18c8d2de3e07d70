/*
 * Stand-in for the servers this machine cannot reach: the update server (its update page, the
 * APK and the patch list) and the three lyrics sites (their search and lyrics pages). Every page
 * is computed from the data files in stubs/data: update.properties, base.apk, the patches folder
 * (zipped on request) and the lyrics catalogue lyrics.txt, searched by the query it is sent.
 *
 * Start it with "java stubs/StubServer.java [port]" from the project's root, then point the
 * app's preferences update_server, lyrics_a, lyrics_b and lyrics_c at http://127.0.0.1:port.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class StubServer {
	final File data;
	HttpServer server;

	public StubServer(File data) {
		this.data = data;
	}

	/** Starts on port (0 picks a free one) of the loopback address and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = new StubServer(new File("stubs/data")).start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stand-in server on http://127.0.0.1:" + port);
	}

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		byte[] body;
		try {
			if (path.equals("/download"))
				body = updatePage(host).getBytes(StandardCharsets.UTF_8);
			else if (path.equals("/files/base.apk"))
				body = Files.readAllBytes(new File(data, "base.apk").toPath());
			else if (path.equals("/files/patches.zip"))
				body = zip(new File(data, "patches"));
			else if (path.equals("/search.php"))
				body = searchA(host, param(query, "q")).getBytes(StandardCharsets.UTF_8);
			else if (path.startsWith("/lyrics/a/"))
				body = lyricsA(song(path.substring(10).replace(".html", ""))).getBytes(StandardCharsets.UTF_8);
			else if (path.equals("/search/all"))
				body = searchB(param(query, "qry")).getBytes(StandardCharsets.UTF_8);
			else if (path.startsWith("/lrc/"))
				body = lyricsB(song(path.substring(5))).getBytes(StandardCharsets.UTF_8);
			else if (path.equals("/en/subtitles/subtitlesearch.aspx"))
				body = searchC(param(query, "src")).getBytes(StandardCharsets.UTF_8);
			else if (path.equals("/en/subtitles/getsubtitle.aspx"))
				body = lyricsC(song(param(query, "id"))).getBytes(StandardCharsets.UTF_8);
			else
				body = null;
		} catch (RuntimeException e) {
			body = null;
		}
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	static String param(String query, String name) {
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith(name + "="))
					return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
		return "";
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	String updatePage(String host) throws IOException {
		Properties update = new Properties();
		update.load(new FileInputStream(new File(data, "update.properties")));
		return "<html><body>\n<div class=\"tyJCtd mGzaTb baZpAe\"><p>Version: " + update.getProperty("version") + "</p></div>\n"
				+ "<div class=\"tyJCtd mGzaTb baZpAe\">" + update.getProperty("changelog") + "</div>\n"
				+ "<a class=\"FKF6mc TpQm9d xkUom\" href=\"" + host + "/files/base.apk\">APK</a>\n"
				+ "<a class=\"FKF6mc TpQm9d xkUom\" href=\"" + host + "/files/patches.zip\">Patches</a>\n</body></html>";
	}

	static byte[] zip(File folder) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(bytes);
		addToZip(zip, folder, "");
		zip.close();
		return bytes.toByteArray();
	}

	static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException {
		for (File f : folder.listFiles()) {
			if (f.isDirectory()) {
				addToZip(zip, f, prefix + f.getName() + "/");
			} else {
				zip.putNextEntry(new ZipEntry(prefix + f.getName()));
				zip.write(Files.readAllBytes(f.toPath()));
				zip.closeEntry();
			}
		}
	}

	/** The catalogue: songs separated by a blank line, each "Artist - Song" then its LRC lines. */
	List<String[]> songs() throws IOException {
		List<String[]> songs = new ArrayList<>();
		for (String block : new String(Files.readAllBytes(new File(data, "lyrics.txt").toPath()), StandardCharsets.UTF_8).trim().split("\n\\s*\n")) {
			String[] lines = block.trim().split("\n", 2);
			songs.add(new String[]{lines[0].trim(), lines[1].trim()});
		}
		return songs;
	}

	String[] song(String index) throws IOException {
		return songs().get(Integer.parseInt(index));
	}

	/** The indices of the songs whose title holds every word of the query. */
	List<Integer> hits(String query) throws IOException {
		List<Integer> hits = new ArrayList<>();
		List<String[]> songs = songs();
		String[] words = query.toLowerCase().trim().split("\\s+");
		for (int i = 0; i < songs.size() && !query.trim().isEmpty(); i++) {
			boolean all = true;
			for (String word : words)
				all &= songs.get(i)[0].toLowerCase().contains(word);
			if (all)
				hits.add(i);
		}
		return hits;
	}

	String searchA(String host, String query) throws IOException {
		List<Integer> hits = hits(query);
		if (hits.isEmpty())
			return "<html><body><div class=\"alert alert-warning\">Sorry, your search returned no results.</div></body></html>";
		StringBuilder page = new StringBuilder("<html><body><table class=\"table\">");
		for (int n = 0; n < hits.size(); n++) {
			String[] title = songs().get(hits.get(n))[0].split(" - ", 2);
			page.append("<tr><td class=\"text-left visitedlyr\">").append(n + 1).append(". <a href=\"").append(host).append("/lyrics/a/")
					.append(hits.get(n)).append(".html\" target=\"_blank\"><b>\"").append(escape(title[1])).append("\"</b></a> - <b>")
					.append(escape(title[0])).append("</b></td></tr>");
		}
		return page.append("</table></body></html>").toString();
	}

	static String lyricsA(String[] song) {
		return "<html><body><div>\n<!-- Lyrics of " + escape(song[0]) + " -->\n"
				+ escape(song[1].replaceAll("\\[[0-9:.]+\\]", "")).replace("\n", "<br>\n") + "<br>\n</div></body></html>";
	}

	String searchB(String query) throws IOException {
		StringBuilder page = new StringBuilder("<html><body><div id=\"list_entity_container\">");
		List<Integer> hits = hits(query);
		if (hits.isEmpty())
			page.append("<span>No results found</span>");
		for (int i : hits)
			page.append("<div class=\"entity_full_member_info\"><a class=\"entity_name\" href=\"/lrc/").append(i).append("\">")
					.append(escape(songs().get(i)[0])).append("</a><div class=\"details mid\">")
					.append(escape(songs().get(i)[1].split("\n")[0])).append("</div></div>");
		return page.append("</div><div id=\"list_user_container\"></div></body></html>").toString();
	}

	static String lyricsB(String[] song) {
		return "<html><body><div class=\"lyrics_details entity_more_info\">[ve:v1.2.3]<br>" + escape(song[1]).replace("\n", "<br>") + "</div></body></html>";
	}

	String searchC(String query) throws IOException {
		StringBuilder page = new StringBuilder("<html><body><div id=\"tablecontainer\">");
		List<Integer> hits = hits(query);
		if (hits.isEmpty())
			page.append("No subtitle were found");
		for (int i : hits)
			page.append("<table class=\"table\"><tr><td><a href=\"getsubtitle.aspx?id=").append(i).append("\">")
					.append(escape(songs().get(i)[0])).append("</a></td></tr></table>");
		return page.append("</div></body></html>").toString();
	}

	static String lyricsC(String[] song) {
		return "<html><body><span id=\"ctl00_ContentPlaceHolder1_lbllyrics\"><h3>" + escape(song[0]) + "</h3>"
				+ escape(song[1]).replace("\n", "<br>") + "</span></body></html>";
	}
}
