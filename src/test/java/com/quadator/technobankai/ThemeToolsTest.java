/*
 * Runs the menu tools on Blue.theme: building, diagnostics, list background, default album art,
 * the lock-screen lost phone form and a round trip of lockstyle resources. Each test works through
 * dialogs found by view ids and checks mainactivity's flags and folders. It calls runService to
 * run the queued service before checking what it wrote. Building always passes through the
 * Detected Errors notice. Rebuilding an existing theme adds a replace dialog.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import org.junit.Test;

import java.io.File;
import java.time.Duration;

/**
 * The theme tools of the menu on a small project: a .theme decompressed from the file list.
 */
public class ThemeToolsTest extends ProjectTest {
	@Test
	public void decompressedThemeIsAProject() {
		// Decompression splits the theme: themeInfo.xml stays in project, while module zips are
		// expanded into data, such as colors.xml from com.android.systemui and the wallpaper
		// drawable.
		assertTrue(new File(project, "themeInfo.xml").exists());
		assertTrue(new File(data, "com.android.systemui/assets/colors.xml").exists());
		assertTrue(new File(data, "wallpaper/res/drawable-xxhdpi/oppo_default_wallpaper.png").exists());
	}

	@Test
	public void buildRewardsThenReplacesAnExistingTheme() throws Exception {
		// Counts taken before building, so the reward can be measured as a difference.
		int coins = mainactivity.mycoins, stars = mainactivity.mystars;
		chooseProject("Build theme");
		click(dialog(), R.id.build_mytheme);
		Dialog notice = dialog();
		assertEquals("Detected Errors", ((TextView) notice.findViewById(R.id.rnTitle)).getText().toString());
		click(notice, R.id.ignoreRebuildNotice);
		// The flag is set by the notice and cleared by the service run, after which
		// mainactivity.service is null.
		assertTrue(mainactivity.compress_theme_service);
		runService();
		File built = new File(mainactivity.mythemes_folder, "Blue.theme");
		assertTrue(new ZipFile(built).isValidZipFile());
		assertNull(mainactivity.service);
		assertFalse(mainactivity.compress_theme_service);
		// One build adds buildthemecoins exactly once to the coins counted before it.
		assertEquals(coins + mainactivity.buildthemecoins, mainactivity.mycoins);
		// Either one more star than before or a count of exactly 1 is accepted.
		assertTrue(mainactivity.mystars == stars + 1 || mainactivity.mystars == 1);
		// A stale entry is added to the built archive; the second build with Replace must write a
		// fresh archive without it, not add into the old one.
		new ZipFile(built).addFile(write("stale.txt", "old"), new ZipParameters());
		chooseProject("Build theme");
		click(dialog(), R.id.build_mytheme);
		click(dialog(), R.id.ignoreRebuildNotice);
		// Blue.theme already exists in mythemes_folder now, so this build shows the replace
		// dialog.
		click(dialog(), R.id.lwnReplace);
		runService();
		assertNull(new ZipFile(built).getFileHeader("stale.txt"));
		assertTrue(new ZipFile(built).getFileHeader("themeInfo.xml") != null);
	}

	@Test
	public void diagnosticsScansTheChosenFolder() throws Exception {
		activity.menu("Diagnostics");
		// The r_select dialog chooses storage as the folder to scan, stored in rg_path.
		click(diagnostics.d, R.id.diagnostics_select_storage);
		click(dialog(), R.id.r_select);
		assertEquals(storage.getAbsolutePath(), mainactivity.rg_path);
		click(diagnostics.d, R.id.diagnostics_start);
		// Advances the main looper by 600 ms, so the start is expected to have set
		// diagnostics_run_service before it is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(mainactivity.diagnostics_run_service);
		runService();
		assertFalse(mainactivity.diagnostics_run_service);
		assertEquals("Status: Not running", diagnostics.status.getText().toString());
		assertTrue(read(mainactivity.dResultsFile).contains("<name>Blue.theme</name>"));
		assertTrue(diagnostics.dr.isShowing());
	}

	@Test
	public void listBackgroundIsCopiedIntoTheModule() throws Exception {
		activity.menu("List background");
		Dialog background = dialog();
		// Removing before any module is chosen must only show this toast.
		click(background, R.id.remove_module_background);
		assertEquals("Please select a module name!", toast());
		click(background, R.id.select_module);
		click(dialog(), R.id.my_project_list_row_holder);
		click(background, R.id.modules_background);
		pick("Pictures/art.png");
		// The picked picture is copied to module_fullpath unchanged, so its content is "p".
		assertEquals("p", read(modules.module_fullpath));
		click(background, R.id.remove_module_background);
		assertFalse(modules.module_fullpath.exists());
	}

