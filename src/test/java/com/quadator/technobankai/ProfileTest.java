/*
 * Covers the profile card, ranks and levels, borders, settings and the app's own dialogs.
 * prepare() writes a real 8×8 PNG that the picker tests use as both picture and border. Most tests
 * act through the card, its editor dialog or menu(), then read the shared static fields of
 * mainactivity. A second buildActivity() shows that saved profile, coin and settings data is read
 * back on the next start.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * The profile card, ranks and levels, borders, settings and the app's own dialogs.
 */
public class ProfileTest extends AppTest {
	@Override
	protected void prepare() throws Exception {
		// A real PNG, so that image decoding of the chosen picture and border can succeed.
		File png = new File(storage, "Pictures/frame.png");
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void profileIsSavedAndReadOnTheNextStart() {
		// With no saved profile the card shows the default name.
		assertEquals("User 777", mainactivity.prof_name.getText().toString());
		activity.findViewById(R.id.prof_card).performClick();
		Dialog editor = dialog();
		type(editor, R.id.pe_name, "Ann");
		// A blank quote is replaced by the default signature.
		type(editor, R.id.pe_quote, " ");
		type(editor, R.id.pe_group, "Blue team");
		click(editor, R.id.pe_save);
		assertEquals("Ann", mainactivity.prof_name.getText().toString());
		assertEquals("I am a themer", mainactivity.prof_signature.getText().toString());
		// author_name is cleared first, so only the profile read by the new activity can set it
		// again.
		mainactivity.author_name = "";
		Robolectric.buildActivity(mainactivity.class).setup();
		assertEquals("Ann", mainactivity.author_name);
		assertEquals("Blue team", mainactivity.author_group);
	}

	@Test
	public void pictureAndBorderAreChosenAndShown() throws Exception {
		activity.findViewById(R.id.prof_card).performClick();
		Dialog editor = dialog();
		click(editor, R.id.pe_picture);
		// The picker walks Pictures and then frame.png, and the chosen image is copied to
		// prof_image_path.
		pick("Pictures/frame.png");
		assertTrue(new File(mainactivity.prof_image_path).exists());
		click(editor, R.id.pe_add_border);
		pick("Pictures/frame.png");
		assertEquals("Border added", toast());
		click(editor, R.id.changeborder);
		GridView grid = (GridView) dialog().findViewById(R.id.myborder_list_holder);
		// The row view is passed so the grid's click handler gets a real view for item 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		idle();
		assertEquals("frame.png", mainactivity.changeborder.getText().toString());
		// Coins are set to elitecoins before saving; the save then writes the custom border and
		// shows it in the mask.
		mainactivity.mycoins = mainactivity.elitecoins;
		click(editor, R.id.pe_save);
		assertTrue(new File(mainactivity.custom_border).exists());
		assertTrue(mainactivity.prof_mask.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
	}

	@Test
	public void coinsPromoteDemoteAndLevelUp() {
		ProgressManager progress = new ProgressManager();
		// Mode 0 adds the amounts in the order coins, gems, stars; reaching elitecoins promotes to
		// Elite on the next rankReader().
		progress.coins_gems_da(activity, 0, new int[]{mainactivity.elitecoins, 0, 0});
		progress.rankReader(activity);
		assertEquals(activity.getString(R.string.promoted), text(dialog(), R.id.rankup_title));
		assertEquals("Elite", mainactivity.prof_rank.getText().toString());
		// Mode 1 takes the same coins away again, and the next rankReader() shows the demotion.
		progress.coins_gems_da(activity, 1, new int[]{mainactivity.elitecoins, 0, 0});
		progress.rankReader(activity);
		assertEquals(activity.getString(R.string.demoted), text(dialog(), R.id.rankup_title));
		int level = mainactivity.mylvl;
		// Adds exactly the stars still missing up to stars_limit, which raises the level by one.
		progress.coins_gems_da(activity, 0, new int[]{0, 0, mainactivity.stars_limit - mainactivity.mystars});
		assertEquals(level + 1, mainactivity.mylvl);
		assertEquals("You reached level " + (level + 1), text(dialog(), R.id.rankup_title));
	}

	@Test
	public void aCoinLogWithoutALevelIsKeptAtTheNextStart() throws Exception {
		// A saved log with coins, gems and stars but no level entry.
		String saved = "<coins>500</coins>\n<gems>7</gems>\n<stars>3</stars>";
		File log = new File(mainactivity.coins_log);
		new encryption().encProfileDetails(activity, write("coins.txt", saved), log);
		Robolectric.buildActivity(mainactivity.class).setup();
		// After a restart the log decrypts to the same text, so startup leaves it unchanged.
		assertEquals(saved, new encryption().decProfileDetails(activity, log));
	}

	@Test
	public void vipBadgeStaysHiddenWithoutAValidFile() throws Exception {
		assertEquals(View.GONE, mainactivity.vip.getVisibility());
		write("iMOD/.user/.vip", "not a vip file");
		// A file that is not a valid vip file makes insec() return false, and the badge stays
		// gone.
		assertFalse(new myDialogs().insec(activity));
		assertEquals(View.GONE, mainactivity.vip.getVisibility());
	}

	void toggle(String setting) {
		activity.menu("Settings");
		choose(setting);
	}

	@Test
	public void settingsChangeWhatTheCodeDoes() throws Exception {
		write("b.txt", "b");
		// b.txt is written now and a.txt is dated at time 0, so the two orders differ once sorting
		// by name is turned off.
		write("a.txt", "a").setLastModified(0);
		activity.filemanager(storage.getAbsolutePath());
		assertTrue(position("a.txt") < position("b.txt"));
		toggle("Sort by name");
		// The toggle turns sort_alpa off; b.txt, the newer file, is then listed before a.txt.
		assertFalse(mainactivity.prefs.getBoolean("sort_alpa", true));
		activity.filemanager(storage.getAbsolutePath());
		assertTrue(position("b.txt") < position("a.txt"));
		toggle("Hide the replace icon outside the app folder");
		activity.filemanager(storage.getAbsolutePath());
		View row = activity.fm_list.getAdapter().getView(position("b.txt"), null, activity.fm_list);
		// The storage root lies outside the app folder, so the row's replace icon is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.fm_replace_holder).getVisibility());
		toggle("Hide the battery warning");
		assertTrue(mainactivity.hideBattWarning);
		toggle("Hide the lock warning");
		toggle("Copy a built theme to the Theme Store");
		toggle("Delete Theme Store caches after a build");
		assertTrue(mainactivity.prefs.getBoolean("hide_lock_warning", false) && mainactivity.auto_copy_theme && mainactivity.auto_delete_themestore);
		toggle("Sounds");
		// The Sounds toggle sets in_app to false.
		assertFalse(mainactivity.in_app);
	}

	@Test
	public void aboutTutorialsAndTerms() {
		activity.menu("About");
		String about = text(dialog(), R.id.about_text);
		assertTrue(about.contains("Themer FM v1.0"));
		// The about text holds the developer string directly followed by the current year.
		assertTrue(about.contains(activity.getString(R.string.developer) + Calendar.getInstance().get(Calendar.YEAR)));
		activity.menu("Tutorials");
		assertEquals("Tutorials", text(dialog(), R.id.actionbar_dialog_title));
		activity.menu("Terms");
		assertEquals("Terms and conditions", text(dialog(), R.id.actionbar_dialog_title));
	}

	@Test
	public void generatorChecksItsLimitsThenSetsTheCard() throws Exception {
		activity.menu("Generator");
		Dialog generator = dialog();
		// Empty fields, coins over the limit and a level outside 0 to 100 are each refused with
		// their own toast.
		click(generator, R.id.gc_save);
		assertEquals("Empty fields!", toast());
		type(generator, R.id.gc_coins, "1234567");
		click(generator, R.id.gc_save);
		assertEquals("Too much for coins!", toast());
		type(generator, R.id.gc_coins, "");
		type(generator, R.id.gc_level, "101");
		click(generator, R.id.gc_save);
		assertEquals("Level 0-100 only!", toast());
		type(generator, R.id.gc_level, "");
		// Gems alone are enough: the save succeeds and the card shows 42.
		type(generator, R.id.gc_gems, "42");
		click(generator, R.id.gc_save);
		assertEquals("Success", toast());
		assertEquals("42", mainactivity.prof_gems.getText().toString());
		// A folder at coins_templog makes the next generation fail.
		new File(mainactivity.coins_templog).mkdirs();
		click(generator, R.id.gc_save);
		assertEquals("Cannot generate!", toast());
	}

	@Test
	public void aBorderThatFailsToShowIsKept() throws Exception {
		File border = write("iMOD/.user/.borders/.border.png", "broken");
		// Mode 1 on a file that is not an image returns false and leaves the border file in place.
		assertFalse(new encryption().encdecBorder(activity, 1, new ImageView(activity), null, border.getAbsolutePath()));
		assertTrue(border.exists());
	}
}
