/*
 * Scrapes song search results and lyrics from web pages. Each method sends a GET to the given URL,
 * reads the whole body into one string, cuts out a region between fixed text markers and often
 * parses that region with Jsoup. The search_songs methods fill the static list search_sl, and the
 * search_lyrics methods set the static string lyrics, so a caller reads those fields after a true
 * return. The _b and _c variants encode each hit as "#alink#href#/alink# #ntitle#title#/ntitle#
 * #nbody#body#/nbody#" so the link, title and body can be split apart later. Any protocol, I/O or
 * runtime error, including a substring on a missing marker, makes the method return false.
 */
package com.quadator.technobankai;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

// analyze lyrics_search website elements
public class lyrics_search {
	
	/**
	 * Fetches a results page and fills search_sl with the text of each result cell. Returns true
	 * once the page is read and parsed, including when there are no hits. Returns false on a
	 * protocol or I/O error, or on a page without the parts it looks for.
	 */
	public boolean search_songs(String search_url){
		
		// sc becomes true only when the try block runs to its end, so any exception leaves the
		// result false.
		boolean sc=false;
		HttpClient client = new DefaultHttpClient();
		
		try
        {
			request = new HttpGet(search_url);
    		// The status code is not inspected, so the body of any response is read and parsed the
    		// same way, and only exceptions count as failure.
    		HttpResponse response = client.execute(request);
    		InputStream inputStream = response.getEntity().getContent();
            // InputStreamReader uses the platform default charset, since none is given.
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream) );
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk = null;
            // readLine drops line terminators, so each appended "\n" rebuilds the text with plain
            // LF line breaks.
            while((bufferedStrChunk = bufferedReader.readLine()) != null){
                   stringBuilder.append(bufferedStrChunk);
                   stringBuilder.append("\n");
            }
            inputStream.close();
            // Aborting after the body has been read releases the connection held by this request.
            request.abort();
            
            // parse search result
            String r=stringBuilder.toString();
            // The list is replaced only after the fetch succeeds. An earlier failure leaves the
            // previous results in search_sl, and a later one leaves this list empty.
            search_sl = new ArrayList<String>();
            // A page with the warning alert means no hits, so the list stays empty and the method
            // still returns true.
            if (!r.contains("<div class=\"alert alert-warning\">")){
            	// search non-empty list
            	int startPos = r.indexOf("<table");
            	int endPos = r.indexOf("</table>");
            	// Cuts from the first "<table" to the first "</table>", so only the first table is
            	// kept. Both markers must exist, with the end after the start. Otherwise substring
            	// throws, and a page that lacks what a parser looks for returns false.
            	r = r.substring(startPos, endPos)+"</table>";
            	// None of these tags holds a regex metacharacter, so replaceAll acts as a literal
            	// replace. The renamed tags become plain text, so el.text() keeps them as markers:
            	// "<b>Song</b>" ends up as "#b#Song#/b#" in the result.
            	r = r.replaceAll("<b>","#b#");
            	r = r.replaceAll("</b>","#/b#");
            	r = r.replaceAll("<small>","#small#");
            	r = r.replaceAll("</small>","#/small#");
            	r = r.replaceAll("<strong>","#strong#");
            	r = r.replaceAll("</strong>","#/strong#");
            	// Only "<a " is renamed, so the rest of the tag stays as text: <a href="x">T</a>
            	// becomes #a href="x">T#/a#.
            	r = r.replaceAll("<a ","#a ");
            	r = r.replaceAll("</a>","#/a#");
            	r = r.replaceAll("<br>","#br#");
            	Document doc = Jsoup.parse(r);
            	// Only td cells carrying both the text-left and visitedlyr classes are taken, one
            	// list entry per cell, in page order.
            	Elements li = doc.select("td.text-left.visitedlyr");
            	for (Element el:li){
            		search_sl.add(el.text());
            	}
            	
            }
            
