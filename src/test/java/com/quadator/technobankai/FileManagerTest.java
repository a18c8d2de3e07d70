/*
 * Covers the main file list and the jobs started from it. prepare() builds docs with an empty
 * inner folder and two text files, plus a file at the root whose name has a space. Tests reach
 * files by position(), act through long-press choices, the paste button and dialogs, and then run
 * the started service with runService(). Results are read from the disk and from the shared static
 * lists of mainactivity.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.provider.DocumentFile;
import android.widget.ListView;
import android.widget.TextView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The file list and every job reached from it: browsing, checking, opening by type, the options
 * dialog with the services it starts, search, replace and the SD card.
 */
public class FileManagerTest extends AppTest {
	File docs;

	@Override
	protected void prepare() throws Exception {
		docs = new File(storage, "docs");
		new File(docs, "inner").mkdirs();
		write("docs/a.txt", "alpha");
		write("docs/b.txt", "beta");
		write("red icon.png", "x");
	}

	void open(String folder) {
		activity.filemanager(new File(storage, folder).getAbsolutePath());
	}

	void longPress(String name) {
		int p = position(name);
		// Calls the long-click listener directly, with a null view and the position also passed as
		// the id, which is enough to open the choices dialog.
		activity.fm_list.getOnItemLongClickListener().onItemLongClick(activity.fm_list, null, p, p);
		idle();
	}

	@Test
	public void foldersOpenAndBackGoesUpToRoot() {
		tap(position("docs"));
		assertEquals(docs.getAbsolutePath(), mainactivity.g_path);
		// Folders come before files, so inner is listed first.
		assertEquals(Arrays.asList("inner", "a.txt", "b.txt"), names());
		tap(position("inner"));
		// An empty folder leaves the adapter empty and shows fm_empty instead.
		assertTrue(activity.fm_list.getAdapter().isEmpty());
		assertEquals(android.view.View.VISIBLE, activity.fm_empty.getVisibility());
		// Two presses climb from inner to docs and then to the storage root.
		activity.onBackPressed();
		activity.onBackPressed();
		assertEquals(storage.getAbsolutePath(), mainactivity.g_path);
	}

	ArrayList<String> names() {
		ArrayList<String> names = new ArrayList<>();
		for (File f : mainactivity.FMarrays)
			names.add(f.getName());
		return names;
	}

	@Test
	public void checkingRowsCountsThemInTheActionBar() {
		open("docs");
		for (int i = 1; i <= 2; i++) {
			// getView builds the row and registers it in checkViews, which must happen before its
			// check holder can be clicked. Rows 1 and 2 are a.txt and b.txt, because inner is row
			// 0.
			activity.fm_list.getAdapter().getView(i, null, activity.fm_list);
			mainactivity.checkViews.get(i).findViewById(R.id.fm_check_holder).performClick();
		}
		assertEquals("2 selected", mainactivity.actionbar_filescount.getText().toString());
		assertEquals(2, mainactivity.checkList.size());
		mainactivity.checkViews.get(1).findViewById(R.id.fm_check_holder).performClick();
		mainactivity.checkViews.get(2).findViewById(R.id.fm_check_holder).performClick();
		// Unchecking both rows empties the count text entirely instead of showing zero.
		assertEquals("", mainactivity.actionbar_filescount.getText().toString());
	}

