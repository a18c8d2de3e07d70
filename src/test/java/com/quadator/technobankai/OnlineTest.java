/*
 * Runs the online jobs against StubServer, which serves stubs/data on any free local port.
 * prepare() starts it and saves its address into the Settings preferences before the activity is
 * built, so the update check and all three lyrics sites use it. These jobs work on worker threads,
 * so tests wait with waitFor, which also idles the main looper. stopServer() shuts it down after
 * each test.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;

import stubs.StubServer;

/**
 * The online jobs against the stand-in server on a free local port, and the installed apps.
 */
public class OnlineTest extends AppTest {
	StubServer server = new StubServer(new File("stubs/data"));
	String address;

	@Override
	protected void prepare() throws Exception {
		// Port 0 lets the system choose a free port; start() returns the port it bound.
		address = "http://127.0.0.1:" + server.start(0);
		// commit() writes synchronously, so the addresses are saved before the activity reads its
		// settings.
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().putString("update_server", address)
				.putString("lyrics_a", address).putString("lyrics_b", address).putString("lyrics_c", address).commit();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void updateShowsTheChangelogAndDownloadsTheApk() throws Exception {
		activity.menu("Check for update");
		// The update dialog is built once the page has been fetched, so the download button is the
		// sign that it is ready.
		waitFor(() -> dialog().findViewById(R.id.update_download) != null);
		Dialog update = dialog();
		assertEquals("Version 9.9.9", text(update, R.id.dialog_title));
		assertTrue(text(update, R.id.update_text).contains("Faster theme builds"));
		click(update, R.id.update_download);
		// The progress text starts with "Saved as" only when the download has been written.
		waitFor(() -> text(update, R.id.update_progress).startsWith("Saved as"));
		assertTrue(read(new File(mainactivity.update_online_path)).startsWith("Stand-in update package"));
	}

	@Test
	public void updateWithTheServerDownSaysSo() throws Exception {
		// With the server stopped, the check ends when the loading dialog closes, and it shows the
		// connection toast.
		server.stop();
		activity.menu("Check for update");
		waitFor(() -> !mainactivity.loading_dialog.isShowing());
		assertEquals("Check internet connection!", toast());
	}

	@Test
	public void updatePagesWithoutAVersionOrALinkSaySo() throws Exception {
		// A separate server whose single page is held in a one-element array, so the lambda serves
		// whatever the test puts into page[0] next.
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		String section = "<div class=\"tyJCtd mGzaTb baZpAe\">";
		// In this first page the version text sits directly in the section, which the parser
		// rejects.
		String[] page = {section + "Version: 9.9.9</div>" + section + "Changes</div>"};
		site.createContext("/", exchange -> {
			byte[] body = page[0].getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		site.start();
		mainactivity.update_online_webpath = "http://127.0.0.1:" + site.getAddress().getPort() + "/";
		activity.menu("Check for update");
		waitFor(() -> !mainactivity.loading_dialog.isShowing());
		assertEquals("Cannot find version and body!", toast());
		// With the version in a paragraph, the dialog opens, but the page still has no link, so
		// the download reports that.
		page[0] = section + "<p>Version: 9.9.9</p></div>" + section + "Changes</div>";
		activity.menu("Check for update");
		waitFor(() -> dialog().findViewById(R.id.update_download) != null);
		Dialog update = dialog();
		click(update, R.id.update_download);
		waitFor(() -> text(update, R.id.update_progress).equals("Cannot find the download link!"));
		site.stop(0);
	}

	@Test
	public void patchListIsUpdatedListedAndShowsPictures() throws Exception {
		activity.menu("Patches");
		// No patches exist at start; dialog_action downloads the list, and the job is done once
		// the list file exists and the zip is removed.
		assertEquals("0 patches", text(dialog(), R.id.dialog_title));
		click(dialog(), R.id.dialog_action);
		waitFor(() -> new File(mainactivity.patchesPath, "list").exists() && !new File(mainactivity.patchesPathZip).exists());
		// A file that is not a valid patch still counts, bringing the total to 3, and it is listed
		// first as invalid.
		write("iMOD/.patches/broken", "not a patch");
		activity.menu("Patches");
		Dialog patches = dialog();
		assertEquals("3 patches", text(patches, R.id.dialog_title));
		ListView list = (ListView) patches.findViewById(R.id.dialog_list);
		assertEquals("Invalid patch", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.preview_enc_title)).getText().toString());
		list.performItemClick(null, 0, 0);
		assertEquals("Invalid patch", toast());
		list.performItemClick(null, 1, 0);
		idle();
		assertEquals("Blue sky", text(dialog(), R.id.dialog_title));
		// Opening the valid patch shows its title and a list of two items.
		assertEquals(2, ((ListView) dialog().findViewById(R.id.dialog_list)).getAdapter().getCount());
	}

	@Test
	public void themeStoreFilesAreCopiedIntoTheAppFolder() throws Exception {
		write("ThemeStore/theme/Red.theme", "red");
		write("ThemeStore/font/Round.ttf", "font");
		// Only the theme and font files are offered, so the list has two rows.
		write("ThemeStore/other/skip.txt", "no");
		activity.menu("Theme Store");
		ListView list = (ListView) dialog().findViewById(R.id.dialog_list);
		assertEquals(2, list.getAdapter().getCount());
		// Finds which row holds Red.theme without relying on the order of the rows.
		int red = ((File) list.getAdapter().getItem(0)).getName().equals("Red.theme") ? 0 : 1;
		list.performItemClick(null, red, 0);
		runService();
		assertEquals("red", read(new File(mainactivity.main_folder, "Red.theme")));
		// After the copy the file list shows main_folder.
		assertEquals(mainactivity.main_folder, mainactivity.g_path);
	}

	void searchLyrics(Dialog d, String query, int site) throws Exception {
		type(d, R.id.lyrics_query, query);
		// search_sl is reset before each click, so every site's search starts without a value left
		// over from the one before.
		lyrics_search.search_sl = null;
		click(d, site);
	}

	@Test
	public void lyricsFromEachSiteAreSavedAsLrc() throws Exception {
		activity.menu("Lyrics");
		Dialog d = dialog();
		ListView list = (ListView) d.findViewById(R.id.dialog_list);
		int[] sites = {R.id.lyrics_a, R.id.lyrics_b, R.id.lyrics_c};
		for (int site : sites) {
			searchLyrics(d, "blue", site);
			// Waits until the site's two results are loaded and the list is shown.
			waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.isShown());
			list.performItemClick(null, 0, 0);
			waitFor(() -> d.findViewById(R.id.lyrics_save).isShown());
			assertTrue(text(d, R.id.lyrics_text).contains("blue morning"));
		}
		click(d, R.id.lyrics_save);
		runService();
		// The saved file is named after the query and keeps the timed lines of the lyrics.
		assertTrue(read(new File(storage, "blue.lrc")).contains("[00:05.00]The sky is open wide"));
	}

