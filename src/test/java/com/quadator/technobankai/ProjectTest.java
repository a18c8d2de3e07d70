/*
 * Builds a small theme archive, Blue.theme, in storage before each test, with three zipped module
 * folders nested inside it, plus a tone and a picture for the pickers. start then taps that
 * archive in the file list and runs the service. Later checks expect that run to leave project and
 * data folders for Blue.theme under mainactivity's theme and data folders, and subclasses reach
 * them through the two fields. chooseProject and text are the steps the tool and editor tests
 * share.
 */
package com.quadator.technobankai;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;

import java.io.File;

/**
 * A small theme project, Blue.theme, decompressed from the file list at the start, with the
 * steps the theme tools and editors share.
 */
public abstract class ProjectTest extends AppTest {
	/**
	 * Starting themeInfo.xml; the theme info test expects EditorVersion 6, IsGlobalTheme 0 and
	 * LanguageType 1 to become 804, 5 and 5 after saving.
	 */
	static final String INFO = "<OppoSmartPhoneThemeInfo>\n<Author>me</Author>\n<Summary>Blue</Summary>\n<Description>A test theme.</Description>\n"
			+ "<VersionName>1</VersionName>\n<EditorVersion>6</EditorVersion>\n<IsGlobalTheme>0</IsGlobalTheme>\n<LanguageType>1</LanguageType>\n"
			+ "<UUID>1234</UUID>\n<PackageName>abc-1</PackageName>\n</OppoSmartPhoneThemeInfo>";
	/**
	 * Set in start, after decompression: project under mainactivity.theme_folder and data under
	 * mainactivity.data_folder, both named Blue.theme.
	 */
	protected File project, data;

	/** Zips folder's content (no root folder) into target. */
	void zip(String folder, String target) throws Exception {
		ZipParameters params = new ZipParameters();
		// With the root folder left out, src/lock/advance/manifest.xml is stored as
		// advance/manifest.xml rather than lock/advance/manifest.xml.
		params.setIncludeRootFolder(false);
		new ZipFile(new File(storage, target)).addFolder(new File(storage, folder), params);
	}

	@Override
	protected void prepare() throws Exception {
		// Inner module zips are built before src/theme is zipped, so Blue.theme holds
		// lockscreen/lockstyle, com.android.systemui and wallpaper along with themeInfo.xml and
		// the thumbnail.
		write("src/lock/advance/manifest.xml", "<Lockscreen version=\"1\">\n</Lockscreen>");
		write("src/ui/assets/colors.xml", "<resources/>");
		write("src/wp/res/drawable-xxhdpi/oppo_default_wallpaper.png", "w");
		write("src/theme/themeInfo.xml", INFO);
		write("src/theme/picture/res/drawable-xxhdpi/thumbnail.png", "t");
		// The lockstyle archive is written inside this folder, so the folder is made before
		// zipping into it.
		new File(storage, "src/theme/lockscreen").mkdirs();
		zip("src/lock", "src/theme/lockscreen/lockstyle");
		zip("src/ui", "src/theme/com.android.systemui");
		zip("src/wp", "src/theme/wallpaper");
		zip("src/theme", "Blue.theme");
		// Written after Blue.theme is zipped and outside src, so these two files are only pick
		// targets and are never part of the theme.
		write("Music/tone.mp3", "m");
		write("Pictures/art.png", "p");
	}

	@Override
	public void start() throws Exception {
		super.start();
		tap(position("Blue.theme"));
		runService();
		project = new File(mainactivity.theme_folder, "Blue.theme");
		data = new File(mainactivity.data_folder, "Blue.theme");
		activity.filemanager(storage.getAbsolutePath());
	}

	void chooseProject(String entry) {
		activity.menu(entry);
		click(dialog(), R.id.my_project_list_row_holder);
	}

	/**
	 * Gives an empty string instead of throwing, so a waitFor condition can poll a file that may
	 * not exist yet.
	 */
	static String text(File f) {
		try {
			return read(f);
		} catch (Exception e) {
			return "";
		}
	}
}
