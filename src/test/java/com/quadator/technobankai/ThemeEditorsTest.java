/*
 * Drives the SystemUI, messaging and theme info editors of Blue.theme through their dialogs, then
 * checks what saving wrote under data or project. A test fills color fields by their index in the
 * editor, gives image rows the test picture through a click and a pick, and saves. It then reads
 * the toast and the expected files. Each expected file name ties one row of a row holder in
 * mainactivity to one drawable, so reordering rows or renaming drawables changes which assertions
 * pass. The SystemUI editor differs from the others: a warning dialog opens over it and must be
 * confirmed first.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/**
 * The SystemUI, messaging and theme info editors of a project.
 */
public class ThemeEditorsTest extends ProjectTest {
	/** Picks the test picture into the image of a row, found by its id. */
	void image(View row, int id) {
		row.findViewById(id).performClick();
		idle();
		pick("Pictures/art.png");
	}

	/** Opens the SystemUI editor and confirms the battery warning shown over it. */
	Dialog systemui() {
		chooseProject("SystemUI");
		// The warning is the last dialog shown and the editor the one before it. With the editor
		// and the warning shown, for example, size 2 gives the warning at index 1 and the editor
		// at index 0.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		click(shown.get(shown.size() - 1), R.id.warningOk);
		return shown.get(shown.size() - 2);
	}

	EditText color(Dialog editor, int index) {
		// Color rows sit in the second child of editor_holder. The test below maps index 0 to
		// status_bar_icon_color and index 2 to qs_panel_background.
		LinearLayout colors = (LinearLayout) ((LinearLayout) editor.findViewById(R.id.editor_holder)).getChildAt(1);
		return (EditText) colors.getChildAt(index).findViewById(R.id.color_value);
	}

	@Test
	public void systemuiSavesColorsTilesAndEveryPickedSignalLevel() throws Exception {
		File colors = new File(data, "com.android.systemui/assets/colors.xml");
		// An existing string resource is placed in colors.xml before the editor opens, so the
		// later check can prove that saving keeps it verbatim while adding colors.
		java.nio.file.Files.write(colors.toPath(), "<resources><string name=\"low_battery_warnning_head\">%d%%</string></resources>".getBytes());
		Dialog editor = systemui();
		color(editor, 0).setText("#FF112233");
		color(editor, 2).setText("#FF445566");
		// Both tile rows get the picture and row 1 then gets tiles_np. The assertions expect row 0
		// to give online_status_bar_netdata_off.png, and row 1 to give
		// online_status_bar_wlan_on.png but no wlan_off file.
		image(mainactivity.qs_lh.getChildAt(0), R.id.tiles);
		image(mainactivity.qs_lh.getChildAt(1), R.id.tiles);
		mainactivity.qs_lh.getChildAt(1).findViewById(R.id.tiles_np).performClick();
		// Signal rows 0 and 1 are expected to become oppo_stat_sys_signal_0.png and
		// oppo_stat_sys_signal_1_black.png.
		image(mainactivity.sig_lh.getChildAt(0), R.id.signal);
		image(mainactivity.sig_lh.getChildAt(1), R.id.signal);
		click(editor, R.id.editor_save);
		assertEquals("SystemUI saved", toast());
		File drawables = new File(data, "com.android.systemui/res/drawable-xxhdpi");
		assertTrue(new File(drawables, "online_status_bar_netdata_off.png").exists());
		assertTrue(new File(drawables, "online_status_bar_wlan_on.png").exists());
		assertFalse(new File(drawables, "online_status_bar_wlan_off.png").exists());
		assertTrue(new File(drawables, "oppo_stat_sys_signal_0.png").exists());
		assertTrue(new File(drawables, "oppo_stat_sys_signal_1_black.png").exists());
		String xml = read(colors);
		assertTrue(xml.contains("<color name=\"status_bar_icon_color\">#FF112233</color>"));
		assertTrue(xml.contains("<color name=\"qs_panel_background\">#FF445566</color>"));
		assertTrue(xml.contains("<string name=\"low_battery_warnning_head\">%d%%</string>"));
		// The panel color from index 2 is also expected in the framework-res colors.xml of the
		// systemui module.
		assertTrue(read(new File(data, "com.android.systemui/oppo-framework-res/assets/colors.xml")).contains("#FF445566"));
	}

	@Test
	public void batteryIsSavedThenDeleted() throws Exception {
		Dialog editor = systemui();
		// The battery row is the parent of batt_shell; its image and delete buttons are found
		// within that row.
		View battery = ((View) mainactivity.batt_shell.getParent());
		image(battery, R.id.row_image);
		click(editor, R.id.editor_save);
		File png = new File(data, "com.android.systemui/res/drawable-xxhdpi/battery.png");
		assertTrue(png.exists());
		// Deleting after a save must remove the battery.png that the save wrote.
		battery.findViewById(R.id.row_delete).performClick();
		assertEquals("Deleted", toast());
		assertFalse(png.exists());
	}

	@Test
	public void messagingSavesBubblesSwitchesAndBanner() throws Exception {
		chooseProject("Messaging and switches");
		// The messaging editor opens with no warning, so it is the current dialog.
		Dialog editor = dialog();
		color(editor, 0).setText("#FF00AA00");
		image(mainactivity.mms_lh.getChildAt(0), R.id.mms);
		image(mainactivity.mms_lh.getChildAt(1), R.id.mms);
		// The switch row also uses the R.id.mms image id, and its picture is expected as the
		// switch-on drawable under the systemui framework-res folder.
		image(mainactivity.switch_lh.getChildAt(0), R.id.mms);
		image((View) mainactivity.sbanner.getParent(), R.id.row_image);
		click(editor, R.id.editor_save);
		assertEquals("Messaging saved", toast());
		assertTrue(read(new File(data, "com.android.mms/assets/colors.xml")).contains("#FF00AA00"));
		assertTrue(new File(data, "com.android.mms/res/drawable-xxhdpi/mms_send_out_normal.9.png").exists());
		assertTrue(new File(data, "com.android.mms/res/drawable-xxhdpi/mms_receive_group_pressed.9.png").exists());
		assertTrue(new File(data, "com.android.systemui/oppo-framework-res/res/drawable-xxhdpi/oppo_switch_on.png").exists());
		// The banner picture lands in com.android.settings as an exact copy of art.png, whose
		// content is "p".
		assertEquals("p", read(new File(data, "com.android.settings/res/drawable-xxhdpi/ic_oppo_airplane_settings.png")));
	}

	@Test
	public void themeInfoWritesThePhoneGlobalAndLanguage() throws Exception {
		chooseProject("Theme info");
		Dialog info = dialog();
		click(info, R.id.ti_phone);
		// Choosing this phone entry is expected to set all three fields of themeInfo.xml, which is
		// read from project rather than data.
		choose("Editor 804 (global)");
		click(info, R.id.ti_save);
		String xml = read(new File(project, "themeInfo.xml"));
		assertTrue(xml.contains("<EditorVersion>804</EditorVersion>"));
		assertTrue(xml.contains("<IsGlobalTheme>5</IsGlobalTheme>"));
		assertTrue(xml.contains("<LanguageType>5</LanguageType>"));
	}
}