	@Test
	public void defaultAlbumArtFillsEveryName() throws Exception {
		chooseProject("Default album");
		// One pick is expected to fill both art_file and art_fileE with the same picture.
		click(dialog(), R.id.da_wallpaper_add);
		pick("Pictures/art.png");
		assertEquals("p", read(checkers.art_file));
		assertEquals("p", read(checkers.art_fileE));
	}

	@Test
	public void lostPhoneIsSavedIntoTheLockstyle() throws Exception {
		chooseProject("Lockscreen and widget");
		click(dialog(), R.id.warningOk);
		click(widget_lockscreen.ld, R.id.le_security);
		Dialog security = dialog();
		// Validation order: empty fields are reported first, then a non-number such as "two" in
		// the call trigger.
		click(security, R.id.le_security_save);
		assertEquals("All fields are important!", toast());
		type(security, R.id.le_security_owner, "Ann");
		type(security, R.id.le_security_message, "Please call");
		type(security, R.id.le_security_contact, "123");
		type(security, R.id.le_security_trigger_call, "two");
		type(security, R.id.le_security_trigger_sms, "3");
		click(security, R.id.le_security_save);
		assertEquals("Calls, sms and width must be whole numbers!", toast());
		type(security, R.id.le_security_trigger_call, "2");
		type(security, R.id.le_security_trigger_sms, "3");
		// The picked tone's file name, not its path, is shown in tmusic.
		click(security, R.id.le_subtitle_holder_music);
		pick("Music/tone.mp3");
		assertEquals("tone.mp3", widget_lockscreen.tmusic.getText().toString());
		click(security, R.id.le_security_save);
		click(dialog(), R.id.le_prev_main);
		File manifest = new File(widget_lockscreen.temp, "advance/manifest.xml");
		// Saving finishes after the click returns, so the test polls until the tone is copied and
		// the manifest mentions imod. text tolerates the manifest being unreadable meanwhile.
		waitFor(() -> new File(widget_lockscreen.temp, "advance/imod_lost_info.mp3").exists() && text(manifest).contains("imod"));
		// A trigger of n becomes gt(..., n - 1): calls 2 give gt(#call_missed_count, 1) and sms 3
		// give gt(#unread_sms_count, 2).
		assertTrue(text(manifest).contains("gt(#call_missed_count, 1) + gt(#unread_sms_count, 2)"));
		assertTrue(text(manifest).contains("condition=\"gt(#call_missed_count, 1)\""));
	}


	@Test
	public void lockstyleResourcesOpenInTheFileListAndAreBuiltBack() throws Exception {
		chooseProject("Lockscreen and widget");
		click(dialog(), R.id.warningOk);
		click(widget_lockscreen.ld, R.id.le_wallpaper);
		File advance = new File(mainactivity.main_folder, ".lockscreen/Blue.theme/advance");
		// Opening the wallpaper resource points the file list at the advance folder of the
		// lockstyle, which is expanded under main_folder/.lockscreen.
		assertEquals(advance.getAbsolutePath(), mainactivity.g_path);
		// Written relative to storage, so this path matches advance only when main_folder is
		// storage/iMOD.
		write("iMOD/.lockscreen/Blue.theme/advance/wallpaper.png", "new");
		chooseProject("Lockscreen and widget");
		click(dialog(), R.id.warningOk);
		click(widget_lockscreen.ld, R.id.le_wallpaper);
		// Reopening with the expanded folder present shows the lwn dialog; Continue keeps the
		// edited folder, so the new wallpaper.png is still there.
		click(widget_lockscreen.lwn, R.id.lwnContinue);
		assertTrue(new File(advance, "wallpaper.png").exists());
		chooseProject("Build theme");
		click(dialog(), R.id.build_mytheme);
		click(dialog(), R.id.ignoreRebuildNotice);
		runService();
		File lockstyle = new File(project, "lockscreen/lockstyle");
		// The build zips the edited folder back into the project's lockscreen/lockstyle, with the
		// file at advance/wallpaper.png.
		assertTrue(new ZipFile(lockstyle).getFileHeader("advance/wallpaper.png") != null);
	}
}
