/*
 * Runs the app's single screen, a file browser over root whose listing, selection, picker and
 * editor state sit in public static fields that helper classes read and write directly. Because of
 * that, declareVariables must run in onCreate before anything touches prefs, inflater or the
 * folder paths. Taps and long presses on the list lead to openFile and optionsDialog, which hand
 * file work to the services class through startService. ServiceReceiver gets the broadcast when an
 * action ends, stops the busy icon and reacts by the action key, usually by relisting returnpath.
 * The drawer menu opens theme editors, store and patch lists, lyrics, app export, updates and
 * settings, all built on the shared dialog, choices, prompt and chooseFolder helpers, while files
 * chosen in the in-app picker come back through picked, routed by rfilereader_tag.
 */
package com.quadator.technobankai;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.text.Html;
import android.support.v4.provider.DocumentFile;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The app's only activity: the file list with its action bar, the drawer with the profile card
 * and the menu, and the dialogs the other classes call back into. Its static fields are the
 * shared state every other class reads as mainactivity.x; variables.declareVariables fills most.
 */
public class mainactivity extends Activity {

	// Sounds, animations, font, inflater
	public static MediaPlayer mp, mpe, mche, rp, rd;
	public static Animation rotate, fade_in, fade_out, zoom_in, zoom_out;
	public static Typeface font_regular;
	public static android.view.LayoutInflater inflater;
	public static int screenwidth;

	// Lists
	public static ArrayList<File> FMarrays, FFMarrays;
	/**
	 * FMarrays holds the main list's items and FFMarrays the picker's. checkList, checkPos and
	 * checkViews hold the selection; filemanager clears them and rebuilds checkViews with one row
	 * per FMarrays item, so their indexes match.
	 */
	public static ArrayList<String> checkList, searchlistresult, filesToBeEncrypted;
	public static ArrayList<View> checkViews;
	public static ArrayList<Integer> checkPos;
	/**
	 * The selection count shown in actionbar_filescount; every listing resets it to 0.
	 */
	public static int filescount;

	// Preferences
	public static String my_settings;
	/**
	 * The boolean settings below are read from prefs and written back through editor; onCreate
	 * also reads pin_paths from here as newline-joined text.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor editor;
	public static boolean in_app, show_replace_icon, show_floating_btn, auto_delete_themestore, auto_copy_theme,
			set_main_folder, auto_delete_icons, auto_backup_login, first_time_coins, sort_alpha, hideBattWarning,
			hideLockWarning, allowedReadWriteFiles;
	public static String read_update, defaultMainFolder, default_name, default_sig, encExt, mykye, skye, generalKye;
	public static PackageManager app_pm;

	// Folders and files
	public static String slash, root, internalStorage, colorosFolder, themeStoreFolder, themeStoreCacheFolder,
			heytapCacheFolder, rg_path, main_folder, theme_folder, data_folder, mythemes_folder, apk_folder,
			userdetailsfolder, data_storage, trashbin, custom_border_mpath, custom_border, profile_log,
			profile_templog, coins_log, coins_templog, prof_image_path, patchesThumbName, patchesThumb, patchesPath,
			patchesPathZip, patchesZip, packageList, backup_dest_name, backup_dest, backup_name, backup_login_name;
	public static File diagfolder, diagfolderm, diagfolderd, dResultsFile, inSec;

	// Online
	public static String update_online_path, colorosCommunity, update_online_webpath, azlyricsweb, megalobizweb,
			rentadviserweb;
	/**
	 * Set true by the update dialog's Cancel and cleared again before each download starts.
	 */
	public static boolean downloadIsCancelled;
	/**
	 * The update dialog's progress label, reassigned each time checkUpdate opens a dialog; the
	 * download result is written into it on the UI thread.
	 */
	public static TextView update_onlinetext;

	// Economy and profile
	public static int first_coins, buildthemecoins, first_gems, buildtheme_gems, amateurcoins, elitecoins,
			legendarycoins, professionalcoins, grandmastercoins, contributor, veteran, level_limit, stars_limit,
			stars_add_coins_price, stars_add_gems_price, mycoins, mygems, mylvl, mystars;
	public static String author_name, author_signature, author_rank, author_group;
	public static TextView prof_coins, prof_gems, prof_name, prof_rank, prof_signature, prof_group, prof_lvl,
			prof_stars, changeborder;
	public static ImageView prof_mask, prof_picture, fm_badge;
	public static View vip;

	// File manager state
	public static String g_path, search_item = "", tobereplace, textfile_tobe_open,
			externalWithPermissions = "";
	public static View tobereplaceview;
	/**
	 * Selects what picked does with a file. The values 0, 12, 17, 25 and 26 are handled there, and
	 * PICTURE, BORDER and IMAGE are set by pick in this class; with 26 the picker selects a folder
	 * instead of a file.
	 */
	public static int rfilereader_tag;
	public static DocumentFile documentfile;
	/**
	 * Loaded in onCreate from the newline-joined pin_paths preference and rewritten there on every
	 * pin or unpin; it holds an empty array rather than null when nothing is pinned.
	 */
	public static String[] pin_paths = new String[0];

	// Services
	public static Intent service;
	/**
	 * The one loading dialog: each loading_dialog call replaces it, and the update check or the
	 * Building theme broadcast cancels it.
	 */
	public static Dialog loading_dialog;
	/**
	 * compress_theme_service is set by third_dialog's rebuild and cleared by the Building theme
	 * broadcast; diagnostics_run_service is cleared by the Diagnostics broadcast.
	 */
	public static boolean compress_theme_service, diagnostics_run_service;

	// Main screen
	public static TextView actionbar_filescount, select_storage;
	public static ImageView diagnos;
	public static DrawerLayout drawLayout;
	public static EditText teditor;

	// Theme editors
	public static String selected_path_systemui, scolor = "", pcolor = "", qcolor = "", tcolor = "", tncolor = "",
			tbcolor = "", mms_path, mmsS = "", mmsR = "";
	/**
	 * The colour strings are copied from the editor fields when Save is tapped in systemuiEditor
	 * or mmsEditor, right before the save calls; the section layouts below hold those editors'
	 * rows.
	 */
	public static LinearLayout qs_lh, nav_lh, sig_lh, mms_lh, switch_lh;
	public static String[] tiles_arrays, nav_arrays, sig_arrays, mms_titles, switch_titles;
	public static ImageView primary_tagname, batt_shell, sbanner;
	public static TextView tagname_bw, batt_shell_bw;
	/**
	 * Index into systemuiEditor's tag choices; it is reset to 0 each time that editor opens.
	 */
	public static int choosen_tagname_title;

	TextView actionbar_path, fm_empty, fm_paste;
	ImageView pm_icon;
	ListView fm_list;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so its callbacks run only between the
	 * two.
	 */
	BroadcastReceiver receiver = new ServiceReceiver();
	/** Paths cut or copied with the options dialog, waiting for Paste; moveItems tells which. */
	ArrayList<String> clipboard = new ArrayList<>();
	boolean moveItems;
	/**
	 * The open picker; r_dialog() dismisses a showing one before making a new one, and r_list
	 * rebinds its views for each folder.
	 */
	Dialog r_dialog;
	/**
	 * SD_CARD is the request code onActivityResult checks; the other three are rfilereader_tag
	 * values for picked, so they must stay distinct from the tags 0, 12, 17, 25 and 26 it also
	 * handles.
	 */
	static final int SD_CARD = 42, PICTURE = 30, BORDER = 31, IMAGE = 40;
	/** The editor image an IMAGE pick goes to. */
	ImageView pickTarget;

	/** A choice from one of the activity's own pickers or prompts. */
	interface Answer {
		void answered(String text);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Fills the static fields; it must come before prefs is read below, before the profile
		// loaders, and before filemanager(root), which needs inflater, checkList and root.
		new variables().declareVariables(this);
		screenwidth = getResources().getDisplayMetrics().widthPixels;

		drawLayout = (DrawerLayout) findViewById(R.id.drawLayout);
		actionbar_path = (TextView) findViewById(R.id.actionbar_path);
		actionbar_filescount = (TextView) findViewById(R.id.actionbar_filescount);
		pm_icon = (ImageView) findViewById(R.id.pm_icon);
		diagnos = (ImageView) findViewById(R.id.diagnos);
		fm_list = (ListView) findViewById(R.id.fm_list);
		fm_empty = (TextView) findViewById(R.id.fm_empty);
		fm_paste = (TextView) findViewById(R.id.fm_paste);
		select_storage = (TextView) findViewById(R.id.select_storage);
		prof_picture = (ImageView) findViewById(R.id.prof_picture);
		prof_mask = (ImageView) findViewById(R.id.prof_mask);
		fm_badge = (ImageView) findViewById(R.id.fm_badge);
		vip = findViewById(R.id.vip);
		prof_name = (TextView) findViewById(R.id.prof_name);
		prof_rank = (TextView) findViewById(R.id.prof_rank);
		prof_signature = (TextView) findViewById(R.id.prof_signature);
		prof_group = (TextView) findViewById(R.id.prof_group);
		prof_lvl = (TextView) findViewById(R.id.prof_lvl);
		prof_stars = (TextView) findViewById(R.id.prof_stars);
		prof_coins = (TextView) findViewById(R.id.prof_coins);
		prof_gems = (TextView) findViewById(R.id.prof_gems);
		// The badge carries a tag keyed by its own id, starting as FALSE.
		fm_badge.setTag(fm_badge.getId(), Boolean.FALSE);
		// ListAdapter reaches the count label through its own static field, so it is set here
		// before the first listing builds an adapter.
		ListAdapter.actionbar_filescount = actionbar_filescount;
		fm_paste.setVisibility(View.GONE);
		String pins = prefs.getString("pin_paths", "");
		// Splitting an empty string would give one empty path, so "" becomes an empty array;
		// "a\nb" gives two pins.
		pin_paths = pins.isEmpty() ? new String[0] : pins.split("\n");