	@Test
	public void filesOpenByType() throws Exception {
		write("p/one.png", "x");
		write("p/two.jpg", "x");
		new File(storage, "p/font.ttf").createNewFile();
		write("p/app.apk", "not an apk");
		// The quote and angle brackets in this name must reach the preview page as HTML entities.
		write("p/it's <b>.png", "x");
		open("p");
		tap(position("it's <b>.png"));
		android.view.ViewGroup pager = (android.view.ViewGroup) dialog().findViewById(R.id.image_preview_vp);
		// The last page of the pager holds the WebView whose last loaded page is checked.
		String page = shadowOf((android.webkit.WebView) pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.image_preview_viewer)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("/p/it&#39;s &lt;b&gt;.png'/>"));
		tap(position("two.jpg"));
		assertTrue(dialog().findViewById(R.id.image_preview_vp) != null);
		tap(position("font.ttf"));
		assertEquals("Font has no preview!", toast());
		tap(position("app.apk"));
		assertEquals("Error getting apk details!", toast());
		// Opening a plain image is only driven here; nothing is asserted for it.
		tap(position("one.png"));
		open("docs");
		tap(position("a.txt"));
		assertEquals("alpha", mainactivity.teditor.getText().toString());
	}

	@Test
	public void copyThenPasteIntoAnotherFolder() {
		open("docs");
		longPress("a.txt");
		choose("Copy");
		open("docs/inner");
		activity.fm_paste.performClick();
		runService();
		assertTrue(new File(docs, "inner/a.txt").exists());
		assertTrue(new File(docs, "a.txt").exists());
		// After the paste the list shows inner, which now holds only the copy, and the static
		// service field is cleared.
		assertEquals(Arrays.asList("a.txt"), names());
		assertNull(mainactivity.service);
	}

	@Test
	public void moveDeleteAndDuplicate() {
		open("docs");
		longPress("a.txt");
		choose("Move");
		open("docs/inner");
		activity.fm_paste.performClick();
		runService();
		assertFalse(new File(docs, "a.txt").exists());
		open("docs");
		longPress("b.txt");
		choose("Duplicate");
		runService();
		// Duplicating b.txt in its own folder names the copy "b (1).txt", with the number placed
		// before the extension.
		assertTrue(new File(docs, "b (1).txt").exists());
		longPress("b.txt");
		choose("Delete");
		runService();
		assertEquals(Arrays.asList("inner", "b (1).txt"), names());
	}

	@Test
	public void movingIntoTheSameFolderKeepsTheFiles() {
		open("docs");
		longPress("a.txt");
		choose("Move");
		activity.fm_paste.performClick();
		runService();
		// Moving a file into its own folder leaves it in place.
		assertTrue(new File(docs, "a.txt").exists());
	}

	@Test
	public void copyingAFolderIntoItsSubfolderIsRefused() {
		// Runs at the root, where docs is listed, so the pasted folder would end up inside its own
		// subfolder.
		longPress("docs");
		choose("Copy");
		open("docs/inner");
		activity.fm_paste.performClick();
		runService();
		assertEquals(activity.getString(R.string.copy_error), toast());
		assertFalse(new File(docs, "inner/docs").exists());
	}

	@Test
	public void compressWithPasswordThenDecompressAsksForIt() throws Exception {
		open("docs");
		longPress("a.txt");
		choose("Compress");
		Dialog d = dialog();
		type(d, R.id.input_text, "pack");
		type(d, R.id.input_text2, "secret");
		click(d, R.id.input_ok);
		// Compress takes the archive name and the password from the two input fields and writes
		// pack.zip.
		runService();
		File pack = new File(docs, "pack.zip");
		assertTrue(new ZipFile(pack).isEncrypted());
		// Tapping the archive starts a service, and its password dialog only appears after that
		// service has run.
		tap(position("pack.zip"));
		runService();
		d = dialog();
		type(d, R.id.input_text, "wrong");
		click(d, R.id.input_ok);
		runService();
		assertEquals("Incorrect password!", toast());
		// A wrong password leaves services.bool false.
		assertFalse(services.bool);
		tap(position("pack.zip"));
		runService();
		d = dialog();
		type(d, R.id.input_text, "secret");
		click(d, R.id.input_ok);
		runService();
		// Extraction goes into a folder named after the archive with " (extracted)" added.
		assertEquals("alpha", read(new File(docs, "pack.zip (extracted)/a.txt")));
	}

	@Test
	public void encryptThenDecryptWithThePassword() throws Exception {
		write("docs/fizzx.png", "image");
		open("docs");
		longPress("fizzx.png");
		choose("Encrypt");
		type(dialog(), R.id.input_text, "short");
		click(dialog(), R.id.input_ok);
		// "short" has 5 characters, outside the allowed lengths of 6 or 14, so nothing is
		// encrypted.
		assertEquals("The password must have 6 or 14 characters!", toast());
		longPress("fizzx.png");
		choose("Encrypt");
		type(dialog(), R.id.input_text, "sesame");
		click(dialog(), R.id.input_ok);
		// Encrypting replaces the file with one named like it plus ".zx", and decrypting reverses
		// that.
		assertFalse(new File(docs, "fizzx.png").exists());
		tap(position("fizzx.png.zx"));
		type(dialog(), R.id.input_text, "sesame");
		click(dialog(), R.id.input_ok);
		assertEquals("image", read(new File(docs, "fizzx.png")));
		assertFalse(new File(docs, "fizzx.png.zx").exists());
	}

	@Test
	public void decryptingAFileThatIsNotEncryptedKeepsIt() throws Exception {
		open("docs");
		longPress("a.txt");
		choose("Decrypt");
		type(dialog(), R.id.input_text, "sesame");
		click(dialog(), R.id.input_ok);
		// Decrypting a file that holds no encrypted data leaves its content unchanged.
		assertEquals("alpha", read(new File(docs, "a.txt")));
	}

	@Test
	public void pinnedFoldersOpenFromTheMenu() {
		longPress("docs");
		choose("Pin folder");
		assertEquals("Folder pinned", toast());
		activity.menu("Pinned folders");
		choose(docs.getAbsolutePath());
		assertEquals(docs.getAbsolutePath(), mainactivity.g_path);
		activity.filemanager(storage.getAbsolutePath());
		longPress("docs");
		choose("Unpin folder");
		// Unpinning the only folder leaves an empty array, saved as an empty string.
		assertEquals(0, mainactivity.pin_paths.length);
		assertEquals("", mainactivity.prefs.getString("pin_paths", null));
	}

	@Test
	public void apkFontsAndDrawables() throws Exception {
		write("apk/assets/fonts/one.ttf", "f");
		write("apk/res/drawable-xxhdpi/icon.png", "i");
		ZipFile apk = new ZipFile(new File(storage, "app.apk"));
		ZipParameters params = new ZipParameters();
		// With the root folder left out, assets/ and res/ sit at the top of the archive as they do
		// in an apk.
		params.setIncludeRootFolder(false);
		apk.addFolder(new File(storage, "apk"), params);
		// A module folder in data_folder gives the import dialog a row to choose.
		new File(mainactivity.data_folder, "X.theme").mkdirs();
		activity.filemanager(storage.getAbsolutePath());
		longPress("app.apk");
		choose("Extract fonts");
		assertTrue(new File(mainactivity.mythemes_folder, "one.ttf").exists());
		longPress("app.apk");
		choose("Import drawables into a module");
		click(dialog(), R.id.my_project_list_row_holder);
		assertTrue(new File(mainactivity.data_folder, "X.theme/icon.png").exists());
	}

	@Test
	public void searchListsHitsAndOpensTheirFolder() {
		TextView search = (TextView) activity.findViewById(R.id.actionbar_search);
		search.setText("  ");
		// onEditorAction fires the search; a blank query is refused with a toast, and no service
		// is started.
		search.onEditorAction(0);
		assertEquals("Type something to search!", toast());
		search.setText(" b");
		search.onEditorAction(0);
		Intent intent = shadowOf(activity).peekNextStartedService();
		// The query reaches the service as typed, with its leading space, yet only b.txt comes
		// back.
		assertEquals(" b", intent.getStringExtra(services.search_code));
		runService();
		assertEquals(Arrays.asList(new File(docs, "b.txt").getAbsolutePath()), mainactivity.searchlistresult);
		ListView results = (ListView) dialog().findViewById(R.id.dialog_list);
		results.performItemClick(null, 0, 0);
		idle();
		assertEquals(docs.getAbsolutePath(), mainactivity.g_path);
	}

	@Test
	public void replaceCopiesThePickedFileOverTheRow() throws Exception {
		open("docs");
		activity.fm_list.getAdapter().getView(position("a.txt"), null, activity.fm_list);
		// The replace holder opens a picker that lists the same docs folder, so positions from
		// FMarrays still match its rows.
		mainactivity.checkViews.get(position("a.txt")).findViewById(R.id.fm_replace_holder).performClick();
		ListView picker = (ListView) dialog().findViewById(R.id.r_list);
		picker.performItemClick(null, position("inner"), 0);
		// Entering inner shows an empty list; r_up goes back to docs.
		assertTrue(picker.getAdapter().isEmpty());
		click(dialog(), R.id.r_up);
		picker.performItemClick(null, position("b.txt"), 0);
		idle();
		assertEquals("beta", read(new File(docs, "a.txt")));
	}

	@Test
	public void sdCardWritesGoThroughItsTree() throws Exception {
		// Until SD card access is granted, the storage button only shows the access warning.
		activity.select_storage.performClick();
		assertEquals("SD card access", ((TextView) dialog().findViewById(R.id.warningTitle)).getText().toString());
		File card = new File(storage.getParentFile(), "card");
		new File(card, "music/live").mkdirs();
		// Setting documentfile and externalWithPermissions as though access had been granted lets
		// the next tap switch root to the card.
		mainactivity.documentfile = DocumentFile.fromFile(card);
		mainactivity.externalWithPermissions = card.getAbsolutePath();
		activity.select_storage.performClick();
		assertEquals(card.getAbsolutePath(), mainactivity.root);
		activity.filemanager(docs.getAbsolutePath());
		longPress("b.txt");
		choose("Copy");
		activity.filemanager(new File(card, "music").getAbsolutePath());
		activity.fm_paste.performClick();
		runService();
		assertEquals("beta", read(new File(card, "music/b.txt")));
		activity.filemanager(card.getAbsolutePath());
		longPress("music");
		choose("Copy");
		activity.filemanager(new File(card, "music/live").getAbsolutePath());
		activity.fm_paste.performClick();
		runService();
		// Copying music into its own subfolder on the card is refused as well.
		assertFalse(new File(card, "music/live/music").exists());
		// A further tap switches root back to the internal storage.
		activity.select_storage.performClick();
		assertEquals(storage.getAbsolutePath(), mainactivity.root);
	}
}
