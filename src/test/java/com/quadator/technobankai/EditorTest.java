/*
 * Exercises the editor that a tapped file opens. edit() lists the storage root and taps the named
 * row, and the editor dialog that opens is the latest dialog. The tests then use that dialog and
 * the shared mainactivity.teditor to find text, to save through the service, and to reach the
 * resource and HTML viewers. The last test calls checkers directly on a theme folder.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;

import org.junit.Test;
import org.w3c.dom.Document;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The text editor a tapped file opens, with find, save and the resource and HTML viewers.
 */
public class EditorTest extends AppTest {
	Dialog edit(String name) {
		activity.filemanager(storage.getAbsolutePath());
		tap(position(name));
		return dialog();
	}

	@Test
	public void editSaveAndReopen() throws Exception {
		File notes = write("notes.txt", "old");
		Dialog d = edit("notes.txt");
		mainactivity.teditor.setText("new text");
		click(d, R.id.te_save);
		// Saving starts a service; the file is only written, and the saved toast only shown, once
		// runService() has run it.
		runService();
		assertEquals("new text", read(notes));
		assertEquals(activity.getString(R.string.saved), toast());
		edit("notes.txt");
		assertEquals("new text", mainactivity.teditor.getText().toString());
	}

	@Test
	public void findAndNextSelectEachMatchThenSayNotFound() throws Exception {
		write("notes.txt", "red blue RED");
		Dialog d = edit("notes.txt");
		type(d, R.id.te_query, "red");
		click(d, R.id.te_find);
		// In "red blue RED" the first match is at index 0.
		assertEquals(0, mainactivity.teditor.getSelectionStart());
		// Next skips "blue" and selects "RED" from 9 to 12, which shows that matching ignores
		// case.
		click(d, R.id.te_next);
		assertEquals(9, mainactivity.teditor.getSelectionStart());
		assertEquals(12, mainactivity.teditor.getSelectionEnd());
		type(d, R.id.te_query, "green");
		click(d, R.id.te_find);
		assertEquals("Not found!", toast());
	}

	@Test
	public void resourceViewerEditsAndSavesEachKind() throws Exception {
		File xml = write("values.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
				+ "<color name=\"accent\">#FF00FF00</color><string name=\"title\">A &amp; B</string><bool name=\"on\">true</bool>"
				+ "<integer name=\"count\">3</integer><dimen name=\"pad\">4dp</dimen></resources>");
		click(edit("values.xml"), R.id.te_viewer);
		Dialog viewer = dialog();
		LinearLayout rows = (LinearLayout) viewer.findViewById(R.id.cviewer_listview);
		// One row per resource entry, for the five entries written above.
		assertEquals(5, rows.getChildCount());
		// Row 1 is the string entry. The text typed into its editor holds a bare '<', so the parse
		// below succeeds only if saving escapes it.
		rows.getChildAt(1).findViewById(R.id.cviewer_row).performClick();
		Dialog editor = dialog();
		type(editor, R.id.cv_c, "C < D");
		click(editor, R.id.cv_d);
		// The other four entries are checked after the save to show that rewriting the string left
		// them unchanged.
		click(viewer, R.id.cviewer_save);
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
		assertEquals("C < D", doc.getElementsByTagName("string").item(0).getTextContent());
		assertEquals("#FF00FF00", doc.getElementsByTagName("color").item(0).getTextContent());
		assertEquals("4dp", doc.getElementsByTagName("dimen").item(0).getTextContent());
		assertEquals("true", doc.getElementsByTagName("bool").item(0).getTextContent());
		assertEquals("3", doc.getElementsByTagName("integer").item(0).getTextContent());
		// The source button brings the editor back into view.
		click(viewer, R.id.cviewer_source);
		assertTrue(mainactivity.teditor.isShown());
	}

	@Test
	public void htmlViewerReturnsToTheEditor() throws Exception {
		write("page.html", "<b>hi</b>");
		click(edit("page.html"), R.id.te_viewer);
		Dialog viewer = dialog();
		assertTrue(viewer.findViewById(R.id.html_viewer) != null);
		click(viewer, R.id.html_viewer_edit);
		// Returning to the editor closes the viewer dialog and keeps the raw markup in the editor.
		assertFalse(viewer.isShowing());
		assertEquals("<b>hi</b>", mainactivity.teditor.getText().toString());
	}

	@Test
	public void descriptionCheckRefusesCharactersOutsideItsList() throws Exception {
		// A theme info document whose Description is filled in by format; the checker should
		// accept '+', '-' and '_' and report ';'.
		String info = "<OppoSmartPhoneThemeInfo><Author>me</Author><Summary>t</Summary><Description>%s</Description></OppoSmartPhoneThemeInfo>";
		write("t/themeInfo.xml", String.format(info, "a+b-c_d"));
		String themePath = new File(storage, "t").getAbsolutePath();
		assertFalse(new checkers().checkDiagnostics(themePath, themePath).contains("invalid characters in Description"));
		write("t/themeInfo.xml", String.format(info, "a;b"));
		assertTrue(new checkers().checkDiagnostics(themePath, themePath).contains("invalid characters in Description"));
	}
}