		// Loads the stored coins, then ProgressManager fills the profile card's name, totals,
		// picture and rank before insec runs.
		new encryption().extractCoins(this);
		ProgressManager progress = new ProgressManager();
		progress.profile_reader(this);
		progress.coins_gems_da_opening(this);
		progress.profile_pic_update(this);
		progress.rankReader(this);
		new myDialogs().insec(this);
		// Listens for broadcasts with the action services.app_package; with RECEIVER_NOT_EXPORTED,
		// broadcasts from other apps do not reach ServiceReceiver.
		registerReceiver(receiver, new IntentFilter(services.app_package), Context.RECEIVER_NOT_EXPORTED);

		// Both listeners index FMarrays, which each listing replaces together with the adapter, so
		// positions stay aligned.
		fm_list.setOnItemClickListener((parent, view, position, id) -> openFile(FMarrays.get(position)));
		fm_list.setOnItemLongClickListener((parent, view, position, id) -> {
			optionsDialog(FMarrays.get(position));
			return true;
		});
		fm_paste.setOnClickListener(v -> paste());
		select_storage.setOnClickListener(v -> selectStorage());
		diagnos.setOnClickListener(v -> new diagnostics().diagnostics(this));
		findViewById(R.id.prof_card).setOnClickListener(v -> profileEditor());
		// Titles and descriptions are parallel arrays; a debug build appends Generator to both so
		// the adapter's rows stay paired.
		ArrayList<String> titles = list(getResources().getStringArray(R.array.menu_titles));
		ArrayList<String> descs = list(getResources().getStringArray(R.array.menu_descs));
		if (BuildConfig.DEBUG) {
			titles.add("Generator");
			descs.add("Coins, gems, level and stars");
		}
		String[] menu = titles.toArray(new String[0]);
		ListView menu_list = (ListView) findViewById(R.id.menu_list);
		menu_list.setAdapter(new MenuAdapter(this, menu, descs.toArray(new String[0])));
		// The menu switches on the title text, so each title in R.array.menu_titles must match a
		// case label in menu() exactly or its tap does nothing.
		menu_list.setOnItemClickListener((parent, view, position, id) -> menu(menu[position]));
		((EditText) findViewById(R.id.actionbar_search)).setOnEditorActionListener((v, actionId, event) -> {
			// Searching starts on the keyboard's action key; returning true consumes the action.
			search(v.getText().toString());
			return true;
		});
		// The first listing is the storage root that declareVariables sets.
		filemanager(root);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * A drawer menu entry. Theme tools first let the user choose a project of theme_folder.
	 */
	void menu(String entry) {
		// The drawer closes first so the dialog each entry opens shows over the file list; a title
		// with no case does nothing else.
		drawLayout.closeDrawer(Gravity.START);
		switch (entry) {
			case "Build theme":
				// chooseFolder passes the project's absolute path, and the module data lives in a
				// folder of the same name under data_folder, e.g. theme_folder/Blue pairs with
				// data_folder/Blue.
				chooseFolder(theme_folder, p -> new modules().themeinfo_package_selector(this, p, data_folder + slash + new File(p).getName(), new File(p).getName()));
				break;
			case "Lockscreen and widget":
				chooseFolder(theme_folder, p -> {
					new widget_lockscreen().lockscreen_dialog(this, p);
					// The warning follows the editor unless the user turned it off with the
					// hide_lock_warning setting.
					if (!hideLockWarning)
						new myDialogs().warning_dialog(this, 1, "Lockscreen changes work only on phones whose lockscreen engine reads them. Keep a copy of the original lockscreen.");
				});
				break;
			case "List background":
				new modules().modules_background_dialog(this, data_folder);
				break;
			case "Default album":
				chooseFolder(theme_folder, p -> new checkers().default_album(this, new File(p).getName()));
				break;
			case "SystemUI":
				chooseFolder(theme_folder, p -> {
					// systemuiEditor takes only the folder name and builds the data path from
					// data_folder itself.
					systemuiEditor(new File(p).getName());
					if (!hideBattWarning)
						new myDialogs().warning_dialog(this, 0, "A wrong battery icon or warning text can make the status bar lag on some phones. Test the theme before you share it.");
				});
				break;
			case "Messaging and switches":
				chooseFolder(theme_folder, p -> mmsEditor(new File(p).getName()));
				break;
			case "Theme info":
				// themeInfo takes the full project path, unlike the editors above.
				chooseFolder(theme_folder, this::themeInfo);
				break;
			case "Diagnostics":
				new diagnostics().diagnostics(this);
				break;
			case "Theme Store":
				themeStore();
				break;
			case "Patches":
				patches();
				break;
			case "Lyrics":
				lyrics();
				break;
			case "Installed apps":
				installedApps();
				break;
			case "Check for update":
				checkUpdate();
				break;
			case "Pinned folders":
				// The tapped pinned path opens in the main list.
				if (pin_paths.length == 0)
					toast("No pinned folders!");
				else
					choices(pin_paths, this::filemanager);
				break;
			case "Settings":
				settings();
				break;
			case "About":
				new AssetsActivity().about(this);
				break;
			case "Tutorials":
				new AssetsActivity().tutorials(this);
				break;
			case "Terms":
				new AssetsActivity().terms(this);
				break;
			case "Generator":
				new encryption().generator(this);
				break;
		}
	}