	@Test
	public void lyricsRefuseAnEmptyQueryAndSayWhenNothingIsFound() throws Exception {
		activity.menu("Lyrics");
		Dialog d = dialog();
		click(d, R.id.lyrics_a);
		assertEquals("Type an artist or a song!", toast());
		for (int site : new int[]{R.id.lyrics_a, R.id.lyrics_b, R.id.lyrics_c}) {
			// Each site's own answer is awaited, so no search is still running when the test ends.
			org.robolectric.shadows.ShadowToast.reset();
			searchLyrics(d, "nothing here", site);
			waitFor(() -> shadowToastIs("No lyrics found!"));
		}
	}

	@Test
	public void lyricsPagesWithoutLyricsAreNotFound() {
		// For each of the three page parsers, a page without lyrics yields false.
		assertFalse(new lyrics_search().search_lyrics(address + "/lyrics/a/99.html"));
		assertFalse(new lyrics_search().search_lyrics_b(address + "/lrc/99"));
		assertFalse(new lyrics_search().search_lyrics_c(address + "/en/subtitles/getsubtitle.aspx?id=99"));
	}

	static boolean shadowToastIs(String text) {
		// getLatestToast() is null after a reset until a new toast is shown, hence the check
		// before reading its text.
		return org.robolectric.shadows.ShadowToast.getLatestToast() != null && toast().equals(text);
	}

	@Test
	public void installedAppsCopyTheirApk() throws Exception {
		File apk = write("app.apk", "apk bytes");
		PackageInfo info = new PackageInfo();
		info.packageName = "com.example.tool";
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.sourceDir = apk.getAbsolutePath();
		// Registers a package whose sourceDir points at the file written above, so copying the apk
		// has real bytes to copy.
		shadowOf(activity.getPackageManager()).installPackage(info);
		activity.menu("Installed apps");
		ListView list = (ListView) dialog().findViewById(R.id.dialog_list);
		// The package's row is searched for because other installed apps can be listed too.
		int p = 0;
		while (!((android.content.pm.ApplicationInfo) list.getAdapter().getItem(p)).packageName.equals("com.example.tool"))
			p++;
		list.performItemClick(null, p, 0);
		assertEquals("apk bytes", read(new File(mainactivity.apk_folder, "com.example.tool.apk")));
		assertEquals(mainactivity.apk_folder, mainactivity.g_path);
		assertFalse(list.getAdapter().isEmpty());
	}
}
