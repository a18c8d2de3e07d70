/*
 * Calls misc directly on files written to the emulated storage to check the helpers the jobs use:
 * size, count and date text, recursive delete, the package list, the color filter and the icon
 * cleaner.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;
import java.util.Arrays;

/**
 * The rules of misc that the jobs rest on.
 */
public class MiscTest extends AppTest {
	misc m = new misc();

	@Test
	public void sizesCountsAndDatesReadAsText() {
		assertEquals("512 B", m.sizeConverter(512));
		// 1536 / 1024 gives 1.5, shown with one decimal.
		assertEquals("1.5 KB", m.sizeConverter(1536));
		assertEquals("2.0 MB", m.sizeConverter(2L * 1024 * 1024));
		// A folder that does not exist reads as zero items.
		assertEquals("0 items", m.itemsCountReader(new File(storage, "missing")));
		// Time 0 falls in 1969 or 1970 depending on the time zone, so either year is accepted.
		assertTrue(m.dateConverter(0).matches("\\w{3} \\d{2}, 19(69|70) \\d{2}:\\d{2} [AP]M"));
	}

	@Test
	public void deleteFoldersRemovesEverythingAndCountsAMissingFolder() throws Exception {
		write("tree/a/b/c.txt", "c");
		assertTrue(m.delete_folders(new File(storage, "tree").getAbsolutePath()));
		assertFalse(new File(storage, "tree").exists());
		// Deleting a folder that is already gone still returns true.
		assertTrue(m.delete_folders(new File(storage, "tree").getAbsolutePath()));
	}

	@Test
	public void packageListFallsBackToTheDefault() throws Exception {
		File list = new File(mainactivity.packageList);
		// With no .packages file the default list is used.
		assertTrue(m.getPackageListFromFile(activity, list).containsAll(Arrays.asList("lockscreen", "widget", "com.android.systemui")));
		write("iMOD/.packages", "  icons\n\nwallpaper \n");
		// Lines are trimmed and blank lines dropped, so "  icons", "" and "wallpaper " give two
		// names.
		assertEquals(Arrays.asList("icons", "wallpaper"), m.getPackageListFromFile(activity, list));
		write("iMOD/.packages", "");
		// An empty file gives an empty list, not the default.
		assertTrue(m.getPackageListFromFile(activity, list).isEmpty());
	}

	@Test
	public void colorsKeepEveryEntryButTheTemplates() throws Exception {
		File colors = write("c/colors.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
				+ "    <color name=\"status_bar_icon_color\">#FF000000</color>\n    <color name=\"qs_panel_background\">#FF111111</color>\n"
				+ "    <string name=\"low_battery\">%d%% &amp; low</string>\n</resources>");
		String kept = m.getsystemui_xml_colors(colors.getAbsolutePath(), "systemuistatus");
		// For systemuistatus, status_bar_icon_color is dropped and every other entry is returned
		// as written, with its escapes and the indentation between entries.
		assertEquals("<color name=\"qs_panel_background\">#FF111111</color>\n    <string name=\"low_battery\">%d%% &amp; low</string>", kept);
		// A missing file gives an empty string.
		assertEquals("", m.getsystemui_xml_colors(new File(storage, "none.xml").getAbsolutePath(), "mms_send"));
	}

	@Test
	public void iconsCleanerDeletesTheNamesFromEveryFolder() throws Exception {
		write("res/drawable-xxhdpi/a.png", "a");
		write("res/drawable-hdpi/a.png", "a");
		write("res/drawable-hdpi/b.png", "b");
		// a.png is deleted from every drawable folder under res; other names stay.
		m.systemui_icons_cleaner("a.png", "none", new File(storage, "res"));
		assertFalse(new File(storage, "res/drawable-xxhdpi/a.png").exists());
		assertFalse(new File(storage, "res/drawable-hdpi/a.png").exists());
		assertTrue(new File(storage, "res/drawable-hdpi/b.png").exists());
	}
}