	/**
	 * Fills the list of a list_dialog.
	 */
	void listDialog(Dialog d, android.widget.ListAdapter adapter, android.widget.AdapterView.OnItemClickListener click) {
		// The layout must hold a dialog_list ListView; click may be null, as for the patch
		// pictures, and then rows do nothing on tap.
		ListView list = (ListView) d.findViewById(R.id.dialog_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(click);
	}

	/**
	 * The themes and fonts the Theme Store downloaded: files in its folders whose name ends in
	 * "theme" or "font". A tap copies one into main_folder and opens it there.
	 */
	void themeStore() {
		ArrayList<File> files = new ArrayList<>();
		// Walks themeStoreFolder recursively; an empty or unreadable store gives a toast instead
		// of an empty dialog.
		storeFiles(new File(themeStoreFolder), files);
		if (files.isEmpty()) {
			toast("No themes or fonts in the Theme Store!");
			return;
		}
		Dialog d = dialog(R.layout.list_dialog, R.style.zoom_dialog, "Theme Store");
		listDialog(d, new ThemeStorePreviews(this, files), (parent, view, position, id) -> {
			d.dismiss();
			// The target folder is made before the service starts, and the broadcast then relists
			// main_folder as its returnpath.
			new File(main_folder).mkdirs();
			startService("Copying", main_folder, list(files.get(position).getAbsolutePath()));
		});
	}

	/**
	 * Collects depth first. A file is kept by the name of the folder it sits in, not by its own
	 * name: store/x/theme/a.bin is kept, store/x/a.theme is not unless x ends in theme or font.
	 */
	static void storeFiles(File folder, ArrayList<File> files) {
		// listFiles gives null for a missing or unreadable folder, which ends that branch.
		File[] children = folder.listFiles();
		if (children == null)
			return;
		for (File f : children) {
			if (f.isDirectory())
				storeFiles(f, files);
			else if (folder.getName().endsWith("theme") || folder.getName().endsWith("font"))
				files.add(f);
		}
	}

	/**
	 * Update fetches the patch list; every line of the files in patchesPath is an entry, and a
	 * tap shows that entry's pictures from patchesThumb.
	 */
	void patches() {
		ArrayList<String> entries = new ArrayList<>();
		File[] lists = new File(patchesPath).listFiles();
		// Every non-blank line of every readable file in patchesPath becomes one entry, in the
		// order listFiles gives; files that fail to read are skipped.
		if (lists != null) {
			for (File f : lists) {
				try {
					for (String line : Files.readAllLines(f.toPath()))
						if (!line.trim().isEmpty())
							entries.add(line);
				} catch (IOException e) {
				}
			}
		}
		// The title counts the entries, so an empty patch list still opens and offers its Update
		// action.
		Dialog d = dialog(R.layout.list_dialog, R.style.zoom_dialog, entries.size() + " patches");
		TextView update = (TextView) d.findViewById(R.id.dialog_action);
		update.setVisibility(View.VISIBLE);
		update.setOnClickListener(v -> {
			d.dismiss();
			new update_online().update_patches(this);
		});
		listDialog(d, new ThemePreviews(this, entries), (parent, view, position, id) -> {
			String[] entry = entries.get(position).split(";");
			ArrayList<String> pictures = new ArrayList<>();
			File[] thumbs = new File(patchesThumb).listFiles();
			// A valid entry has exactly seven ';' fields, and field 2, trimmed, is the prefix of
			// its picture names: " p1 " selects p1a.png and p1b.png. Sorting keeps the pictures in
			// name order.
			if (entry.length == 7 && thumbs != null) {
				Arrays.sort(thumbs);
				for (File thumb : thumbs)
					if (thumb.getName().startsWith(entry[2].trim()))
						pictures.add(thumb.getAbsolutePath());
			}
			if (pictures.isEmpty()) {
				// Seven fields with no matching pictures and a malformed entry get different
				// messages.
				toast(entry.length == 7 ? "No pictures for this patch!" : "Invalid patch");
				return;
			}
			// Field 0 titles the picture dialog, whose list gets no click listener.
			listDialog(dialog(R.layout.list_dialog, R.style.zoom_dialog, entry[0]), new ThemeStoreShowThumb(this, pictures), null);
		});
	}

	/**
	 * Lyrics from three sites: the query searched on a worker thread, the hits listed, a tap
	 * fetches and shows the lyrics, and Save writes them as "query".lrc into the current folder.
	 */
	void lyrics() {
		Dialog d = dialog(R.layout.lyrics_dialog, R.style.fade_dialog, "Lyrics");
		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		EditText query = (EditText) d.findViewById(R.id.lyrics_query);
		// The three buttons map to site indexes 0, 1 and 2, copied into which so each listener
		// keeps its own value.
		int[] sites = {R.id.lyrics_a, R.id.lyrics_b, R.id.lyrics_c};
		for (int site = 0; site < 3; site++) {
			int which = site;
			d.findViewById(sites[site]).setOnClickListener(v -> {
				String q = query.getText().toString().trim();
				if (q.isEmpty()) {
					toast("Type an artist or a song!");
					return;
				}
				// The shared hit list is replaced on the UI thread before the worker starts, so
				// hits of an earlier search are gone.
				lyrics_search.search_sl = new ArrayList<>();
				new Thread(() -> {
					boolean found;
					try {
						// The query is URL-encoded, e.g. "a b" becomes "a+b", and put into the
						// chosen site's search URL.
						String encoded = URLEncoder.encode(q, "UTF-8");
						lyrics_search search = new lyrics_search();
						found = which == 0 ? search.search_songs(azlyricsweb + "/search.php?q=" + encoded)
								: which == 1 ? search.search_songs_b(megalobizweb + "/search/all?qry=" + encoded)
								: search.search_songs_c(rentadviserweb + "/en/subtitles/subtitlesearch.aspx?src=" + encoded);
					} catch (Exception e) {
						// Any exception, from encoding or the network call, is reported the same
						// as a failed search.
						found = false;
					}
					// found is assigned in the catch, so the lambda needs this effectively final
					// copy.
					boolean ok = found;
					runOnUiThread(() -> lyricsHits(d, which, q, ok));
				}).start();
			});
		}
	}

	void lyricsHits(Dialog d, int site, String query, boolean found) {
		// A false found means the search call failed, while an empty hit list means it worked and
		// matched nothing.
		if (!found) {
			toast("Check internet connection!");
			return;
		}
		ArrayList<String> hits = lyrics_search.search_sl;
		if (hits.isEmpty()) {
			toast("No lyrics found!");
			return;
		}
		ArrayList<String> titles = new ArrayList<>(), links = new ArrayList<>();
		for (String hit : hits) {
			// A site 0 hit takes its link from the first href value and its title from the text
			// left after removing the "#a ...>" opener and every #word# or #/word# marker; the
			// other sites carry link and title between their own markers.
			if (site == 0) {
				links.add(between(hit, "href=\"", "\""));
				titles.add(hit.replaceAll("#a [^>]*>", "").replaceAll("#/?\\w+#", "").trim());
			} else {
				links.add(between(hit, "#alink#", "#/alink#"));
				titles.add(between(hit, "#ntitle#", "#/ntitle#"));
			}
		}
		// The dialog swaps between hit list and lyrics by visibility, so a new hit list hides the
		// lyrics and the Save button.
		ListView list = (ListView) d.findViewById(R.id.dialog_list);
		list.setVisibility(View.VISIBLE);
		d.findViewById(R.id.lyrics_scroll).setVisibility(View.GONE);
		d.findViewById(R.id.lyrics_save).setVisibility(View.GONE);
		list.setAdapter(new android.widget.ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
		// Each tap fetches on a new worker with the same site index, and the lyrics show on the UI
		// thread only when the fetch reports success.
		list.setOnItemClickListener((parent, view, position, id) -> new Thread(() -> {
			lyrics_search search = new lyrics_search();
			String link = links.get(position);
			boolean shown = site == 0 ? search.search_lyrics(link) : site == 1 ? search.search_lyrics_b(link) : search.search_lyrics_c(link);
			runOnUiThread(() -> {
				if (!shown) {
					toast("Cannot get the lyrics!");
					return;
				}
				list.setVisibility(View.GONE);
				d.findViewById(R.id.lyrics_scroll).setVisibility(View.VISIBLE);
				((TextView) d.findViewById(R.id.lyrics_text)).setText(lyrics_search.lyrics);
				TextView save = (TextView) d.findViewById(R.id.lyrics_save);
				save.setVisibility(View.VISIBLE);
				// g_path is read when Save is tapped; query "Song" with /sdcard/Music open saves
				// /sdcard/Music/Song.lrc through the service.
				save.setOnClickListener(v -> startService("Saving text", g_path, list(g_path + slash + query + ".lrc", lyrics_search.lyrics)));
			});
		}).start());
	}

	/**
	 * Returns the text after the first start marker up to the next end marker, e.g.
	 * "x#vers#2#/vers#" with #vers# and #/vers# gives "2".
	 */
	static String between(String text, String start, String end) {
		int from = text.indexOf(start) + start.length();
		return text.substring(from, text.indexOf(end, from));
	}

	/**
	 * The installed apps, oldest first; a tap copies an app's APK to apk_folder and opens it.
	 */
	void installedApps() {
		// The list from getInstalledApplications with flags 0 is sorted in place by comparator,
		// which is given the package manager.
		java.util.List<android.content.pm.ApplicationInfo> apps = app_pm.getInstalledApplications(0);
		java.util.Collections.sort(apps, new comparator(app_pm));
		Dialog d = dialog(R.layout.list_dialog, R.style.zoom_dialog, "Installed apps");
		listDialog(d, new AppListAdapter(this, apps), (parent, view, position, id) -> {
			android.content.pm.ApplicationInfo app = apps.get(position);
			try {
				// sourceDir is the installed APK; it is copied as packageName.apk into apk_folder,
				// which copyFile creates. On failure the dialog stays open so another app can be
				// tried.
				copyFile(new File(app.sourceDir), new File(apk_folder, app.packageName + ".apk"));
				d.dismiss();
				filemanager(apk_folder);
			} catch (Exception e) {
				toast("Cannot copy the APK of " + app.packageName + "!");
			}
		});
	}

	/**
	 * Asks the update server on a worker thread; a newer version shows its changelog and offers
	 * Download, with its progress and Cancel.
	 */
	void checkUpdate() {
		// The network call runs off the UI thread, and the loading dialog is cancelled back on the
		// UI thread whatever the answer.
		loading_dialog("Checking for update");
		new Thread(() -> {
			String answer = new update_online().update(this, update_online_webpath);
			runOnUiThread(() -> {
				loading_dialog.cancel();
				// Any answer that does not start with downloadnow is shown as a toast as it is.
				if (!answer.startsWith("downloadnow")) {
					toast(answer);
					return;
				}
				// The answer carries the version between #vers# markers and the changelog HTML
				// between #body# markers.
				String version = between(answer, "#vers#", "#/vers#");
				Dialog d = dialog(R.layout.update_dialog, R.style.zoom_dialog, "Version " + version);
				((TextView) d.findViewById(R.id.update_text)).setText(Html.fromHtml(between(answer, "#body#", "#/body#")));
				update_onlinetext = (TextView) d.findViewById(R.id.update_progress);
				TextView download = (TextView) d.findViewById(R.id.update_download);
				download.setOnClickListener(v -> {
					// Cleared before each download; Cancel sets it true and closes the dialog.
					downloadIsCancelled = false;
					download.setVisibility(View.GONE);
					new Thread(() -> {
						// update_apk runs on its own worker; "ok" shows the saved path, any other
						// result is shown as it is.
						String result = new update_online().update_apk(this, version);
						runOnUiThread(() -> update_onlinetext.setText(result.equals("ok") ? "Saved as " + update_online_path : result));
					}).start();
				});
				d.findViewById(R.id.update_cancel).setOnClickListener(v -> {
					downloadIsCancelled = true;
					d.dismiss();
				});
			});
		}).start();
	}

	/**
	 * Username, quote, rank and group; the picture, the border to wear and borders to add.
	 */
	void profileEditor() {
		Dialog d = dialog(R.layout.profile_editor, R.style.zoom_dialog, "Edit profile");
		EditText name = (EditText) d.findViewById(R.id.pe_name), quote = (EditText) d.findViewById(R.id.pe_quote),
				rank = (EditText) d.findViewById(R.id.pe_rank), group = (EditText) d.findViewById(R.id.pe_group);
		name.setText(author_name);
		quote.setText(author_signature);
		rank.setText(author_rank);
		group.setText(author_group);
		// changeborder is published statically with its tag, keyed by its id, starting empty; Save
		// copies the file named by that tag to custom_border only when the tag is no longer empty.
		changeborder = (TextView) d.findViewById(R.id.changeborder);
		changeborder.setTag(changeborder.getId(), "");
		changeborder.setOnClickListener(v -> new BordersList().bordersList(this));
		d.findViewById(R.id.pe_picture).setOnClickListener(v -> pick(PICTURE, null));
		d.findViewById(R.id.pe_add_border).setOnClickListener(v -> pick(BORDER, null));
		d.findViewById(R.id.pe_save).setOnClickListener(v -> {
			// The text fields are saved first, then the border copy, then the rank is read again
			// so the card shows the change.
			ProgressManager progress = new ProgressManager();
			progress.profile_save(this, name.getText().toString(), quote.getText().toString(), rank.getText().toString(), group.getText().toString());
			String border = changeborder.getTag(changeborder.getId()).toString();
			try {
				if (!border.isEmpty())
					copyFile(new File(border), new File(custom_border));
			} catch (IOException e) {
				toast("Error copying the border!");
			}
			progress.rankReader(this);
			d.dismiss();
		});
	}

	/**
	 * Opens the picker for one of the activity's own tags; an IMAGE pick goes to target.
	 */
	void pick(int tag, ImageView target) {
		// pickTarget matters only for IMAGE; PICTURE and BORDER pass null.
		pickTarget = target;
		rfilereader_tag = tag;
		r_dialog();
	}

	/**
	 * The toggles the code acts on, each written to the preference variables reads.
	 */
	void settings() {
		// Each toggle pairs its label with one key used three ways: for setting(), for the stored
		// preference and for reading the icon state.
		String[][] toggles = {{"Sounds", "in_app"}, {"Hide the replace icon outside the app folder", "show_replace_icon"},
				{"Sort by name", "sort_alpa"}, {"Delete Theme Store caches after a build", "auto_delete_themestore"},
				{"Copy a built theme to the Theme Store", "auto_copy_theme"}, {"Hide the battery warning", "hide_batt_warning"},
				{"Hide the lock warning", "hide_lock_warning"}};
		Dialog d = dialog(R.layout.longclick_dialog, R.style.zoom_dialog, null);
		LinearLayout holder = (LinearLayout) d.findViewById(R.id.longclick_holder);
		for (String[] toggle : toggles) {
			View row = inflater.inflate(R.layout.longclick_row, holder, false);
			((TextView) row.findViewById(R.id.longclick_btn)).setText(toggle[0]);
			ImageView icon = (ImageView) row.findViewById(R.id.longclick_icon);
			// The icon shows the static field's current value through setting(key, null).
			icon.setImageResource(setting(toggle[1], null) ? R.drawable.ic_check : R.drawable.ic_uncheck);
			row.findViewById(R.id.longclick_btn_holder).setOnClickListener(v -> {
				// A tap flips the static field through setting, stores it with apply and redraws
				// the icon, so the change acts at once and persists.
				boolean on = !setting(toggle[1], null);
				setting(toggle[1], on);
				editor.putBoolean(toggle[1], on).apply();
				icon.setImageResource(on ? R.drawable.ic_check : R.drawable.ic_uncheck);
			});
			holder.addView(row);
		}
	}

	/**
	 * The static field of a setting: its value, set first when value is given.
	 */
	static boolean setting(String key, Boolean value) {
		// Each case assigns and returns in one expression; with value null the field is assigned
		// its own value. Any key not listed reaches default and acts on hideLockWarning, so a new
		// toggle needs its own case.
		switch (key) {
			case "in_app":
				return in_app = value == null ? in_app : value;
			case "show_replace_icon":
				return show_replace_icon = value == null ? show_replace_icon : value;
			case "sort_alpa":
				return sort_alpha = value == null ? sort_alpha : value;
			case "auto_delete_themestore":
				return auto_delete_themestore = value == null ? auto_delete_themestore : value;
			case "auto_copy_theme":
				return auto_copy_theme = value == null ? auto_copy_theme : value;
			case "hide_batt_warning":
				return hideBattWarning = value == null ? hideBattWarning : value;
			default:
				return hideLockWarning = value == null ? hideLockWarning : value;
		}
	}

	/**
	 * The editor frame: a title, a scrolling holder for sections and a Save button.
	 */
	Dialog editor(String title) {
		Dialog d = dialog(R.layout.editor, R.style.fade_dialog, title);
		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return d;
	}

	/**
	 * Adds a category header followed by a vertical holder; rows the caller adds to the returned
	 * layout stay under this header.
	 */
	LinearLayout section(LinearLayout holder, String title) {
		View header = inflater.inflate(R.layout.menu_categ, holder, false);
		((TextView) header.findViewById(R.id.menu_categ_title)).setText(title);
		holder.addView(header);
		LinearLayout rows = new LinearLayout(this);
		rows.setOrientation(LinearLayout.VERTICAL);
		holder.addView(rows);
		return rows;
	}

	/**
	 * The returned field holds the colour text, which the picker button's color_selector_dialog is
	 * given and which Save reads.
	 */
	EditText colorRow(LinearLayout rows, String title) {
		View row = inflater.inflate(R.layout.color_row, rows, false);
		((TextView) row.findViewById(R.id.color_title)).setText(title);
		EditText value = (EditText) row.findViewById(R.id.color_value);
		row.findViewById(R.id.color_pick).setOnClickListener(v -> new save().color_selector_dialog(this, value, null));
		rows.addView(row);
		return value;
	}

	/**
	 * A row whose image is picked into its tag (keyed by imageId, the row's own id when 0), with
	 * a "black only" switch tagged 0 or 1 under bwId when that is not 0.
	 */
	View imageRow(LinearLayout rows, String title, int imageId, int bwId) {
		View row = inflater.inflate(R.layout.image_row, rows, false);
		((TextView) row.findViewById(R.id.row_title)).setText(title);
		ImageView image = (ImageView) row.findViewById(R.id.row_image);
		TextView bw = (TextView) row.findViewById(R.id.row_bw);
		// With imageId 0 the image keeps its layout id, row_image, by which the battery, tag and
		// banner images are fetched.
		if (imageId != 0)
			image.setId(imageId);
		image.setTag(image.getId(), "");
		image.setOnClickListener(v -> pick(IMAGE, image));
		if (bwId == 0) {
			bw.setVisibility(View.GONE);
		} else {
			bw.setId(bwId);
			// The bw tag toggles by 1 - value: 0 (White and black) becomes 1 (Black only) and
			// back.
			bw.setTag(bwId, 0);
			bw.setOnClickListener(v -> {
				int black = 1 - (int) bw.getTag(bwId);
				bw.setTag(bwId, black);
				bw.setText(black == 0 ? "White and black" : "Black only");
			});
		}
		// Delete starts hidden; deleteButton shows it for the rows that have one.
		row.findViewById(R.id.row_delete).setVisibility(View.GONE);
		rows.addView(row);
		return row;
	}

	/** Shows a row's Delete button, which runs save.systemui_delete(type, number). */
	void deleteButton(View row, int type, int number) {
		View delete = row.findViewById(R.id.row_delete);
		delete.setVisibility(View.VISIBLE);
		// The toast reports whether systemui_delete returned true for that type and number.
		delete.setOnClickListener(v -> toast(new save().systemui_delete(type, number) ? "Deleted" : "Nothing to delete!"));
	}

	/**
	 * The SystemUI editor of a project: bar and panel colours, quick-settings tiles, the status
	 * tag icon, battery, navigation bar and signal icons.
	 */
	void systemuiEditor(String project) {
		// Set first as the project's data folder, before any row, save or delete of this editor
		// runs.
		selected_path_systemui = data_folder + slash + project;
		Dialog d = editor("SystemUI: " + project);
		LinearLayout holder = (LinearLayout) d.findViewById(R.id.editor_holder);
		LinearLayout colors = section(holder, "Colours");
		// Six colour fields, in the order Save copies them to scolor, pcolor, qcolor, tcolor,
		// tncolor and tbcolor.
		EditText[] fields = new EditText[6];
		String[] names = {"Status bar", "Notification panel", "Quick settings panel", "Tile", "Tile normal", "Tile background"};
		for (int i = 0; i < 6; i++)
			fields[i] = colorRow(colors, names[i]);
		tiles_arrays = new String[]{"Mobile data", "Wi-Fi", "Sound", "Flashlight", "Airplane mode", "Bluetooth", "Auto-rotate",
				"Calculator", "Power saving", "Brightness", "Location", "Clear", "Eye protection", "Do not disturb", "Assistant",
				"Hotspot", "Camera", "Clock", "One-handed mode", "Kids mode", "Lock screen", "Cast", "Tile background"};
		nav_arrays = new String[]{"Recent apps", "Home", "Back"};
		sig_arrays = new String[]{"Signal level 0", "Signal level 1", "Signal level 2", "Signal level 3", "Signal level 4"};
		qs_lh = section(holder, "Quick settings tiles");
		for (String tile : tiles_arrays)
			imageRow(qs_lh, tile, R.id.tiles, R.id.tiles_np);
		LinearLayout icons = section(holder, "Status bar icons");
		String[] tags = {"Tag icon: none", "Tag icon: alarm", "Tag icon: silent", "Tag icon: eye protection", "Tag icon: rotation lock"};
		// Reset so a reopened editor starts at the first tag choice, matching the row title set
		// below.
		choosen_tagname_title = 0;
		View tag = imageRow(icons, tags[0], 0, R.id.row_bw);
		primary_tagname = (ImageView) tag.findViewById(R.id.row_image);
		tagname_bw = (TextView) tag.findViewById(R.id.row_bw);
		TextView tagTitle = (TextView) tag.findViewById(R.id.row_title);
		// Tapping the title picks a tag kind, and its index in tags goes to choosen_tagname_title,
		// e.g. "Tag icon: silent" gives 2.
		tagTitle.setOnClickListener(v -> choices(tags, t -> {
			choosen_tagname_title = Arrays.asList(tags).indexOf(t);
			tagTitle.setText(t);
		}));
		deleteButton(tag, 1, 0);
		View battery = imageRow(icons, "Battery", 0, R.id.row_bw);
		batt_shell = (ImageView) battery.findViewById(R.id.row_image);
		batt_shell_bw = (TextView) battery.findViewById(R.id.row_bw);
		deleteButton(battery, 0, 0);
		nav_lh = section(holder, "Navigation bar");
		// Navigation rows get delete buttons of type 2 numbered by index: Recent apps 0, Home 1,
		// Back 2.
		for (int i = 0; i < nav_arrays.length; i++)
			deleteButton(imageRow(nav_lh, nav_arrays[i], R.id.nav, R.id.nav_bw), 2, i);
		sig_lh = section(holder, "Signal");
		for (String level : sig_arrays)
			imageRow(sig_lh, level, R.id.signal, R.id.signal_bw);
		d.findViewById(R.id.editor_save).setOnClickListener(v -> {
			scolor = fields[0].getText().toString().trim();
			pcolor = fields[1].getText().toString().trim();
			qcolor = fields[2].getText().toString().trim();
			tcolor = fields[3].getText().toString().trim();
			tncolor = fields[4].getText().toString().trim();
			tbcolor = fields[5].getText().toString().trim();
			// & instead of && runs save_systemui even when save_qs_systemui fails; the toast
			// reports success only when both return true.
			boolean saved = new save().save_qs_systemui(this) & new save().save_systemui();
			toast(saved ? "SystemUI saved" : "Error saving SystemUI!");
		});
	}

	/**
	 * The messaging editor of a project: bubble colours and images, switch images and the
	 * settings banner.
	 */
	void mmsEditor(String project) {
		mms_path = data_folder + slash + project;
		Dialog d = editor("Messaging and switches: " + project);
		LinearLayout holder = (LinearLayout) d.findViewById(R.id.editor_holder);
		LinearLayout colors = section(holder, "Bubble text colours");
		EditText send = colorRow(colors, "Sent"), receive = colorRow(colors, "Received");
		mms_titles = new String[]{"Sent bubble", "Received bubble"};
		switch_titles = new String[]{"Switch on", "Switch off"};
		mms_lh = section(holder, "Bubbles");
		// Bubble and switch rows all carry the image id R.id.mms and have no bw switch.
		for (String title : mms_titles)
			imageRow(mms_lh, title, R.id.mms, 0);
		switch_lh = section(holder, "Switches");
		for (String title : switch_titles)
			imageRow(switch_lh, title, R.id.mms, 0);
		// The banner row has no bw switch and keeps its row_image id; sbanner publishes that
		// image.
		sbanner = (ImageView) imageRow(section(holder, "Settings"), "Settings banner", 0, 0).findViewById(R.id.row_image);
		d.findViewById(R.id.editor_save).setOnClickListener(v -> {
			mmsS = send.getText().toString().trim();
			mmsR = receive.getText().toString().trim();
			toast(new save().save_mms(this) ? "Messaging saved" : "Error saving messaging!");
		});
	}

	/**
	 * EditorVersion (the phone's tag), IsGlobalTheme and LanguageType of a project's themeInfo.xml.
	 */
	void themeInfo(String project) {
		// project is a full path here, so themeInfo.xml sits directly in the project folder.
		File info = new File(project, "themeInfo.xml");
		Dialog d = dialog(R.layout.theme_info, R.style.zoom_dialog, "Theme info: " + new File(project).getName());
		TextView phone = (TextView) d.findViewById(R.id.ti_phone);
		EditText global = (EditText) d.findViewById(R.id.ti_global), language = (EditText) d.findViewById(R.id.ti_language);
		// The phone tag starts empty, so Save leaves EditorVersion unchanged unless a phone is
		// set; a tap opens the converter with the two fields, a long press the phone list.
		phone.setTag(phone.getId(), "");
		phone.setOnClickListener(v -> new save().tconvert_dialog(this, phone, global, language));
		phone.setOnLongClickListener(v -> {
			new save().select_phone_dialog(this, phone);
			return true;
		});
		d.findViewById(R.id.ti_save).setOnClickListener(v -> {
			try {
				// The three tag edits are applied in turn to the file text, which is written back
				// in one step; a missing file ends in the catch.
				String text = new String(Files.readAllBytes(info.toPath()));
				text = infoTag(infoTag(infoTag(text, "EditorVersion", phone.getTag(phone.getId()).toString()), "IsGlobalTheme", global.getText().toString().trim()),
						"LanguageType", language.getText().toString().trim());
				Files.write(info.toPath(), text.getBytes());
				toast("Theme info saved");
				d.dismiss();
			} catch (IOException e) {
				toast("No themeInfo.xml in this project!");
			}
		});
	}

	/**
	 * Sets the text of a themeInfo.xml tag; a blank value leaves it, a missing tag is added
	 * before the closing root tag.
	 */
	static String infoTag(String text, String tag, String value) {
		// An empty value returns the text unchanged, so blank fields keep their tags as they are.
		if (value.isEmpty())
			return text;
		String element = "<" + tag + ">" + value + "</" + tag + ">";
		// An existing tag has its first occurrence's text replaced, e.g.
		// <IsGlobalTheme>0</IsGlobalTheme> with value 1 becomes <IsGlobalTheme>1</IsGlobalTheme>;
		// otherwise the element is inserted, indented four spaces, before the closing root tag.
		if (text.contains("<" + tag + ">"))
			return text.replaceFirst("<" + tag + ">[^<]*</" + tag + ">", element);
		return text.replace("</OppoSmartPhoneThemeInfo>", "    " + element + "\n</OppoSmartPhoneThemeInfo>");
	}

	/**
	 * The app's toast, built as services and checkers build theirs.
	 */
	public void toast(String message) {
		// The custom layout is inflated anew for each toast, shown short at 150 px above the
		// bottom.
		View layout = inflater.inflate(R.layout.toast, null);
		TextView toast_title = (TextView) layout.findViewById(R.id.toast_title);
		toast_title.setTypeface(font_regular);
		toast_title.setText(message);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * Lists a folder: folders first, then files, by name when sort_alpha is set, else newest
	 * first. The selection is cleared and one fm_row is prebuilt per item for ListAdapter.
	 */
	public void filemanager(String folder) {
		// g_path is set first, since saves, pastes, the back key and the picker all act on the
		// folder listed here.
		g_path = folder;
		FMarrays = listing(folder, sort_alpha);
		checkList.clear();
		checkPos.clear();
		filescount = 0;
		actionbar_filescount.setText(null);
		checkViews.clear();
		// highlight stays 0 unless an item's path equals search_item, so opening /a/b.txt from
		// search results lists /a and scrolls to b.txt.
		int highlight = 0;
		for (int i = 0; i < FMarrays.size(); i++) {
			// One row view is prebuilt per item and kept in checkViews at the same index as
			// FMarrays.
			checkViews.add(inflater.inflate(R.layout.fm_row, fm_list, false));
			if (FMarrays.get(i).getAbsolutePath().equals(search_item))
				highlight = i;
		}
		fm_list.setAdapter(new ListAdapter(this, FMarrays));
		fm_list.setSelection(highlight);
		fm_empty.setVisibility(FMarrays.isEmpty() ? View.VISIBLE : View.GONE);
		actionbar_path.setText(new misc().renamedPath(this, folder));
	}

	/**
	 * A folder's children, folders first, each part by name or else newest first.
	 */
	static ArrayList<File> listing(String folder, boolean byName) {
		// listFiles gives null for a missing or unreadable folder, which yields an empty list.
		File[] files = new File(folder).listFiles();
		ArrayList<File> listing = new ArrayList<>();
		if (files != null) {
			if (byName)
				Arrays.sort(files, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
			else
				new sortmap().sortFiles(files);
			// Two passes over one sorted array keep the chosen order inside folders and inside
			// files: names b, A/ and c/ sorted by name give A/, c/, b.
			for (File f : files)
				if (f.isDirectory())
					listing.add(f);
			for (File f : files)
				if (!f.isDirectory())
					listing.add(f);
		}
		return listing;
	}

	@Override
	public void onBackPressed() {
		// Back closes the drawer first, then climbs one folder until root or the filesystem top,
		// and only then leaves as usual.
		if (drawLayout.isDrawerOpen(Gravity.START))
			drawLayout.closeDrawer(Gravity.START);
		else if (!g_path.equals(root) && new File(g_path).getParent() != null)
			filemanager(new File(g_path).getParent());
		else
			super.onBackPressed();
	}

	/**
	 * Opens a file by its type; a folder opens in the list.
	 */
	void openFile(File file) {
		// Types are matched on the lowercased name, so PHOTO.JPG counts as an image.
		String name = file.getName().toLowerCase();
		String path = file.getAbsolutePath();
		if (file.isDirectory()) {
			filemanager(path);
		} else if (isImage(name)) {
			// The viewer gets every image of the current listing in list order and starts at the
			// tapped one's index.
			ArrayList<String> images = new ArrayList<>();
			for (File f : FMarrays)
				if (f.isFile() && isImage(f.getName().toLowerCase()))
					images.add(f.getAbsolutePath());
			new checkers().imageViewer(this, images, images.indexOf(path));
		} else if (name.endsWith(".ttf") || name.endsWith(".otf")) {
			new checkers().fontPreview(this, file);
		} else if (name.endsWith(".apk")) {
			new zip().apkDetailsDialog(this, path);
		} else if (name.endsWith(".zip") || name.endsWith(".theme") || name.endsWith(".jar")) {
			// Archives go to the service with g_path as the folder to relist.
			startService("Decompressing", g_path, list(path));
		} else if (name.endsWith(encExt)) {
			// The decrypt prompt has one field, so its second answer is ignored.
			prompt("Decrypt " + file.getName(), "Password", null, (password, none) -> encrypt(1, list(path), password));
		} else {
			// Anything else opens in the text editor, mode 12, which reads its path from
			// textfile_tobe_open.
			textfile_tobe_open = path;
			primary_dialog(12, null, null);
		}
	}

	static boolean isImage(String name) {
		return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif");
	}

	/**
	 * Returns a mutable list, unlike Arrays.asList, so callers such as optionsDialog can add to
	 * it.
	 */
	static ArrayList<String> list(String... items) {
		return new ArrayList<>(Arrays.asList(items));
	}

	/**
	 * Shows the "working" indicator of the action bar; a service start follows.
	 */
	public void pmanager() {
		pm_icon.setVisibility(View.VISIBLE);
		pm_icon.startAnimation(rotate);
	}

	/**
	 * Starts one services action with the extras it reads.
	 */
	void startService(String key, String returnpath, ArrayList<String> arrays) {
		// The busy icon starts before the intent is sent, and ServiceReceiver stops it; service
		// holds the running intent until the broadcast clears it.
		pmanager();
		service = new Intent(this, services.class);
		service.putExtra(services.key, key);
		service.putExtra(services.returnpath, returnpath);
		service.putStringArrayListExtra(services.arrays, arrays);
		startService(service);
	}

	/**
	 * The services broadcast: clears the running service and answers each action.
	 */
	class ServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// key names the finished action and picks the branch; result, returnpath and details
			// describe its outcome.
			String key = intent.getStringExtra(services.key);
			boolean result = intent.getBooleanExtra(services.result, false);
			String returnpath = intent.getStringExtra(services.returnpath);
			String details = intent.getStringExtra(services.details);
			// Every broadcast clears the running intent and the busy icon first, whichever branch
			// follows.
			service = null;
			pm_icon.clearAnimation();
			pm_icon.setVisibility(View.GONE);
			if (key.equals("Building theme")) {
				compress_theme_service = false;
				if (loading_dialog != null)
					loading_dialog.cancel();
				if (result) {
					// A good build adds buildthemecoins and buildtheme_gems, with 1 as the third
					// value, and reads the rank again.
					new ProgressManager().coins_gems_da(mainactivity.this, 0, new int[]{buildthemecoins, buildtheme_gems, 1});
					new ProgressManager().rankReader(mainactivity.this);
				}
			} else if (key.equals("Diagnostics")) {
				diagnostics_run_service = false;
				diagnos.setImageResource(R.drawable.ic_file_enc);
				// The diagnostics dialog is updated only while it is still showing.
				if (diagnostics.d != null && diagnostics.d.isShowing()) {
					diagnostics.status.setTextColor(getResources().getColor(R.color.green));
					diagnostics.status.setText("Status: Not running");
					diagnostics.start.setVisibility(View.VISIBLE);
					diagnostics.cancel.setVisibility(View.GONE);
				}
				if (details.equals("Errors detected"))
					diagnostics.diagnosticsResults(mainactivity.this);
			} else if (key.equals("Searching")) {
				if (result)
					searchResults();
			} else if (key.equals("Decompressing") && details.equals(getString(R.string.protected_file))) {
				// A protected archive prompts for its password and goes back to Decompressing with
				// path and password as arrays, unpacking beside the archive.
				prompt("Password", "Password of " + new File(returnpath).getName(), null,
						(password, none) -> startService("Decompressing", new File(returnpath).getParent(), list(returnpath, password)));
			} else if (returnpath != null && !returnpath.isEmpty()) {
				// Any other action relists its returnpath when it has one.
				filemanager(returnpath);
			}
		}
	}

	/**
	 * A dialog in the house style: no title, transparent window, the given layout and animation.
	 */
	Dialog dialog(int layout, int style, String title) {
		// A layout without dialog_title gets no title; a null title leaves the field blank.
		Dialog d = new Dialog(this);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setContentView(layout);
		d.getWindow().getAttributes().windowAnimations = style;
		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		d.show();
		TextView t = (TextView) d.findViewById(R.id.dialog_title);
		if (t != null)
			t.setText(title);
		return d;
	}

	/** Two answers of a prompt: its field, and its second field when it shows one. */
	interface Prompt {
		void answered(String text, String text2);
	}

	/**
	 * Asks for a text, and a second optional one when hint2 is given.
	 */
	void prompt(String title, String hint, String hint2, Prompt answer) {
		Dialog d = dialog(R.layout.input_dialog, R.style.zoom_dialog, title);
		EditText text = (EditText) d.findViewById(R.id.input_text);
		EditText text2 = (EditText) d.findViewById(R.id.input_text2);
		text.setHint(hint);
		// The second field stays hidden unless hint2 is given, and its text is then empty, so
		// one-field callers can ignore it.
		if (hint2 != null) {
			text2.setHint(hint2);
			text2.setVisibility(View.VISIBLE);
		}
		d.findViewById(R.id.input_ok).setOnClickListener(v -> {
			// The dialog closes before the callback runs, so the callback may open another dialog.
			d.dismiss();
			answer.answered(text.getText().toString(), text2.getText().toString());
		});
	}

	/**
	 * A list of choices as longclick rows, as save builds its pickers.
	 */
	void choices(String[] labels, Answer answer) {
		// Each row closes the dialog before passing on its label; the label is the value, so equal
		// labels act alike.
		Dialog d = dialog(R.layout.longclick_dialog, R.style.zoom_dialog, null);
		LinearLayout holder = (LinearLayout) d.findViewById(R.id.longclick_holder);
		for (String label : labels) {
			View row = inflater.inflate(R.layout.longclick_row, holder, false);
			TextView btn = (TextView) row.findViewById(R.id.longclick_btn);
			btn.setTypeface(font_regular);
			btn.setText(label);
			row.findViewById(R.id.longclick_icon).setVisibility(View.GONE);
			row.findViewById(R.id.longclick_btn_holder).setOnClickListener(v -> {
				d.dismiss();
				answer.answered(label);
			});
			holder.addView(row);
		}
	}

	/**
	 * The options of the checked items, or of the pressed one when none is checked.
	 */
	void optionsDialog(File pressed) {
		// With nothing checked only the pressed item is acted on; otherwise a copy of checkList,
		// so later selection changes do not alter the list.
		ArrayList<String> items = checkList.isEmpty() ? list(pressed.getAbsolutePath()) : new ArrayList<>(checkList);
		File first = new File(items.get(0));
		ArrayList<String> labels = list("Copy", "Move", "Delete", "Duplicate", "Compress", "Decompress", "Encrypt", "Decrypt");
		// Pin and APK options appear only for a single item; pinfolders_reader tells whether the
		// folder is already pinned.
		if (items.size() == 1 && first.isDirectory())
			labels.add(new save().pinfolders_reader(first.getAbsolutePath()) ? "Unpin folder" : "Pin folder");
		if (items.size() == 1 && first.getName().toLowerCase().endsWith(".apk")) {
			labels.add("Extract fonts");
			labels.add("Import drawables into a module");
		}
		choices(labels.toArray(new String[0]), option -> {
			switch (option) {
				case "Copy":
				case "Move":
					// The clipboard takes this list itself; Paste sends it to the service and then
					// replaces the field with a new list.
					clipboard = items;
					moveItems = option.equals("Move");
					fm_paste.setVisibility(View.VISIBLE);
					toast(items.size() + " to " + option.toLowerCase() + ": open a folder and tap Paste");
					break;
				case "Delete":
					startService("Deleting", g_path, items);
					break;
				case "Duplicate":
					// Duplicate acts on the first item alone, copying it to the free name freeName
					// finds beside it.
					startService("Duplicating", g_path, list(first.getAbsolutePath(), freeName(first)));
					break;
				case "Compress":
					prompt("Compress", "Archive name", "Password (optional)", (name, password) -> {
						pmanager();
						service = new Intent(this, services.class);
						service.putExtra(services.key, "Compressing");
						service.putExtra(services.returnpath, g_path);
						service.putStringArrayListExtra(services.arrays, items);
						// A name without .zip gets it added: "pack" becomes g_path/pack.zip.
						service.putExtra(services.czfullpath, g_path + slash + (name.endsWith(".zip") ? name : name + ".zip"));
						// An empty password leaves passwordzip out of the intent.
						if (!password.isEmpty())
							service.putExtra(services.passwordzip, password);
						startService(service);
					});
					break;
				case "Decompress":
					startService("Decompressing", g_path, list(first.getAbsolutePath()));
					break;
				case "Encrypt":
				case "Decrypt":
					prompt(option, "Password (6 or 14 characters)", null, (password, none) -> encrypt(option.equals("Encrypt") ? 0 : 1, items, password));
					break;
				case "Pin folder":
				case "Unpin folder":
					// Works on a copy of pin_paths; remove drops the first equal path, and the
					// result is stored newline-joined, the form onCreate reads back.
					ArrayList<String> pins = new ArrayList<>(Arrays.asList(pin_paths));
					if (option.equals("Pin folder"))
						pins.add(first.getAbsolutePath());
					else
						pins.remove(first.getAbsolutePath());
					pin_paths = pins.toArray(new String[0]);
					editor.putString("pin_paths", String.join("\n", pins)).apply();
					toast(option.equals("Pin folder") ? "Folder pinned" : "Folder unpinned");
					break;
				case "Extract fonts":
					// The APK is unpacked into apk_folder under its own file name, then its fonts
					// are copied; the toast shows the count extractFontFromApk returns.
					String folder = apk_folder + slash + first.getName();
					zip z = new zip();
					z.decompress(first.getAbsolutePath(), folder);
					toast(z.extractFontFromApk(folder) + " fonts copied to " + new File(mythemes_folder).getName());
					break;
				case "Import drawables into a module":
					// The module is chosen among data_folder's folders, and the drawables come
					// from the unpacked res folder.
					chooseFolder(data_folder, module -> {
						String apk = apk_folder + slash + first.getName();
						new zip().decompress(first.getAbsolutePath(), apk);
						toast(new zip().importApkResourcesToModule(apk + "/res", module) ? "Drawables imported" : "No drawables imported");
					});
					break;
			}
		});
	}

	/**
	 * The first name beside a file that is free: "a (1).txt", "a (2).txt" and so on.
	 */
	static String freeName(File file) {
		String name = file.getName();
		// The last dot splits name and extension, but a dot at position 0 does not count:
		// ".nomedia" gives ".nomedia (1)".
		int dot = name.lastIndexOf('.');
		String base = dot > 0 ? name.substring(0, dot) : name, ext = dot > 0 ? name.substring(dot) : "";
		File copy;
		int n = 1;
		// Numbers rise from 1 until a name is free, e.g. with "a (1).txt" taken, a.txt gives "a
		// (2).txt".
		do {
			copy = new File(file.getParent(), base + " (" + n++ + ")" + ext);
		} while (copy.exists());
		return copy.getAbsolutePath();
	}

	void paste() {
		// The clipboard is handed over and replaced by a new list, and Paste hides, so each
		// clipboard pastes once.
		startService(moveItems ? "Moving" : "Copying", g_path, clipboard);
		clipboard = new ArrayList<>();
		fm_paste.setVisibility(View.GONE);
	}

	/**
	 * Encrypts (variant 0) or decrypts the files with the password, then refreshes the list.
	 */
	void encrypt(int variant, ArrayList<String> paths, String password) {
		// Only 6 or 14 characters pass; any other length stops before encFile is called.
		if (password.length() != 6 && password.length() != 14) {
			toast("The password must have 6 or 14 characters!");
			return;
		}
		boolean done = new encryption().encFile(this, variant, paths, password);
		// A failed decryption is reported as a wrong password.
		toast(done ? (variant == 0 ? "Encrypted" : "Decrypted") : (variant == 0 ? "Encryption failed!" : "Wrong password!"));
		// The list is refreshed whether the operation worked or not.
		filemanager(g_path);
	}

	void search(String query) {
		if (query.trim().isEmpty()) {
			toast("Type something to search!");
			return;
		}
		pmanager();
		// Search builds its own intent with search_code and no returnpath; the Searching broadcast
		// opens searchResults when result is true.
		service = new Intent(this, services.class);
		service.putExtra(services.key, "Searching");
		service.putExtra(services.search_code, query);
		startService(service);
	}

	void searchResults() {
		// Copies services.catched so the dialog keeps its own list.
		searchlistresult = new ArrayList<>(services.catched);
		Dialog d = dialog(R.layout.list_dialog, R.style.zoom_dialog, searchlistresult.size() + " results");
		ListView list = (ListView) d.findViewById(R.id.dialog_list);
		list.setAdapter(new SListAdapter(this, searchlistresult));
		list.setOnItemClickListener((parent, view, position, id) -> {
			d.dismiss();
			// search_item is set before the listing so the hit's row is selected in its parent
			// folder.
			search_item = searchlistresult.get(position);
			filemanager(new File(search_item).getParent());
		});
	}

	/**
	 * Lets the user pick one folder inside parent, as modules lists its modules.
	 */
	void chooseFolder(String parent, Answer answer) {
		// Only subfolders are listed, sorted by path; none, or a parent that cannot be read, gives
		// the toast.
		File[] folders = new File(parent).listFiles(File::isDirectory);
		if (folders == null || folders.length == 0) {
			toast("No projects found!");
			return;
		}
		Arrays.sort(folders);
		Dialog d = dialog(R.layout.my_project_list, R.style.zoom_dialog, null);
		((TextView) d.findViewById(R.id.actionbar_dialog_title)).setText("Choose project");
		LinearLayout holder = (LinearLayout) d.findViewById(R.id.my_project_list_holder);
		for (File folder : folders) {
			View row = inflater.inflate(R.layout.my_project_list_row, holder, false);
			((TextView) row.findViewById(R.id.myp_title)).setText(folder.getName());
			((TextView) row.findViewById(R.id.myp_path)).setText(new misc().renamedPath(this, folder.getAbsolutePath()));
			row.findViewById(R.id.project_delete_holder).setVisibility(View.GONE);
			row.findViewById(R.id.my_project_list_row_holder).setOnClickListener(v -> {
				d.dismiss();
				answer.answered(folder.getAbsolutePath());
			});
			holder.addView(row);
		}
	}

	/**
	 * The picker: lists FFMarrays with RListAdapter, folders open, the up row goes to the parent,
	 * and the pick is handed on by rfilereader_tag.
	 */
	public void r_dialog() {
		// One picker at a time: a showing one is closed before the next is built.
		if (r_dialog != null && r_dialog.isShowing())
			r_dialog.dismiss();
		r_dialog = dialog(R.layout.r_dialog, R.style.fade_dialog, null);
		r_dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		TextView select = (TextView) r_dialog.findViewById(R.id.r_select);
		// Tag 26 picks a folder, so only then does the Select button show, and file taps do
		// nothing.
		select.setVisibility(rfilereader_tag == 26 ? View.VISIBLE : View.GONE);
		// The picker starts at the folder open in the main list.
		r_list(g_path);
	}

	void r_list(String folder) {
		// The picker sorts by name whatever sort_alpha says.
		FFMarrays = listing(folder, true);
		((TextView) r_dialog.findViewById(R.id.dialog_title)).setText(new misc().renamedPath(this, folder));
		ListView list = (ListView) r_dialog.findViewById(R.id.r_list);
		list.setAdapter(new RListAdapter(this, FFMarrays));
		list.setOnItemClickListener((parent, view, position, id) -> {
			File f = FFMarrays.get(position);
			if (f.isDirectory())
				r_list(f.getAbsolutePath());
			else if (rfilereader_tag != 26)
				picked(f);
		});
		// up is null at the filesystem top, where the up row does nothing.
		String up = new File(folder).getParent();
		r_dialog.findViewById(R.id.r_up).setOnClickListener(v -> {
			if (up != null)
				r_list(up);
		});
		r_dialog.setOnKeyListener((d, keyCode, event) -> {
			// Back inside the picker climbs one folder; at root or the top it returns false and
			// the dialog handles back itself.
			if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP || up == null || folder.equals(root))
				return false;
			r_list(up);
			return true;
		});
		// Select hands on the folder shown now; its button is visible only for tag 26.
		r_dialog.findViewById(R.id.r_select).setOnClickListener(v -> picked(new File(folder)));
	}

	/**
	 * Hands the picker's choice on by rfilereader_tag.
	 */
	void picked(File f) {
		// The picker closes first, and a copy failure in any case ends in one toast.
		r_dialog.dismiss();
		String path = f.getAbsolutePath();
		try {
			switch (rfilereader_tag) {
				case 0:
					// Tag 0 overwrites the file at tobereplace with the pick and relists the
					// folder.
					copyFile(f, new File(tobereplace));
					toast("Replaced " + new File(tobereplace).getName());
					filemanager(g_path);
					break;
				case 12:
					copyFile(f, modules.module_fullpath);
					modules.module_background_add(modules.module_fullpath);
					break;
				case 17:
					// Tag 17 copies the pick to all six album art files before default_album_add.
					for (File art : new File[]{checkers.art_file, checkers.art_fileA, checkers.art_fileB, checkers.art_fileC, checkers.art_fileD, checkers.art_fileE})
						copyFile(f, art);
					new checkers().default_album_add(checkers.art_file, checkers.art);
					break;
				case 25:
					// Tag 25 stores the path in tmusic's tag keyed by its id and shows the file
					// name.
					widget_lockscreen.tmusic.setTag(widget_lockscreen.tmusic.getId(), path);
					widget_lockscreen.tmusic.setText(f.getName());
					break;
				case 26:
					rg_path = path;
					diagnostics.select.setText("Search: " + f.getName());
					break;
				case PICTURE:
					copyFile(f, new File(prof_image_path));
					new ProgressManager().profile_pic_update(this);
					break;
				case BORDER:
					new File(custom_border_mpath).mkdirs();
					// BORDER runs encdecBorder mode 0 to write the pick into custom_border_mpath
					// under its own name, and the result picks the toast.
					toast(new encryption().encdecBorder(this, 0, null, path, custom_border_mpath + slash + f.getName()) ? "Border added" : "Invalid border!");
					break;
				case IMAGE:
					// IMAGE stores the path in the row image's tag under the image's id and
					// previews the decoded file.
					pickTarget.setTag(pickTarget.getId(), path);
					pickTarget.setImageBitmap(BitmapFactory.decodeFile(path));
					break;
			}
		} catch (IOException e) {
			toast("Error copying " + f.getName() + "!");
		}
	}

	static void copyFile(File source, File target) throws IOException {
		// The target's folders are made first and an existing target is overwritten; data moves in
		// 10 KB chunks until read returns -1.
		target.getParentFile().mkdirs();
		InputStream in = new FileInputStream(source);
		OutputStream out = new FileOutputStream(target);
		byte[] buf = new byte[10 * 1024];
		for (int n = in.read(buf); n != -1; n = in.read(buf))
			out.write(buf, 0, n);
		in.close();
		out.close();
	}

	/**
	 * Mode 12: the text editor on textfile_tobe_open, with find, font, alignment, the viewers
	 * of .xml and .html files, and Save through the service.
	 */
	public void primary_dialog(int mode, String a, String b) {
		// The file to edit comes from textfile_tobe_open, which openFile sets just before the
		// call.
		File file = new File(textfile_tobe_open);
		Dialog d = dialog(R.layout.text_editor, R.style.fade_dialog, file.getName());
		d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		teditor = (EditText) d.findViewById(R.id.teditor);
		EditText query = (EditText) d.findViewById(R.id.te_query);
		// A read failure still opens the editor, empty, with a toast.
		try {
			teditor.setText(new String(Files.readAllBytes(file.toPath())));
		} catch (IOException e) {
			toast("Cannot read " + file.getName() + "!");
		}
		d.findViewById(R.id.te_find).setOnClickListener(v -> {
			if (!new save().stringSearch(teditor.getText().toString(), query.getText().toString()))
				toast("Not found!");
		});
		d.findViewById(R.id.te_next).setOnClickListener(v -> {
			if (!new save().nextstringSearch(teditor.getText().toString(), query.getText().toString()))
				toast("Not found!");
		});
		d.findViewById(R.id.te_font).setOnClickListener(v -> new save().font_selector_dialog(this, teditor));
		d.findViewById(R.id.te_align).setOnClickListener(v -> new save().nt_align_selector_dialog(this, teditor, (TextView) d.findViewById(R.id.te_align_label)));
		// Save sends path and text through the service, which relists the file's folder
		// afterwards.
		d.findViewById(R.id.te_save).setOnClickListener(v -> startService("Saving text", file.getParent(), list(file.getAbsolutePath(), teditor.getText().toString())));
		d.findViewById(R.id.te_viewer).setOnClickListener(v -> {
			String name = file.getName().toLowerCase();
			if (name.endsWith(".xml")) {
				try {
					// A parse failure toasts and keeps the editor open; success closes it and
					// shows the color, string, bool, integer and dimen elements.
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
					d.dismiss();
					new checkers().colorsXml(this, doc.getElementsByTagName("color"), doc.getElementsByTagName("string"),
							doc.getElementsByTagName("bool"), doc.getElementsByTagName("integer"), doc.getElementsByTagName("dimen"));
				} catch (Exception e) {
					toast("Invalid xml file!");
				}
			} else if (name.endsWith(".html") || name.endsWith(".htm")) {
				d.dismiss();
				new checkers().htmlViewer(this, file.getAbsolutePath());
			} else {
				toast("No viewer for this file!");
			}
		});
	}

	/**
	 * Mode 2: the theme array[2] already stands in mythemes_folder. Replace deletes it and builds
	 * the theme again with the same extras modules sends.
	 */
	public void third_dialog(int mode, ArrayList<String> array) {
		File theme = new File(mythemes_folder, array.get(2));
		Dialog d = dialog(R.layout.exists_lockscreen_widget_notice, R.style.zoom_dialog, null);
		((TextView) d.findViewById(R.id.lwnTitle)).setText("Notice");
		((TextView) d.findViewById(R.id.lwnMessage)).setText(theme.getName() + " already exists in " + new File(mythemes_folder).getName() + ". Replace it?");
		// The continue button is relabelled Cancel and only closes the notice.
		TextView cancel = (TextView) d.findViewById(R.id.lwnContinue);
		cancel.setText("Cancel");
		cancel.setOnClickListener(v -> d.dismiss());
		d.findViewById(R.id.lwnReplace).setOnClickListener(v -> {
			d.dismiss();
			loading_dialog("Rebuilding theme");
			// The flag and loading dialog are set before the build starts; the Building theme
			// broadcast clears both.
			compress_theme_service = true;
			startService("Building theme", mythemes_folder, array);
		});
	}

	/**
	 * A loading dialog with the turning icon, kept in the static field of the same name.
	 */
	public void loading_dialog(String message) {
		loading_dialog = dialog(R.layout.loading_fetch_lyrics, R.style.fade_dialog, null);
		// The user cannot dismiss it; checkUpdate and the Building theme broadcast cancel it.
		loading_dialog.setCancelable(false);
		loading_dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView text = (TextView) loading_dialog.findViewById(R.id.loading_fetch_text);
		text.setTypeface(font_regular);
		text.setText(message);
		text.setVisibility(View.VISIBLE);
		loading_dialog.findViewById(R.id.loading_fetch_image).startAnimation(rotate);
	}

	/**
	 * Says how to grant SD-card access and asks for the card's document tree.
	 */
	public void permissions_guide_dialog() {
		Dialog d = dialog(R.layout.warning_dialog, R.style.zoom_dialog, null);
		((TextView) d.findViewById(R.id.warningTitle)).setText("SD card access");
		((TextView) d.findViewById(R.id.warningMessage)).setText("To write on the SD card, choose its root folder in the next screen and allow access.");
		d.findViewById(R.id.warningHide).setVisibility(View.GONE);
		d.findViewById(R.id.warningHideTitle).setVisibility(View.GONE);
		TextView ok = (TextView) d.findViewById(R.id.warningOk);
		ok.setText("Choose SD card");
		ok.setOnClickListener(v -> {
			d.dismiss();
			// The user chooses a document tree, and the answer arrives in onActivityResult under
			// SD_CARD.
			startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), SD_CARD);
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != SD_CARD || resultCode != RESULT_OK || data == null)
			return;
		Uri tree = data.getData();
		// Persisting the read and write grant keeps access to the tree after the app restarts.
		getContentResolver().takePersistableUriPermission(tree, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		documentfile = DocumentFile.fromTreeUri(this, tree);
		// The volume part of the tree id before ':' becomes the card's path, e.g. id
		// ABCD-1234:Music gives /storage/ABCD-1234.
		externalWithPermissions = "/storage/" + DocumentsContract.getTreeDocumentId(tree).split(":")[0];
		// The services build on the card inside the app's own folder there, so it must exist.
		getExternalFilesDirs(null);
		toast("SD card granted");
	}

	/**
	 * Switches root between internal storage and the granted SD card.
	 */
	void selectStorage() {
		// With no card granted, the guide opens; after a grant each tap swaps root between
		// internal storage and the card and relists it.
		if (externalWithPermissions.isEmpty()) {
			permissions_guide_dialog();
			return;
		}
		boolean internal = root.equals(internalStorage);
		root = internal ? externalWithPermissions : internalStorage;
		select_storage.setText(internal ? "SD Card" : "Internal Storage");
		drawLayout.closeDrawer(Gravity.START);
		filemanager(root);
	}
}