            sc=true;
        }
        catch (ClientProtocolException e) {
        	request.abort();
        	sc=false;
        }
        catch (IOException | RuntimeException e) {
        	request.abort();
        	sc=false;
        }
        
        return sc;
	}
	
	/**
	 * Fetches a lyrics page and sets lyrics from the first div block, with "<br>" tags removed. It
	 * returns false on an error or when a marker is missing.
	 */
	public boolean search_lyrics(String search_url){
		
		boolean sc=false;
		HttpClient client = new DefaultHttpClient();
		
		try
        {
			request = new HttpGet(search_url);
    		HttpResponse response = client.execute(request);
    		InputStream inputStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream) );
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk = null;
            while((bufferedStrChunk = bufferedReader.readLine()) != null){
                   stringBuilder.append(bufferedStrChunk);
                   stringBuilder.append("\n");
            }
            inputStream.close();
            request.abort();
            
            // parse lyrics
            String r=stringBuilder.toString();
            // lyrics is cleared only after the fetch succeeds, so a failed fetch keeps the old
            // value and a failed parse leaves "".
            lyrics = "";
    		// The lyrics are taken from after the first "-->" that follows the first "<div>", or
    		// from after that "<div>" when no comment ends, up to the next "</div>".
    		int startPos = r.indexOf("<div>");
    		// If there is no "<div>", indexOf gives -1 and substring throws, so the method returns
    		// false.
    		r = r.substring(startPos);
    		int endPos = r.indexOf("-->");
    		// 5 is the length of "<div>" and 3 the length of "-->". For "<div><!-- x
    		// -->Hello</div>", "-->" is at 12, so the text from 15 is "Hello</div>".
    		r = r.substring(endPos < 0 ? 5 : endPos+3);
    		endPos = r.indexOf("</div>");
    		// A missing "</div>" gives -1 here, and substring(0, -1) throws.
    		r = r.substring(0, endPos);
    		// No HTML parsing happens here, so other tags and entities stay in the text. The line
    		// breaks come from the source lines joined with "\n".
    		r = r.replaceAll("<br>","");
    		lyrics = r.trim();
            
            sc=true;
        }
        catch (ClientProtocolException e) {
        	request.abort();
        	sc=false;
        }
        catch (IOException | RuntimeException e) {
        	request.abort();
        	sc=false;
        }
        
        return sc;
	}
	
	/**
	 * Search variant that reads the results between the entity container div and the user
	 * container div. Each hit is turned into a link, title and details entry.
	 */
	public boolean search_songs_b(String search_url){
		
		boolean sc=false;
		HttpClient client = new DefaultHttpClient();
		
		try
        {
			request = new HttpGet(search_url);
    		HttpResponse response = client.execute(request);
    		InputStream inputStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream) );
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk = null;
            while((bufferedStrChunk = bufferedReader.readLine()) != null){
                   stringBuilder.append(bufferedStrChunk);
                   stringBuilder.append("\n");
            }
            inputStream.close();
            request.abort();
            
            // parse search result
            String r=stringBuilder.toString();
            search_sl = new ArrayList<String>();
            
            int startPos = r.indexOf("<div id=\"list_entity_container\"");
        	int endPos = r.indexOf("<div id=\"list_user_container\"");
        	// The start marker is kept and the end marker left out. Either marker missing, or the
        	// end before the start, makes substring throw.
        	r = r.substring(startPos, endPos);
        	// Both spellings of the no-result span give an empty list and a true return.
        	if (!(r.contains("<span>No result found</span>") || r.contains("<span>No results found</span>"))){
        		// search non-empty list
            	Document doc = Jsoup.parse(r);
            	Elements li = doc.select("div.entity_full_member_info");
            	for (Element el:li){
            		// A result block without an a.entity_name link makes fst null. The
            		// NullPointerException returns false and leaves search_sl with the entries
            		// added so far.
            		Element fst = el.select("a.entity_name").first();
            		String ntitle = fst.text();
            		String href = fst.attr("href");
            		// The href is joined to the base with no separator added.
            		href = megalobizweb + href;
            		String nbody = el.select("div.details.mid").first().text();
            		// "[" must be escaped as a regex. Each bracket gets a line break in front: "a
            		// [Chorus] b" becomes "a \n[Chorus] b".
            		nbody = nbody.replaceAll("\\[", "\n[");
            		// Example: href "/x", title " T ", body "B" gives "#alink#<base>/x#/alink#
            		// #ntitle#T#/ntitle# #nbody#B#/nbody#".
            		String rsstr = "#alink#" + href + "#/alink# #ntitle#" + ntitle.trim() + "#/ntitle# #nbody#" + nbody + "#/nbody#";
            		search_sl.add(rsstr);
            	}
        	}
        	
        	sc=true;
        }
        catch (ClientProtocolException e) {
        	request.abort();
        	sc=false;
        }
        catch (IOException | RuntimeException e) {
        	request.abort();
        	sc=false;
        }
        
        return sc;
	}
	
	/**
	 * Reads lyrics from the first div carrying both the lyrics_details and entity_more_info
	 * classes. It puts each bracketed section on a new line.
	 */
	public boolean search_lyrics_b(String search_url){
		
		boolean sc=false;
		HttpClient client = new DefaultHttpClient();
		
		try
        {
			request = new HttpGet(search_url);
    		HttpResponse response = client.execute(request);
    		InputStream inputStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream) );
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk = null;
            while((bufferedStrChunk = bufferedReader.readLine()) != null){
                   stringBuilder.append(bufferedStrChunk);
                   stringBuilder.append("\n");
            }
            inputStream.close();
            request.abort();
            
            // parse lyrics
            String r=stringBuilder.toString();
            lyrics = "";
            Document doc = Jsoup.parse(r);
        	// If there is no such div, first() is null and the NullPointerException gives false,
        	// with lyrics left as "".
        	String lyr = doc.select("div.lyrics_details.entity_more_info").first().text();
        	// Only the text after the first occurrence of this marker is kept. Without the marker
        	// the whole text is used.
        	if (lyr.contains("[ve:v1.2.3]")){
        		int startPos = lyr.indexOf("[ve:v1.2.3]");
        		lyr = lyr.substring(startPos + "[ve:v1.2.3]".length());
        	}
        	lyr = lyr.replaceAll("\\[", "\n[");
            lyrics = lyr.trim();
            
            sc=true;
        }
        catch (ClientProtocolException e) {
        	request.abort();
        	sc=false;
        }
        catch (IOException | RuntimeException e) {
        	request.abort();
        	sc=false;
        }
        
        return sc;
	}
	
	/**
	 * Search variant that reads the results table inside the tablecontainer div. It builds a
	 * subtitle link for each table.
	 */
	public boolean search_songs_c(String search_url){
		
		boolean sc=false;
		HttpClient client = new DefaultHttpClient();
		
		try
        {
			request = new HttpGet(search_url);
    		HttpResponse response = client.execute(request);
    		InputStream inputStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream) );
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk = null;
            while((bufferedStrChunk = bufferedReader.readLine()) != null){
                   stringBuilder.append(bufferedStrChunk);
                   stringBuilder.append("\n");
            }
            inputStream.close();
            request.abort();
            
            // parse search result
            String r=stringBuilder.toString();
            search_sl = new ArrayList<String>();
            
            int startPos = r.indexOf("<div id=\"tablecontainer\">");
        	// A missing container gives -1, and substring(-1) throws.
        	r = r.substring(startPos);
        	int endPos = r.indexOf("</div>");
        	// The cut ends at the first "</div>" after the container start, and that closing tag
        	// is added back for Jsoup.
        	r = r.substring(0, endPos) + "</div>";
        	if (!(r.contains("No subtitle were found"))){
        		// search non-empty list
            	if (r.contains("<table")){
            		Document doc = Jsoup.parse(r);
                	Elements li = doc.select("table.table");
                	for (Element el:li){
                		// Only the first link of each table.table becomes an entry. A table with
                		// no link throws and ends the loop with false.
                		Element fst = el.select("a").first();
                		String ntitle = fst.text();
                		String href = fst.attr("href");
                		// Example: href "x?id=5" becomes <base>/en/subtitles/x?id=5&type=lrc.
                		href = rentadviserweb + "/en/subtitles/" + href + "&type=lrc";
                		// This site gives no preview, so every entry carries the same fixed body
                		// text.
                		String nbody = "No lyrics/words preview.";
                		String rsstr = "#alink#" + href + "#/alink# #ntitle#" + ntitle.trim() + "#/ntitle# #nbody#" + nbody + "#/nbody#";
                		search_sl.add(rsstr);
                	}
            	}
        	}
        	
        	sc=true;
        }
        catch (ClientProtocolException e) {
        	request.abort();
        	sc=false;
        }
        catch (IOException | RuntimeException e) {
        	request.abort();
        	sc=false;
        }
        
        return sc;
	}
	
	public boolean search_lyrics_c(String search_url){
		
		boolean sc=false;
		HttpClient client = new DefaultHttpClient();
		
		try
        {
			request = new HttpGet(search_url);
    		HttpResponse response = client.execute(request);
    		InputStream inputStream = response.getEntity().getContent();
            BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream) );
            StringBuilder stringBuilder = new StringBuilder();
            String bufferedStrChunk = null;
            while((bufferedStrChunk = bufferedReader.readLine()) != null){
                   stringBuilder.append(bufferedStrChunk);
                   stringBuilder.append("\n");
            }
            inputStream.close();
            request.abort();
            
            // parse lyrics
            String r=stringBuilder.toString();
            lyrics = "";
            // A missing span marker gives -1, and substring(-1) throws, so the method returns
            // false.
            int startPos = r.indexOf("<span id=\"ctl00_ContentPlaceHolder1_lbllyrics\">");
        	r = r.substring(startPos);
        	int endPos = r.indexOf("</span>");
        	// The cut ends at the first "</span>" after the marker, and that tag is added back so
        	// Jsoup sees a closed span.
        	r = r.substring(0, endPos) + "</span>";
        	// Jsoup would turn &nbsp; into a non-breaking space, which trim() does not remove.
        	// Each one is turned into a plain space first.
        	r = r.replaceAll("&nbsp;", " ");
        	// Removes each h3 element whose content holds no tag, such as "<h3>Title</h3>", so
        	// that heading text stays out of the lyrics.
        	r = r.replaceAll("<h3>([^<]*)</h3>", "");
        	Document doc = Jsoup.parse(r);
        	// After the cut, the first span in the fragment is the lyrics span itself.
        	String lyr = doc.select("span").first().text();
        	lyr = lyr.replaceAll("\\[", "\n[");
            lyrics = lyr.trim();
            
            sc=true;
        }
        catch (ClientProtocolException e) {
        	request.abort();
        	sc=false;
        }
        catch (IOException | RuntimeException e) {
        	request.abort();
        	sc=false;
        }
        
        return sc;
	}

	/**
	 * Set by the search_lyrics methods and read by callers after a true return. Being static, it
	 * is shared by all instances.
	 */
	public static String lyrics;
	/**
	 * Each search_songs method replaces this with a new list. It is shared across instances, so it
	 * holds the results of the most recent search.
	 */
	public static ArrayList<String> search_sl;
	/**
	 * Holds the last request made by any method of any instance. The catch blocks abort this
	 * field.
	 */
	public static HttpGet request = null;
	
	/**
	 * Copied from mainactivity when this object is built, so later changes to those statics are
	 * not seen by an existing instance.
	 */
	public String megalobizweb = mainactivity.megalobizweb;
	public String rentadviserweb = mainactivity.rentadviserweb;
	
}
