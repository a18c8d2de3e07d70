/*
 * Builds and drives three dialogs: a selector that shows a theme's details and preview images and
 * lets the user tick package names, a background dialog for one module, and a list for choosing
 * that module. Ticked names live in the static checks list and are counted in packagecount. The
 * package-list file at mainactivity.packageList holds the same names, and each tick, select-all or
 * restore rewrites that file in full. The OK listener passes themePath, destPath and title to a
 * rebuild check, then on to a third dialog or a background service. In the background dialog,
 * picking a module row sets module_fullpath and the select view's tag, and the background and
 * remove listeners act only when that tag is set.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class modules {
	/**
	 * Names ticked in the package selector, in the order they were ticked. It is static so every
	 * row, select-all and restore listener edits one list, and each themeinfo_package_selector
	 * call replaces it with a new list.
	 */
	public static ArrayList<String> checks;
	/**
	 * Number of ticked rows. The selector shows the "deselect" icon only when this equals the
	 * holder's child count.
	 */
	int packagecount;
	Typeface font;
	mainactivity cont;
	LayoutInflater inflater;
	String slash;
	/**
	 * Names read from the package file, used to decide which rows start ticked.
	 */
	ArrayList<String> package_list;
	/**
	 * Background image path of the chosen module. It is reset to null each time the background
	 * dialog opens and stays null until a module row is clicked.
	 */
	public static File module_fullpath;
	/**
	 * Each dialog is kept in a static field so that a later call can dismiss one that is still
	 * showing before it builds a new one.
	 */
	public static Dialog tpdialog;
	public static Dialog mldialog;
	public static Dialog mbdialog;

	/**
	 * Copies shared UI values from mainactivity's static fields, so those must already be set when
	 * this object is created.
	 */
	public modules() {
		font = mainactivity.font_regular;
		inflater = mainactivity.inflater;
		slash = mainactivity.slash;
	}

	/**
	 * Closes the package selector without writing anything, so the file keeps whatever the last
	 * row or select-all click saved.
	 */
	class ThemeDialogCancelListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			tpdialog.dismiss();
		}
	}

	/**
	 * Resets the selection to the default list: it deletes the saved file, reloads the list
	 * through the misc helper, re-ticks the matching rows and writes the result back to the file.
	 */
	class RestoreDefaultClickListener implements View.OnClickListener {
		private final LinearLayout holder;
		private final File packageFile;
		private final misc miscHelper;
		private final mainactivity activity;
		private final ImageView selectAll;

		RestoreDefaultClickListener(File packageFile, misc miscHelper,
				mainactivity activity, LinearLayout holder, ImageView selectAll) {
			this.packageFile = packageFile;
			this.miscHelper = miscHelper;
			this.activity = activity;
			this.holder = holder;
			this.selectAll = selectAll;
		}

		@Override
		public void onClick(View v) {
			try {
				String str = "";
				checks.clear();
				// The file is deleted before the reload, so the reload finds no saved file at this
				// path.
				packageFile.delete();
				packagecount = 0;
				package_list = miscHelper.getPackageListFromFile(activity,
						packageFile);
				// Every row is first set to unticked with tag "0" and then ticked again if its
				// title is in the reloaded list. For example, with rows a, b, c and a list holding
				// only b, only b ends ticked, packagecount is 1 and the file holds "b".
				for (int i = 0; i < holder.getChildCount(); i++) {
					View child = holder.getChildAt(i);
					ImageView icheck = (ImageView) child
							.findViewById(R.id.package_selector_check);
					TextView title = (TextView) child
							.findViewById(R.id.package_selector_title);
					icheck.setImageResource(R.drawable.ic_uncheck);
					title.setTag(R.id.package_selector_title, "0");
					if (package_list.contains(title.getText().toString())) {
						icheck.setImageResource(R.drawable.ic_check);
						title.setTag(R.id.package_selector_title, "1");
						packagecount++;
						str += title.getText().toString() + "\n";
						checks.add(title.getText().toString());
					}
				}
				if (!packageFile.getParentFile().exists()) {
					packageFile.getParentFile().mkdirs();
				}
				FileWriter fw = new FileWriter(packageFile);
				// trim drops the trailing newline, so "a\nb\n" is written as "a\nb".
				fw.append(str.trim());
				fw.flush();
				fw.close();
				// With no rows, 0 equals 0, so the select-all state becomes "1".
				if (packagecount == holder.getChildCount()) {
					selectAll.setTag(R.id.package_selector_selectall, "1");
					selectAll.setImageResource(R.drawable.ic_deselect);
				} else {
					selectAll.setTag(R.id.package_selector_selectall, "0");
					selectAll.setImageResource(R.drawable.ic_select);
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Toggles one row. The row's state is held as "1" (ticked) or "0" in the title's tag under the
	 * key R.id.package_selector_title, and the click writes the whole checks list to the file.
	 */
	class PackageRowClickListener implements View.OnClickListener {
		private final LinearLayout holder;
		private final TextView title;
		private final File packageFile;
		private final ImageView checkIcon;
		private final ImageView selectAll;
		private final mainactivity activity;

		PackageRowClickListener(TextView title, File packageFile,
				ImageView checkIcon, ImageView selectAll,
				LinearLayout holder, mainactivity activity) {
			this.title = title;
			this.packageFile = packageFile;
			this.checkIcon = checkIcon;
			this.selectAll = selectAll;
			this.holder = holder;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			try {
				// Unticking removes the name, then rebuilds the file text from the remaining
				// names, skipping blank entries.
				if (title.getTag(R.id.package_selector_title).equals("1")) {
					title.setTag(R.id.package_selector_title, "0");
					checks.remove(title.getText().toString());
					String str = "";
					for (int i = 0; i < checks.size(); i++) {
						if (!checks.get(i).trim().isEmpty()) {
							str += checks.get(i) + "\n";
						}
					}
					if (!packageFile.getParentFile().exists()) {
						packageFile.getParentFile().mkdirs();
					}
					FileWriter fw = new FileWriter(packageFile);
					fw.append(str);
					fw.flush();
					fw.close();
					checkIcon.setImageResource(R.drawable.ic_uncheck);
					// One row is now unticked, so select-all always drops back to "0" here.
					packagecount--;
					selectAll.setTag(R.id.package_selector_selectall, "0");
					selectAll.setImageResource(R.drawable.ic_select);
				} else {
					title.setTag(R.id.package_selector_title, "1");
					// Removing before adding keeps each name in checks at most once, and a newly
					// ticked name goes to the end, so the file lists names in tick order.
					checks.remove(title.getText().toString());
					checks.add(title.getText().toString());
					String str = "";
					for (int i = 0; i < checks.size(); i++) {
						if (!checks.get(i).trim().isEmpty()) {
							str += checks.get(i) + "\n";
						}
					}
					if (!packageFile.getParentFile().exists()) {
						packageFile.getParentFile().mkdirs();
					}
					FileWriter fw = new FileWriter(packageFile);
					fw.append(str.trim());
					fw.flush();
					fw.close();
					checkIcon.setImageResource(R.drawable.ic_check);
					if (mainactivity.in_app)
						mainactivity.mche.start();
					packagecount++;
					// Select-all switches to "1" only when this tick completes the set. For
					// example, with 3 rows the count goes from 2 to 3, which matches the 3 rows.
					if (packagecount == holder.getChildCount()) {
						selectAll.setTag(R.id.package_selector_selectall, "1");
						selectAll.setImageResource(R.drawable.ic_deselect);
					}
				}
			} catch (IOException e) {
				activity.toast("Something went wrong!");
			}
		}
	}

	/**
	 * Acts on the select-all tag: "1" means every row is ticked, so a click unticks all of them;
	 * any other value ticks every row.
	 */
	class SelectAllClickListener implements View.OnClickListener {
		private final ImageView selectAll;
		private final LinearLayout holder;
		private final File packageFile;
		private final mainactivity activity;

		SelectAllClickListener(ImageView selectAll, LinearLayout holder,
				File packageFile, mainactivity activity) {
			this.selectAll = selectAll;
			this.holder = holder;
			this.packageFile = packageFile;
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// checks is cleared before either branch runs. The deselect branch leaves it empty,
			// and the select branch refills it from every row in display order.
			checks.clear();
			try {
				if (selectAll.getTag(R.id.package_selector_selectall).equals(
						"1")) {
					packagecount = 0;
					for (int i = 0; i < holder.getChildCount(); i++) {
						View child = holder.getChildAt(i);
						ImageView icheck = (ImageView) child
								.findViewById(R.id.package_selector_check);
						TextView title = (TextView) child
								.findViewById(R.id.package_selector_title);
						icheck.setImageResource(R.drawable.ic_uncheck);
						title.setTag(R.id.package_selector_title, "0");
					}
					if (!packageFile.getParentFile().exists()) {
						packageFile.getParentFile().mkdirs();
					}
					FileWriter fw = new FileWriter(packageFile);
					// Deselecting writes an empty file rather than deleting it, so the reload in
					// RestoreDefaultClickListener still has a separate effect.
					fw.append("");
					fw.flush();
					fw.close();
					selectAll.setTag(R.id.package_selector_selectall, "0");
					selectAll.setImageResource(R.drawable.ic_select);
				} else {
					packagecount = 0;
					String str = "";
					for (int i = 0; i < holder.getChildCount(); i++) {
						View child = holder.getChildAt(i);
						ImageView icheck = (ImageView) child
								.findViewById(R.id.package_selector_check);
						TextView title = (TextView) child
								.findViewById(R.id.package_selector_title);
						icheck.setImageResource(R.drawable.ic_check);
						title.setTag(R.id.package_selector_title, "1");
						str += title.getText().toString() + "\n";
						checks.add(title.getText().toString());
					}
					if (!packageFile.getParentFile().exists()) {
						packageFile.getParentFile().mkdirs();
					}
					FileWriter fw = new FileWriter(packageFile);
					fw.append(str.trim());
					fw.flush();
					fw.close();
					// The count is set straight to the row count instead of being counted in the
					// loop.
					packagecount = holder.getChildCount();
					selectAll.setTag(R.id.package_selector_selectall, "1");
					selectAll.setImageResource(R.drawable.ic_deselect);
				}
			} catch (IOException e) {
				activity.toast("Something went wrong!");
			}

		}
	}

	/**
	 * Dismisses any showing selector and opens a full-screen, transparent, undimmed dialog. It
	 * fills the header from themeInfo.xml under themePath, adds one preview per file in the
	 * theme's drawable-xxhdpi folder, builds one row per package name, wires the listeners to
	 * shared views and the package file, and finally sets the select-all state from packagecount.
	 */
	public void themeinfo_package_selector(mainactivity cont,
			String themePath, String destPath, String title) {
		if (tpdialog != null) {
			if (tpdialog.isShowing())
				tpdialog.dismiss();
		}
		this.cont = cont;
		tpdialog = new Dialog(this.cont);
		tpdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		tpdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		tpdialog.setCancelable(true);
		tpdialog.getWindow().setDimAmount(0.0f);
		tpdialog.setContentView(R.layout.theme_package_selector);
		tpdialog.getWindow().setGravity(Gravity.CENTER);
		tpdialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
		tpdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		tpdialog.show();
		LinearLayout layout = (LinearLayout) tpdialog
				.findViewById(R.id.package_selector_holder);
		LinearLayout himg = (LinearLayout) tpdialog
				.findViewById(R.id.theme_previews_package_selector_listview);
		TextView pstitle = (TextView) tpdialog.findViewById(R.id.pstitle);
		TextView psversion = (TextView) tpdialog.findViewById(R.id.psversion);
		TextView psauthor = (TextView) tpdialog.findViewById(R.id.psauthor);
		TextView psdesc = (TextView) tpdialog.findViewById(R.id.psdesc);
		TextView psmodulestitle = (TextView) tpdialog
				.findViewById(R.id.psmodulestitle);
		TextView cancel = (TextView) tpdialog
				.findViewById(R.id.build_mytheme_cancel);
		TextView ok = (TextView) tpdialog.findViewById(R.id.build_mytheme);
		ImageView restore = (ImageView) tpdialog
				.findViewById(R.id.package_selector_restore_default);
		ImageView selectall = (ImageView) tpdialog
				.findViewById(R.id.package_selector_selectall);
		pstitle.setTypeface(font);
		psversion.setTypeface(font);
		psauthor.setTypeface(font);
		psdesc.setTypeface(font);
		psmodulestitle.setTypeface(font);
		cancel.setTypeface(font);
		ok.setTypeface(font);
		layout.removeAllViews();
		himg.removeAllViews();
		// theme info
		File theme_info_file = new File(themePath + "/themeInfo.xml");
		// The whole file is read into one trimmed string. An empty file, or one without both the
		// expected root open and close tags, leaves the header texts as they are.
		if (theme_info_file.exists()) {
			try {
				StringBuilder sb = new StringBuilder();
				BufferedReader br = new BufferedReader(new FileReader(
						theme_info_file));
				String line;
				while ((line = br.readLine()) != null) {
					sb.append(line + "\n");
				}
				br.close();
				String code = sb.toString().trim();
				if (!code.isEmpty()) {
					if (code.contains("<OppoSmartPhoneThemeInfo>")
							&& code.contains("</OppoSmartPhoneThemeInfo>")) {
						// openTags and closeTags are parallel arrays. Index i in each names the
						// opening and closing tag of the same field, and the branch for each i
						// depends on that order.
						String[] openTags = "<Summary>;<VersionName>;<VersionCode>;<Author>;<Description>;<LastModifyTime>"
								.split(";");
						String[] closeTags = "</Summary>;</VersionName>;</VersionCode>;</Author>;</Description>;</LastModifyTime>"
								.split(";");
						// Each value runs from the first open tag up to the first close tag, and
						// the open tag text is then removed. For example, "<Author>Ann</Author>"
						// gives "<Author>Ann" and then "Ann". The version code is appended after a
						// dot, so name 1.2 and code 5 show "1.2.5". The last-modified value is
						// added below the description.
						for (int i = 0; i < openTags.length; i++) {
							if (i == 0 && code.contains(openTags[i])
									&& code.contains(closeTags[i])) {
								String val = code.substring(
										code.indexOf(openTags[i]),
										code.indexOf(closeTags[i]));
								val = val.replace(openTags[i], "");
								pstitle.setText(val);
							} else if (i == 1 && code.contains(openTags[i])
									&& code.contains(closeTags[i])) {
								String val = code.substring(
										code.indexOf(openTags[i]),
										code.indexOf(closeTags[i]));
								val = val.replace(openTags[i], "");
								psversion.setText(val);
							} else if (i == 2 && code.contains(openTags[i])
									&& code.contains(closeTags[i])) {
								String val = code.substring(
										code.indexOf(openTags[i]),
										code.indexOf(closeTags[i]));
								val = val.replace(openTags[i], "");
								psversion.append("." + val);
							} else if (i == 3 && code.contains(openTags[i])
									&& code.contains(closeTags[i])) {
								String val = code.substring(
										code.indexOf(openTags[i]),
										code.indexOf(closeTags[i]));
								val = val.replace(openTags[i], "");
								psauthor.setText(val);
							} else if (i == 4 && code.contains(openTags[i])
									&& code.contains(closeTags[i])) {
								String val = code.substring(
										code.indexOf(openTags[i]),
										code.indexOf(closeTags[i]));
								val = val.replace(openTags[i], "");
								psdesc.setText(val);
							} else if (i == 5 && code.contains(openTags[i])
									&& code.contains(closeTags[i])) {
								String val = code.substring(
										code.indexOf(openTags[i]),
										code.indexOf(closeTags[i]));
								val = val.replace(openTags[i], "");
								psdesc.append("\n\nLast updated on " + val);
							}
						}

					}
				}
			} catch (IOException e) {
			}
		}
		// preview images
		File pimages = new File(themePath + "/picture/res/drawable-xxhdpi");
		// Each file in the folder gets its own row and is decoded at full size. A file that cannot
		// be decoded gives a null bitmap, which leaves that image empty.
		if (pimages.exists()) {
			File[] imgs = new File(themePath + "/picture/res/drawable-xxhdpi")
					.listFiles();
			if (imgs.length > 0) {
				for (int i = 0; i < imgs.length; i++) {
					View v = inflater.inflate(
							R.layout.theme_previews_package_selector_listview_row,
							null);
					himg.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					ImageView img = (ImageView) v.findViewById(R.id.ps_preview);
					Bitmap bitmap = BitmapFactory.decodeFile(imgs[i]
							.getAbsolutePath());
					img.setImageBitmap(bitmap);
				}
			}
		}
		// packages
		File packageFile = new File(mainactivity.packageList);
		misc miscHelper = new misc();
		checks = new ArrayList<>();
		// Rows are built only when destPath exists; otherwise no rows are added.
		if (new File(destPath).exists()) {
			package_list = miscHelper.getPackageListFromFile(this.cont,
					packageFile);
			File[] sfolders = new File(destPath).listFiles();
			packagecount = 0;
			ArrayList<String> packages = new ArrayList<>();
			// The theme folder's name is taken from the parent of themeInfo.xml, which is the last
			// part of themePath. For example, a themePath ending in "Blue" is checked at
			// main_folder + "/.lockscreen/Blue". When present, these entries are listed before
			// destPath's own entries.
			File lockscreenFolder = new File(mainactivity.main_folder
					+ "/.lockscreen/" + theme_info_file.getParentFile().getName());
			File widgetFolder = new File(mainactivity.main_folder + "/.widget/"
					+ theme_info_file.getParentFile().getName());
			if (lockscreenFolder.exists())
				packages.add("lockscreen");
			if (widgetFolder.exists())
				packages.add("widget");
			// Every entry of destPath, file or folder, becomes a candidate name after trimming.
			for (int i = 0; i < sfolders.length; i++) {
				packages.add(sfolders[i].getName().trim());
			}
			for (int i = 0; i < packages.size(); i++) {
				String app = packages.get(i);
				// Empty names get no row, so the row count can be lower than packages.size().
				if (!app.isEmpty()) {
					View v = inflater.inflate(
							R.layout.theme_package_selector_row, null);
					layout.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					RelativeLayout row = (RelativeLayout) v
							.findViewById(R.id.package_selector_row_holder);
					TextView ttitle = (TextView) v
							.findViewById(R.id.package_selector_title);
					ImageView icheck = (ImageView) v
							.findViewById(R.id.package_selector_check);
					ttitle.setTypeface(font);
					ttitle.setText(app);
					ttitle.setTag(R.id.package_selector_title, "0");
					// A row starts ticked only when its exact name is in the saved list.
					if (package_list.contains(app)) {
						icheck.setImageResource(R.drawable.ic_check);
						ttitle.setTag(R.id.package_selector_title, "1");
						packagecount++;
						checks.add(app);
					}
					row.setOnClickListener(new PackageRowClickListener(ttitle,
							packageFile, icheck, selectall, layout, cont));
				}
			}
		}

		restore.setOnClickListener(new RestoreDefaultClickListener(packageFile,
				miscHelper, cont, layout, selectall));
		selectall.setOnClickListener(new SelectAllClickListener(selectall,
				layout, packageFile, cont));
		// The OK listener captures the title and both paths as they were when the dialog opened.
		ok.setOnClickListener(new RebuildThemeClickListener(title, themePath,
				destPath));
		cancel.setOnClickListener(new ThemeDialogCancelListener());

		// This sets the select-all state the dialog opens with, using the same rule as the
		// listeners: "1" only when every row is ticked.
		if (packagecount == layout.getChildCount()) {
			selectall.setTag(R.id.package_selector_selectall, "1");
			selectall.setImageResource(R.drawable.ic_deselect);
		} else {
			selectall.setTag(R.id.package_selector_selectall, "0");
			selectall.setImageResource(R.drawable.ic_select);
		}
	}

	/**
	 * Starts a rebuild. It refuses while mainactivity.service is set. Otherwise it shows a loading
	 * dialog and runs checkRebuild. On "ok" it goes to third_dialog when the output folder
	 * mythemes_folder/title already exists, and otherwise starts the service. Any other result
	 * goes to rebuildNotice.
	 */
	class RebuildThemeClickListener implements View.OnClickListener {
		private final String title;
		private final String themePath;
		private final String destPath;

		RebuildThemeClickListener(String title, String themePath, String destPath) {
			this.title = title;
			this.themePath = themePath;
			this.destPath = destPath;
		}

		@Override
		public void onClick(View v) {
			String mtheme = mainactivity.mythemes_folder + slash + title;
			File me = new File(mtheme);
			// A non-null service counts as a running process, and the branch below sets it, so a
			// second click after starting shows only the toast.
			if (mainactivity.service != null) {
				cont.toast(cont.getString(R.string.ongoing_process));
			} else {
				cont.loading_dialog("Rebuilding theme");
				checkers ck = new checkers();
				String rebuild = ck.checkRebuild(themePath, destPath);
				if (rebuild.equals("ok")) {
					// All three lists, both here and for rebuildNotice, use the same order:
					// themePath, destPath, title.
					ArrayList<String> files = new ArrayList<>();
					if (me.exists()) {
						files.add(themePath);
						files.add(destPath);
						files.add(title);
						mainactivity.loading_dialog.cancel();
						cont.third_dialog(2, files);
					} else {
						files.add(themePath);
						files.add(destPath);
						files.add(title);
						cont.pmanager();
						// The flag and the intent extras are set before startService so that they
						// are in place when the service starts.
						mainactivity.compress_theme_service = true;
						mainactivity.service = new Intent(cont, services.class);
						mainactivity.service.putExtra("key", "Building theme");
						mainactivity.service.putStringArrayListExtra("arrays",
								files);
						mainactivity.service.putExtra("returnpath",
								mainactivity.mythemes_folder);
						cont.startService(mainactivity.service);
					}
				} else {
					ArrayList<String> p = new ArrayList<String>();
					p.add(themePath);
					p.add(destPath);
					p.add(title);
					ck.rebuildNotice(cont, rebuild, p, me);
					mainactivity.loading_dialog.cancel();
				}
			}
		}

	}

	/**
	 * Opens the background dialog for the modules under sourcePath. The select view's tag starts
	 * as "" and module_fullpath as null, meaning no module is chosen yet.
	 */
	public void modules_background_dialog(mainactivity cont,
			final String sourcePath) {
		if (mbdialog != null) {
			if (mbdialog.isShowing())
				mbdialog.dismiss();
		}
		this.cont = cont;
		mbdialog = new Dialog(this.cont);
		mbdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mbdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mbdialog.setCancelable(true);
		mbdialog.getWindow().setDimAmount(0.0f);
		mbdialog.setContentView(R.layout.modules_background);
		mbdialog.getWindow().setGravity(Gravity.CENTER);
		mbdialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
		mbdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mbdialog.show();
		final ImageView mbg = (ImageView) mbdialog
				.findViewById(R.id.modules_background);
		TextView module_title = (TextView) mbdialog
				.findViewById(R.id.module_title);
		TextView module_desc = (TextView) mbdialog
				.findViewById(R.id.module_desc);
		TextView remove_module_background = (TextView) mbdialog
				.findViewById(R.id.remove_module_background);
		final TextView select_module = (TextView) mbdialog
				.findViewById(R.id.select_module);
		module_title.setTypeface(font);
		module_desc.setTypeface(font);
		remove_module_background.setTypeface(font);
		select_module.setTypeface(font);
		// The tag is keyed by the view's own id, and an empty string means nothing is selected.
		// Both the background and remove listeners check this.
		select_module.setTag(select_module.getId(), "");
		module_fullpath = null;
		mbg.setOnClickListener(new ModuleBackgroundClickListener(select_module));
		select_module.setOnClickListener(new SelectModuleClickListener(sourcePath, select_module));
		remove_module_background.setOnClickListener(new RemoveBackgroundClickListener(select_module, mbg));
		
	}

	/**
	 * Static, and it reads its view from mbdialog, so modules_background_dialog must have run
	 * first. It shows the decoded image when the file exists and the no_wallpaper placeholder when
	 * it does not.
	 */
	public static void module_background_add(File bkg) {

		ImageView mbg = (ImageView) mbdialog
				.findViewById(R.id.modules_background);
		if (bkg.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(bkg.getAbsolutePath());
			mbg.setImageBitmap(bitmap);
			System.gc();
		} else {
			mbg.setImageResource(R.drawable.no_wallpaper);
		}
	}

	/**
	 * Lists each entry of mods as a row that uses the cont set by the last dialog method. Names
	 * starting with "." are shown in gray, the delete control is hidden, and the path is shown
	 * through misc.renamedPath.
	 */
	private void modules_list_dialog(File[] mods, final TextView sm) {
		if (mldialog != null) {
			if (mldialog.isShowing())
				mldialog.dismiss();
		}
		mldialog = new Dialog(cont);
		mldialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mldialog.setCancelable(true);
		mldialog.getWindow().setDimAmount(0.2f);
		mldialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mldialog.setContentView(R.layout.my_project_list);
		mldialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
		mldialog.getWindow().setGravity(Gravity.CENTER);
		mldialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mldialog.show();
		TextView title = (TextView) mldialog
				.findViewById(R.id.actionbar_dialog_title);
		ImageView icon = (ImageView) mldialog
				.findViewById(R.id.actionbar_dialog_icon);
		title.setTypeface(font);
		title.setText("Choose module");
		icon.setImageResource(R.drawable.ic_mythemes);
		LinearLayout layout = (LinearLayout) mldialog
				.findViewById(R.id.my_project_list_holder);
		layout.removeAllViews();
		for (int i = 0; i < mods.length; i++) {
			// Each row has its own try, so a row that throws shows a toast and the loop goes on to
			// the next entry.
			try {
				View v = inflater.inflate(R.layout.my_project_list_row, null);
				layout.addView(v, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				RelativeLayout row = (RelativeLayout) v
						.findViewById(R.id.my_project_list_row_holder);
				ImageView iicon = (ImageView) v.findViewById(R.id.myp_icon);
				TextView ttitle = (TextView) v.findViewById(R.id.myp_title);
				TextView tpath = (TextView) v.findViewById(R.id.myp_path);
				LinearLayout delete_holder = (LinearLayout) v
						.findViewById(R.id.project_delete_holder);
				final String module = mods[i].getName();
				final String m = mods[i].getAbsolutePath();
				String md = new misc().renamedPath(cont, m);
				delete_holder.setVisibility(View.GONE);
				iicon.setImageResource(R.drawable.ic_mythemes);
				ttitle.setTypeface(font);
				tpath.setTypeface(font);
				ttitle.setText(module);
				tpath.setText(md);
				if (module.startsWith("."))
					ttitle.setTextColor(cont.getResources().getColor(
							R.color.gray));
				row.setOnClickListener(new ModuleItemClickListener(m, sm, module));
			} catch (Exception o) {
				cont.toast("Error loading list!");
			}
		}
	}

	/**
	 * Opens r_dialog only after a module is chosen (non-empty tag), setting rfilereader_tag first.
	 */
	class ModuleBackgroundClickListener implements View.OnClickListener {
		private final TextView select;

		ModuleBackgroundClickListener(TextView select) {
			this.select = select;
		}

		@Override
		public void onClick(View v) {
			if (!select.getTag(select.getId()).toString().isEmpty()) {
				mainactivity.rfilereader_tag = 12;
				cont.r_dialog();
			} else {
				cont.toast("Please select a module name!");
			}
		}
	}

	class SelectModuleClickListener implements View.OnClickListener {
		private final String sourcePath;
		private final TextView select;

		SelectModuleClickListener(String sourcePath, TextView select) {
			this.sourcePath = sourcePath;
			this.select = select;
		}

		@Override
		public void onClick(View v) {
			// listFiles gives null when sourcePath is missing or is not a directory, and null and
			// an empty array both give the same toast.
			File[] mods = new File(sourcePath).listFiles();
			if (mods != null && mods.length > 0) {
				modules_list_dialog(mods, select);
			} else {
				cont.toast("No modules found!");
			}
		}
	}

	class RemoveBackgroundClickListener implements View.OnClickListener {
		private final TextView select;
		private final ImageView background;

		RemoveBackgroundClickListener(TextView select, ImageView background) {
			this.select = select;
			this.background = background;
		}

		@Override
		public void onClick(View v) {
			// Needs both the tag and module_fullpath, which ModuleItemClickListener always sets
			// together.
			if (!select.getTag(select.getId()).toString().isEmpty()) {
				if (module_fullpath != null) {
					String name = module_fullpath.getName();
					// Two parents up from the image is the res folder that holds drawable-xxhdpi,
					// and the image's file name is passed as both name arguments.
					File refpath = module_fullpath.getParentFile().getParentFile();
					new misc().systemui_icons_cleaner(name, name, refpath);
					background.setImageResource(R.drawable.no_wallpaper);
					cont.toast("Background removed!");
					if (mainactivity.in_app)
						mainactivity.mp.start();
				} else {
					cont.toast("Please select a module name!");
				}

			} else {
				cont.toast("Please select a module name!");
			}
		}
	}

	/**
	 * Builds a fixed path to the background image inside the chosen module, shows it or the
	 * placeholder, stores the module name in the select view's tag and text, and closes the list.
	 * module_fullpath is set even when that file does not exist.
	 */
	class ModuleItemClickListener implements View.OnClickListener {
		private final String path;
		private final TextView select;
		private final String title;

		ModuleItemClickListener(String path, TextView select, String title) {
			this.path = path;
			this.select = select;
			this.title = title;
		}

		@Override
		public void onClick(View v) {
			module_fullpath = new File(path
					+ "/oppo-framework-res/res/drawable-xxhdpi/oppo_listview_spring_background.9.png");
			module_background_add(module_fullpath);
			select.setTag(select.getId(), title);
			select.setText(title);
			mldialog.dismiss();
		}
	}
}
