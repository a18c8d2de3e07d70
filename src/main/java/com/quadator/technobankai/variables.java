/*
 * Fills the static fields of mainactivity in one pass: sound players, animations, the font, the
 * inflater, new empty lists, preference flags with their defaults, and a tree of storage paths
 * built from the external storage root. The order matters, because prefs must be loaded before the
 * flags, and main_folder and data_storage must exist before the paths built on them. It must run
 * before any code reads these fields; the update_online constructor, for example, copies mp,
 * in_app and rotate.
 */
package com.quadator.technobankai;

import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.animation.AnimationUtils;

import java.io.File;
import java.util.ArrayList;

public class variables
{
	/**
	 * This method is used to declare variables used.
	 * @param cont the main activity
	 */
	public void declareVariables(mainactivity cont) {
		//Sounds
		mainactivity.mp = MediaPlayer.create(cont, R.raw.notif);
		mainactivity.mpe = MediaPlayer.create(cont, R.raw.error);
		mainactivity.mche = MediaPlayer.create(cont, R.raw.check);
		mainactivity.rp = MediaPlayer.create(cont, R.raw.rank_up);
		mainactivity.rd = MediaPlayer.create(cont, R.raw.rank_down);
		
		//Animations
		mainactivity.rotate = AnimationUtils.loadAnimation(cont, R.anim.rotate);
		mainactivity.fade_in = AnimationUtils.loadAnimation(cont, R.anim.fade_in);
		mainactivity.fade_out = AnimationUtils.loadAnimation(cont, R.anim.fade_out);
		mainactivity.zoom_in = AnimationUtils.loadAnimation(cont, R.anim.zoom_in);
		mainactivity.zoom_out = AnimationUtils.loadAnimation(cont, R.anim.zoom_out);
		
		//Typeface
		mainactivity.font_regular = Typeface.createFromAsset(cont.getAssets(), "fonts/helvetica_regular.ttf");
		
		//LayoutInflater
		mainactivity.inflater = (LayoutInflater)cont.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mainactivity.slash = File.separator;
		mainactivity.allowedReadWriteFiles = false;

		//Array
		mainactivity.FMarrays = new ArrayList<>();
		mainactivity.FFMarrays = new ArrayList<>();
		mainactivity.searchlistresult = new ArrayList<>();
		mainactivity.checkList = new ArrayList<>();
		mainactivity.checkViews = new ArrayList<>();
		mainactivity.checkPos = new ArrayList<>();
		mainactivity.filesToBeEncrypted = new ArrayList<>();

		//Shared Prefs
		mainactivity.my_settings = "Settings";
		// Every later flag comes from this "Settings" file, and a missing key gives the default
		// written next to it, so in_app is true on first run.
		mainactivity.prefs = cont.getSharedPreferences(mainactivity.my_settings, cont.MODE_PRIVATE);
		mainactivity.in_app = mainactivity.prefs.getBoolean("in_app", true);
		mainactivity.show_replace_icon = mainactivity.prefs.getBoolean("show_replace_icon", false);
		mainactivity.show_floating_btn = mainactivity.prefs.getBoolean("show_floating_btn", true);
		mainactivity.auto_delete_themestore = mainactivity.prefs.getBoolean("auto_delete_themestore", false);
		mainactivity.auto_copy_theme = mainactivity.prefs.getBoolean("auto_copy_theme", false);
		mainactivity.set_main_folder = mainactivity.prefs.getBoolean("set_main_folder", false);
		mainactivity.auto_delete_icons = mainactivity.prefs.getBoolean("auto_delete_icons", true);
		mainactivity.auto_backup_login = mainactivity.prefs.getBoolean("auto_backup_login", false);
		mainactivity.first_time_coins = mainactivity.prefs.getBoolean("first_time_coins", false);
		mainactivity.read_update = mainactivity.prefs.getString("read_update", "0.0.0");
		// The key is read as "sort_alpa", so any code that saves it must use the same spelling.
		mainactivity.sort_alpha = mainactivity.prefs.getBoolean("sort_alpa", true);
		mainactivity.hideBattWarning = mainactivity.prefs.getBoolean("hide_batt_warning", false);
		mainactivity.hideLockWarning = mainactivity.prefs.getBoolean("hide_lock_warning", false);

		// Built from its own preference key; main_folder below is built from root and does not use
		// it.
		mainactivity.defaultMainFolder = mainactivity.prefs.getString("setmainfolder", "/ColorOS/ThemeStore");
		mainactivity.default_name = "User 777";
		mainactivity.default_sig = "I am a themer";
		mainactivity.encExt = ".zx";
		mainactivity.mykye = "";
		mainactivity.skye = "PWJsPT1hxz09aXM9PW";
		mainactivity.generalKye = new StringBuffer().append("esiuol").append(mainactivity.skye).toString();
		
		//Package check
		mainactivity.app_pm = cont.getPackageManager();
		
		//Editor
		mainactivity.editor = mainactivity.prefs.edit();

		//Directory
		mainactivity.root = Environment.getExternalStorageDirectory().getAbsolutePath();
		mainactivity.internalStorage = mainactivity.root;
		mainactivity.colorosFolder = mainactivity.internalStorage + "/ColorOS";
		mainactivity.themeStoreFolder = mainactivity.internalStorage + "/ThemeStore";
		mainactivity.themeStoreCacheFolder = mainactivity.internalStorage + "/Android/data/com.nearme.themespace";
		mainactivity.heytapCacheFolder = mainactivity.internalStorage + "/Android/data/com.heytap.themestore";
		mainactivity.rg_path = mainactivity.root;
		// For example, root "/storage/emulated/0" gives "/storage/emulated/0/iMOD", where
		// update_online writes patches and the APK.
		mainactivity.main_folder = mainactivity.root + "/iMOD";
		mainactivity.theme_folder = mainactivity.main_folder + "/.themes";
		mainactivity.data_folder = mainactivity.main_folder + "/.data";
		mainactivity.mythemes_folder = mainactivity.main_folder + "/mythemes";
		mainactivity.apk_folder = mainactivity.main_folder + "/.apk";
		
		//Diagnostics folder
		String diagfolderf = mainactivity.internalStorage + "/Android/data/" + cont.getPackageName() + "/files";
		mainactivity.diagfolder = new File(diagfolderf + "/.diagnostics");
		mainactivity.diagfolderm = new File(diagfolderf + "/.diagnostics/.theme");
		mainactivity.diagfolderd = new File(diagfolderf + "/.diagnostics/.data");
		mainactivity.dResultsFile = new File(mainactivity.main_folder + "/.diagnostics.log");
		
		//User Details(info)
		mainactivity.userdetailsfolder = ".user";
		// Gives main_folder/.user, the parent of the vip, border and profile paths below.
		mainactivity.data_storage = mainactivity.main_folder + mainactivity.slash + mainactivity.userdetailsfolder;
		mainactivity.trashbin = new StringBuffer().append(mainactivity.data_storage).append("/.vip").toString();
		mainactivity.inSec = new File(mainactivity.trashbin);
		//Custom borders folder
		mainactivity.custom_border_mpath = mainactivity.data_storage + "/.borders";
		mainactivity.custom_border = mainactivity.custom_border_mpath + "/.border.png";
		//Profile details
		mainactivity.profile_log = mainactivity.data_storage + "/.profile";
		mainactivity.profile_templog = mainactivity.data_storage + "/.profile.temp";
		mainactivity.coins_log = mainactivity.data_storage + "/.sessionid";
		mainactivity.coins_templog = mainactivity.data_storage + "/.sessionid.temp";
		mainactivity.prof_image_path = mainactivity.data_storage + "/.profile.png";
		
		//Patches directory
		mainactivity.patchesThumbName = ".pthumbs";
		// update_online creates this folder before unpacking patches.
		mainactivity.patchesThumb = mainactivity.main_folder + mainactivity.slash + mainactivity.patchesThumbName;
		mainactivity.patchesPath = mainactivity.main_folder + "/.patches";
		// Temporary archive; update_online deletes it after every patch attempt.
		mainactivity.patchesPathZip = mainactivity.main_folder + "/.patches.zip";
		mainactivity.patchesZip = mainactivity.main_folder + "/ImportPatches.zip";
		mainactivity.packageList = mainactivity.main_folder + "/.packages";
		
		//Backup directory
		mainactivity.backup_dest_name = ".backup";
		mainactivity.backup_dest = mainactivity.main_folder + mainactivity.slash + mainactivity.backup_dest_name;
		
		mainactivity.backup_name = "Main Backup";
		mainactivity.backup_login_name = "Login Backup";
		
		//Update Online
		mainactivity.update_online_path = mainactivity.main_folder + "/base.apk";
		// The base addresses come from the preferences, so a run can point them at another server.
		mainactivity.colorosCommunity = mainactivity.prefs.getString("update_server", "https://downloads.example");
		// The page that both update_patches and update_apk fetch is the server base plus
		// "/download".
		mainactivity.update_online_webpath = mainactivity.colorosCommunity + "/download";

		//Web App
		mainactivity.azlyricsweb = mainactivity.prefs.getString("lyrics_a", "https://search.azlyrics.com");
		mainactivity.megalobizweb = mainactivity.prefs.getString("lyrics_b", "https://www.megalobiz.com");
		mainactivity.rentadviserweb = mainactivity.prefs.getString("lyrics_c", "https://www.rentanadviser.com");
	}
}
