/*
 * Writes a theme's edited resources to disk and hosts the pick-list dialogs used while editing it.
 * Its fields copy mainactivity's static state when an instance is built: target folders, color
 * strings, and the row layouts whose child views carry each picked image path and black/white flag
 * as keyed tags. The save methods walk those rows, pass the target file names and a res folder to
 * misc.systemui_icons_cleaner, then stream the picked image into fixed drawable-xxhdpi names;
 * colors are merged into assets colors.xml files from asset templates. Each dialog method keeps
 * its Dialog in a field, and the inner listener classes write the choice back and dismiss through
 * that field.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * The only state this class owns is the four dialog fields, fsdialog, fontslist and colr; every
 * other field is read from mainactivity, so a new instance is needed before the save methods can
 * see a path, color or index that mainactivity has since reassigned.
 */
public class save {
	/**
	 * Holds the open font dialog; FontItemClickListener dismisses through this field, so it always
	 * closes the dialog created last.
	 */
	private Dialog fsdialog;
	/**
	 * Filled by font_selector_dialog from the fonts asset folder; it is reset to null at the start
	 * of each call.
	 */
	private String[] fontslist;
	/**
	 * These initializers run once per new instance. Strings, the int and array references keep the
	 * values mainactivity held at that moment, so a later reassignment there is not seen; views,
	 * layouts and arrays are the same objects, so rows added to a layout later are still visible.
	 */
	LayoutInflater inflater = mainactivity.inflater;
	Typeface font_regular = mainactivity.font_regular;
	String selected_path_systemui = mainactivity.selected_path_systemui;
	LinearLayout qs_lh = mainactivity.qs_lh;
	/**
	 * scolor through tbcolor become slots 0 to 5 of the color loop in save_qs_systemui, in this
	 * declaration order.
	 */
	String scolor = mainactivity.scolor;
	String pcolor = mainactivity.pcolor;
	String qcolor = mainactivity.qcolor;
	String tcolor = mainactivity.tcolor;
	String tncolor = mainactivity.tncolor;
	String tbcolor = mainactivity.tbcolor;
	/**
	 * The array fields of this kind only supply loop counts. For every index the matching layout
	 * (qs_lh, nav_lh, sig_lh, mms_lh, switch_lh) must have a child at that position; otherwise
	 * getChildAt returns null and the following findViewById throws.
	 */
	String[] tiles_arrays = mainactivity.tiles_arrays;
	LinearLayout nav_lh = mainactivity.nav_lh;
	LinearLayout sig_lh = mainactivity.sig_lh;
	String[] nav_arrays = mainactivity.nav_arrays;
	String[] sig_arrays = mainactivity.sig_arrays;
	TextView tagname_bw = mainactivity.tagname_bw;
	TextView batt_shell_bw = mainactivity.batt_shell_bw;
	ImageView primary_tagname = mainactivity.primary_tagname;
	ImageView batt_shell = mainactivity.batt_shell;
	/**
	 * 0 means no status icon is chosen; 1 to 4 pick a name pair through getChoosenTagnameTitle.
	 */
	int choosen_tagname_title = mainactivity.choosen_tagname_title;
	/**
	 * Separator placed between a folder and a file name when building output paths; the fixed
	 * segments such as /com.android.systemui/res use "/" directly.
	 */
	String slash = mainactivity.slash;
	String mms_path = mainactivity.mms_path;
	String mmsS = mainactivity.mmsS;
	String mmsR = mainactivity.mmsR;
	LinearLayout mms_lh = mainactivity.mms_lh;
	LinearLayout switch_lh = mainactivity.switch_lh;
	String[] mms_titles = mainactivity.mms_titles;
	String[] switch_titles = mainactivity.switch_titles;
	/**
	 * Last swatch value picked in color_selector_dialog; every color listener overwrites it before
	 * using it.
	 */
	String colr = "";
	/**
	 * Each field holds the newest dialog of its kind; the listener classes dismiss through these
	 * fields, so they act on whichever dialog was opened last.
	 */
	Dialog ntasdialog, tcdialog, slpdialog, csdialog;
	/**
	 * Editor whose selection stringSearch and nextstringSearch move; the text they search must be
	 * this editor's text.
	 */
	EditText teditor = mainactivity.teditor;
	
	/**
	 * Writes the quick-settings colors and tile images for the SystemUI folder under
	 * selected_path_systemui, colors first and then tile rows. It returns true only when both
	 * phases finish, and false on any exception, including one thrown after some files were
	 * already written.
	 */
	public boolean save_qs_systemui(Context context) {
		
		try {
			String data = "";
			String NewData = "";
			
			// DIR is the res folder handed to the cleaner; DrawableDir is the one folder new tile
			// images are written to.
			File DIR = new File(selected_path_systemui + "/com.android.systemui/res");
			File color_data = new File(selected_path_systemui + "/com.android.systemui/assets/colors.xml");
			File color_data_oppoframework = new File(selected_path_systemui + "/com.android.systemui/oppo-framework-res/assets/colors.xml");
			String DrawableDir = selected_path_systemui + "/com.android.systemui/res" + "/drawable-xxhdpi";
			File Dir = new File(DrawableDir);
			
			// The drawable folder and both assets folders are created up front, so the writers
			// below do not fail for a missing parent.
			if (!Dir.exists()) Dir.mkdirs();
			if (!color_data.getParentFile().exists()) color_data.getParentFile().mkdirs();
			if (!color_data_oppoframework.getParentFile().exists()) color_data_oppoframework.getParentFile().mkdirs();
			
			// The slot index picks the tag and the template. For example, slot 3 (tcolor) asks
			// getsystemui_xml_colors for tag systemuitile in the current colors.xml and fills the
			// systemuitile.xml asset template.
			String[] colors = new String[]{scolor, pcolor, qcolor, tcolor, tncolor, tbcolor};
			
			for (int i = 0; i < colors.length; i++) {
				// A blank color skips its slot completely, so colors.xml is written only for slots
				// that hold a color.
				if (!colors[i].trim().isEmpty()) {
					data = "";
					NewData = "";
					String UseCase = colors[i];
					misc misc = new misc();
					if (i == 0) {
						data = misc.getsystemui_xml_colors(selected_path_systemui + "/com.android.systemui/assets/colors.xml", "systemuistatus");
						NewData = misc.getStringFromAssets(context, "systemui.xml");
					} else if (i == 1) {
						data = misc.getsystemui_xml_colors(selected_path_systemui + "/com.android.systemui/assets/colors.xml", "systemuipanel");
						NewData = misc.getStringFromAssets(context, "systemuipanel.xml");
					} else if (i == 2) {
						data = misc.getsystemui_xml_colors(selected_path_systemui + "/com.android.systemui/assets/colors.xml", "systemuiqspanel");
						NewData = misc.getStringFromAssets(context, "systemuiqspanel.xml");
					} else if (i == 3) {
						data = misc.getsystemui_xml_colors(selected_path_systemui + "/com.android.systemui/assets/colors.xml", "systemuitile");
						NewData = misc.getStringFromAssets(context, "systemuitile.xml");
					} else if (i == 4) {
						data = misc.getsystemui_xml_colors(selected_path_systemui + "/com.android.systemui/assets/colors.xml", "systemuitilenormal");
						NewData = misc.getStringFromAssets(context, "systemuitilenormal.xml");
					} else if (i == 5) {
						data = misc.getsystemui_xml_colors(selected_path_systemui + "/com.android.systemui/assets/colors.xml", "systemuitileb");
						NewData = misc.getStringFromAssets(context, "systemuitileb.xml");
					}
					// Whatever getsystemui_xml_colors returned for this file and tag goes in place
					// of #new_data#, indented by four spaces; an empty result just removes the
					// marker. FileWriter is opened without append, so each written slot replaces
					// the whole colors.xml with its filled template.
					if (!data.isEmpty()) {
						// #color# holds no regex metacharacters, so replaceAll matches it
						// literally; replace then swaps the #new_data# marker as plain text.
						data = NewData.replaceAll("#color#", UseCase).replace("#new_data#", "    " + data);
						FileWriter fileWriter = new FileWriter(color_data);
						fileWriter.append(data);
						fileWriter.flush();
						fileWriter.close();
					} else {
						data = NewData.replaceAll("#color#", UseCase).replace("#new_data#", "");
						FileWriter fileWriter = new FileWriter(color_data);
						fileWriter.append(data);
						fileWriter.flush();
						fileWriter.close();
					}
					// Slot 2 (qcolor) also fills a second template into the framework-res colors
					// file, with the same read, splice and overwrite steps and tag
					// systemuiqspanelframe.
					if (i == 2) {
						String data2 = misc.getsystemui_xml_colors(selected_path_systemui + "/com.android.systemui/oppo-framework-res/assets/colors.xml", "systemuiqspanelframe");
						String newdata = misc.getStringFromAssets(context, "systemuiqspanelframe.xml");
						if (!data2.isEmpty()) {
							data2 = newdata.replaceAll("#color#", UseCase).replace("#new_data#", "    " + data2);
							FileWriter fileWriter = new FileWriter(color_data_oppoframework);
							fileWriter.append(data2);
							fileWriter.flush();
							fileWriter.close();
						} else {
							data2 = newdata.replaceAll("#color#", UseCase).replace("#new_data#", "");
							FileWriter fileWriter = new FileWriter(color_data_oppoframework);
							fileWriter.append(data2);
							fileWriter.flush();
							fileWriter.close();
						}
					}
				}
			}
			
			// The two arrays are parallel: index i holds the off image name and the on image name
			// of tile row i. Both keep 23 entries in matching order; a tiles_arrays longer than
			// that throws out of range, which ends the method with false.
			String[] tilesTitles = new String[]{"online_status_bar_netdata_off.png", "online_status_bar_wlan_off.png", "online_status_bar_normal.png", "online_status_bar_flashlight_off.png", "online_status_bar_flight_off.png", "online_status_bar_bluetooth_off.png", "online_status_bar_screenrote_off.png", "online_status_bar_calculator.png", "online_status_bar_powermode_off.png", "online_status_bar_brightness_manual_on.png", "online_status_bar_gps_off.png", "online_status_bar_clear_disable.png", "online_status_bar_eyes_off.png", "online_status_bar_holidaymode_off.png", "online_status_bar_google_now_disable.png", "online_status_bar_hotspot_off.png", "online_status_bar_camera.png", "online_status_bar_clock.png", "online_status_bar_smallscreen.png", "online_status_bar_childrenmode.png", "online_status_bar_lock_screen.png", "online_status_bar_cast.png", "online_status_bar_custom_bg.png"};
			String[] ntilesTitles = new String[]{"online_status_bar_netdata_on.png", "online_status_bar_wlan_on.png", "online_status_bar_silent.png", "online_status_bar_flashlight_on.png", "online_status_bar_flight_on.png", "online_status_bar_bluetooth_on.png", "online_status_bar_screenrote_on.png", "online_status_bar_calculator_on.png", "online_status_bar_powermode_on.png", "online_status_bar_brightness_auto_on.png", "online_status_bar_gps_on.png", "online_status_bar_clear.png", "online_status_bar_eyes_on.png", "online_status_bar_holidaymode_on.png", "online_status_bar_google_now.png", "online_status_bar_hotspot_on.png", "online_status_bar_camera_on.png", "online_status_bar_clock_on.png", "online_status_bar_smallscreen_on.png", "online_status_bar_childrenmode_on.png", "online_status_bar_lock_screen_on.png", "online_status_bar_cast_on.png", "online_status_bar_custom_on_bg.png"};
			
			for (int i = 0; i < tiles_arrays.length; i++) {
				// Row i of qs_lh supplies both the image path and the black/white flag for tile i.
				View holder = qs_lh.getChildAt(i);
				
				ImageView img = (ImageView) holder.findViewById(R.id.tiles);
				TextView bw = (TextView) holder.findViewById(R.id.tiles_np);
				// The picked path is stored as a tag keyed by the ImageView's own id; the tag must
				// be set, even to an empty string, because toString is called on it. An empty path
				// or a file that no longer exists leaves that tile's files alone.
				String path = img.getTag(img.getId()).toString().trim();
				
				if (!path.isEmpty()) {
					if (new File(path).exists()) {
						File ImageInputFile = new File(path);
						FileInputStream iFIS = new FileInputStream(ImageInputFile);
						misc misc = new misc();
						
						// The flag tag is unboxed to int. 0 writes the off name, any other value
						// the on name: row 1 with flag 0 writes online_status_bar_wlan_off.png,
						// with flag 1 online_status_bar_wlan_on.png.
						int blackorwhite = (int) bw.getTag(bw.getId());
						
						File ImageOutputOffFile = new File(DrawableDir + slash + tilesTitles[i]);
						File ImageOutputOnFile = new File(DrawableDir + slash + ntilesTitles[i]);
						
						if (blackorwhite == 0) {
							
							// Row 12 is the one tile written under two names: its own name and the
							// protecteye name with the same off suffix, both filled from a single
							// read pass.
							if (i == 12) {
								File ImageOutputOffFile2 = new File(DrawableDir + slash + "online_status_bar_protecteye_off.png");
								// The cleaner is given the target names and the res folder before
								// the new output files are opened.
								misc.systemui_icons_cleaner(tilesTitles[i] + ",online_status_bar_protecteye_off.png", "none", DIR);
								FileOutputStream outputStream = new FileOutputStream(ImageOutputOffFile);
								FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOffFile2);
								// 1024 * 10 gives a 10240-byte buffer. Only the first val bytes of
								// each fill are written because the last read is usually partial;
								// read returns -1 at end of file.
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								// The input stream is read once, so when an image has two targets
								// each chunk goes to both streams inside the same loop.
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream.write(bytes, 0, val);
									outputStream2.write(bytes, 0, val);
								}
								iFIS.close();
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
								if (outputStream2 != null) {
									outputStream2.flush();
									outputStream2.close();
								}
							} else {
								// Other rows write one file, the off name only.
								misc.systemui_icons_cleaner(tilesTitles[i], "none", DIR);
								FileOutputStream outputStream = new FileOutputStream(ImageOutputOffFile);
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream.write(bytes, 0, val);
								}
								iFIS.close();
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
							}
							
						} else {
							
							// Same split as the flag 0 branch, but using the on names, with
							// protecteye_on as row 12's second name.
							if (i == 12) {
								File ImageOutputOnFile2 = new File(DrawableDir + slash + "online_status_bar_protecteye_on.png");
								misc.systemui_icons_cleaner(ntilesTitles[i] + ",online_status_bar_protecteye_on.png", "none", DIR);
								FileOutputStream outputStream = new FileOutputStream(ImageOutputOnFile);
								FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOnFile2);
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream.write(bytes, 0, val);
									outputStream2.write(bytes, 0, val);
								}
								iFIS.close();
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
								if (outputStream2 != null) {
									outputStream2.flush();
									outputStream2.close();
								}
							} else {
								misc.systemui_icons_cleaner(ntilesTitles[i], "none", DIR);
								FileOutputStream outputStream = new FileOutputStream(ImageOutputOnFile);
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream.write(bytes, 0, val);
								}
								iFIS.close();
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
							}
						}
					}
				}
			}
			
			// Reached only after every color slot and every tile row finished without an
			// exception.
			return true;
			
		} catch (Exception e) {
		}
		// Any exception from either phase lands here; files already written before it stay on
		// disk.
		return false;
	}
	
	/**
	 * Writes the chosen status icon, the battery shell, the navigation buttons and the signal
	 * levels into SystemUI's drawable-xxhdpi folder, in that order. An IOException returns false
	 * and leaves earlier sections written; unchecked exceptions such as a null tag or a failed
	 * cast are not caught and reach the caller.
	 */
	public boolean save_systemui() {
		
		try {
			String path;
			String DrawableDir;
			
			// The status icon's picked path is primary_tagname's tag keyed by its id; the tag must
			// be non-null for toString.
			path = primary_tagname.getTag(primary_tagname.getId()).toString().trim();
			File DIR = new File(selected_path_systemui + "/com.android.systemui/res");
			DrawableDir = selected_path_systemui + "/com.android.systemui/res" + "/drawable-xxhdpi";
			File Dir = new File(DrawableDir);
			
			// Created once here, so every section below can write into DrawableDir without
			// checking it again.
			if (!Dir.exists()) Dir.mkdirs();
			
			if (!path.isEmpty()) {
				if (new File(path).exists()) {
					// Index 0 means no icon was picked, so nothing is written even when a path is
					// present.
					if (choosen_tagname_title != 0) {
						int blackorwhite = (int) tagname_bw.getTag(tagname_bw.getId());
						
						// blackImage receives the mode 0 name and whiteImage the mode 1 name, the
						// one carrying _black; with choosen_tagname_title 1 they are the alarm
						// pair.
						String blackImage = getChoosenTagnameTitle(0, choosen_tagname_title);
						String whiteImage = getChoosenTagnameTitle(1, choosen_tagname_title);
						
						misc misc = new misc();
						
						// Flag 0 writes the picked image under both names; any other flag rewrites
						// only whiteImage and leaves the mode 0 file untouched.
						if (blackorwhite == 0) {
							misc.systemui_icons_cleaner(blackImage + "," + whiteImage, "none", DIR);
							File ImageInputFile = new File(path);
							File ImageOutputOffFile = new File(DrawableDir + slash + blackImage);
							File ImageOutputOnFile = new File(DrawableDir + slash + whiteImage);
							
							FileInputStream iFIS = new FileInputStream(ImageInputFile);
							FileOutputStream outputStream = new FileOutputStream(ImageOutputOffFile);
							FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOnFile);
							byte[] bytes = new byte[1024 * 10];
							int val = 0;
							while ((val = iFIS.read(bytes)) != -1) {
								outputStream.write(bytes, 0, val);
								outputStream2.write(bytes, 0, val);
							}
							iFIS.close();
							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
							}
							if (outputStream2 != null) {
								outputStream2.flush();
								outputStream2.close();
							}
						} else {
							misc.systemui_icons_cleaner(whiteImage, "none", DIR);
							File ImageInputFile = new File(path);
							File ImageOutputOnFile = new File(DrawableDir + slash + whiteImage);
							
							FileInputStream iFIS = new FileInputStream(ImageInputFile);
							FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOnFile);
							byte[] bytes = new byte[1024 * 10];
							int val = 0;
							while ((val = iFIS.read(bytes)) != -1) {
								outputStream2.write(bytes, 0, val);
							}
							iFIS.close();
							if (outputStream2 != null) {
								outputStream2.flush();
								outputStream2.close();
							}
						}
						
					}
				}
			}
			
			// The battery shell follows the same rule with fixed names: flag 0 writes battery.png
			// and battery_black.png, any other flag writes battery_black.png alone.
			String path2 = batt_shell.getTag(batt_shell.getId()).toString().trim();
			
			if (!path2.isEmpty()) {
				if (new File(path2).exists()) {
					int blackorwhite = (int) batt_shell_bw.getTag(batt_shell_bw.getId());
					
					misc misc = new misc();
					
					if (blackorwhite == 0) {
						misc.systemui_icons_cleaner("battery.png" + "," + "battery_black.png", "none", DIR);
						File ImageInputFile = new File(path2);
						File ImageOutputOffFile = new File(DrawableDir + slash + "battery.png");
						File ImageOutputOnFile = new File(DrawableDir + slash + "battery_black.png");
						
						FileInputStream iFIS = new FileInputStream(ImageInputFile);
						FileOutputStream outputStream = new FileOutputStream(ImageOutputOffFile);
						FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOnFile);
						byte[] bytes = new byte[1024 * 10];
						int val = 0;
						while ((val = iFIS.read(bytes)) != -1) {
							outputStream.write(bytes, 0, val);
							outputStream2.write(bytes, 0, val);
						}
						iFIS.close();
						if (outputStream != null) {
							outputStream.flush();
							outputStream.close();
						}
						if (outputStream2 != null) {
							outputStream2.flush();
							outputStream2.close();
						}
					} else {
						misc.systemui_icons_cleaner("battery_black.png", "none", DIR);
						File ImageInputFile = new File(path2);
						File ImageOutputOnFile = new File(DrawableDir + slash + "battery_black.png");
						
						FileInputStream iFIS = new FileInputStream(ImageInputFile);
						FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOnFile);
						byte[] bytes = new byte[1024 * 10];
						int val = 0;
						while ((val = iFIS.read(bytes)) != -1) {
							outputStream2.write(bytes, 0, val);
						}
						iFIS.close();
						if (outputStream2 != null) {
							outputStream2.flush();
							outputStream2.close();
						}
					}
				}
			}
			
			// Row 0 is recents (also written as docked), row 1 home, row 2 back (also written as
			// back_ime); rows past index 2 write no files.
			for (int i = 0; i < nav_arrays.length; i++) {
				View holder = nav_lh.getChildAt(i);
				
				ImageView img = (ImageView) holder.findViewById(R.id.nav);
				TextView bw = (TextView) holder.findViewById(R.id.nav_bw);
				// Same keyed-tag convention as the tiles: an empty path or a missing file skips
				// the row.
				String path3 = img.getTag(img.getId()).toString().trim();
				if (!path3.isEmpty()) {
					if (new File(path3).exists()) {
						File ImageInputFile = new File(path3);
						FileInputStream iFIS = new FileInputStream(ImageInputFile);
						misc misc = new misc();
						
						// Each button name has three variants, plain, _dark and _black. Flag 0
						// writes all of them; any other flag writes only _dark and _black and
						// keeps the plain file. For row 0 that is six files with flag 0 and four
						// otherwise.
						if (i == 0) {
							
							int blackorwhite = (int) bw.getTag(bw.getId());
							String whitepath1 = "ic_sysbar_recent.png";
							String whitepath2 = "ic_sysbar_docked.png";
							String blackpath1 = "ic_sysbar_recent_dark.png";
							String blackpath2 = "ic_sysbar_docked_dark.png";
							String dblackpath1 = "ic_sysbar_recent_black.png";
							String dblackpath2 = "ic_sysbar_docked_black.png";
							
							File ImageOutputOffFile = new File(DrawableDir + slash + whitepath1);
							File ImageOutputOffFile2 = new File(DrawableDir + slash + whitepath2);
							
							File ImageOutputOnFile = new File(DrawableDir + slash + blackpath1);
							File ImageOutputOnFile2 = new File(DrawableDir + slash + blackpath2);
							
							File ImageOutputOnFile3 = new File(DrawableDir + slash + dblackpath1);
							File ImageOutputOnFile4 = new File(DrawableDir + slash + dblackpath2);
							
							// One read pass feeds all six streams, and the cleaner is given all
							// six names before they are opened.
							if (blackorwhite == 0) {
								misc.systemui_icons_cleaner(blackpath2 + "," + whitepath2 + "," + blackpath1 + "," + whitepath1 + "," + dblackpath1 + "," + dblackpath2, "none", DIR);
								FileOutputStream outputStream = new FileOutputStream(ImageOutputOffFile);
								FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOffFile2);
								FileOutputStream outputStream3 = new FileOutputStream(ImageOutputOnFile);
								FileOutputStream outputStream4 = new FileOutputStream(ImageOutputOnFile2);
								
								FileOutputStream outputStream5 = new FileOutputStream(ImageOutputOnFile3);
								FileOutputStream outputStream6 = new FileOutputStream(ImageOutputOnFile4);
								
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream.write(bytes, 0, val);
									outputStream2.write(bytes, 0, val);
									outputStream3.write(bytes, 0, val);
									outputStream4.write(bytes, 0, val);
									
									outputStream5.write(bytes, 0, val);
									outputStream6.write(bytes, 0, val);
								}
								iFIS.close();
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
								if (outputStream2 != null) {
									outputStream2.flush();
									outputStream2.close();
								}
								if (outputStream3 != null) {
									outputStream3.flush();
									outputStream3.close();
								}
								if (outputStream4 != null) {
									outputStream4.flush();
									outputStream4.close();
								}
								
								if (outputStream5 != null) {
									outputStream5.flush();
									outputStream5.close();
								}
								if (outputStream6 != null) {
									outputStream6.flush();
									outputStream6.close();
								}
							} else {
								// The cleaner receives only the four dark and black names here,
								// matching the four files written.
								misc.systemui_icons_cleaner(blackpath2 + "," + blackpath1 + "," + dblackpath1 + "," + dblackpath2, "none", DIR);
								FileOutputStream outputStream3 = new FileOutputStream(ImageOutputOnFile);
								FileOutputStream outputStream4 = new FileOutputStream(ImageOutputOnFile2);
								FileOutputStream outputStream5 = new FileOutputStream(ImageOutputOnFile3);
								FileOutputStream outputStream6 = new FileOutputStream(ImageOutputOnFile4);
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream3.write(bytes, 0, val);
									outputStream4.write(bytes, 0, val);
									outputStream5.write(bytes, 0, val);
									outputStream6.write(bytes, 0, val);
								}
								iFIS.close();
								if (outputStream3 != null) {
									outputStream3.flush();
									outputStream3.close();
								}
								if (outputStream4 != null) {
									outputStream4.flush();
									outputStream4.close();
								}
								if (outputStream5 != null) {
									outputStream5.flush();
									outputStream5.close();
								}
								if (outputStream6 != null) {
									outputStream6.flush();
									outputStream6.close();
								}
							}
							
						} else if (i == 1) {
							
							// Home has one base name, so flag 0 writes three files and any other
							// flag two.
							int blackorwhite = (int) bw.getTag(bw.getId());
							String whitepath1 = "ic_sysbar_home.png";
							String blackpath1 = "ic_sysbar_home_dark.png";
							String dblackpath1 = "ic_sysbar_home_black.png";
							
							File ImageOutputOff1 = new File(DrawableDir + slash + whitepath1);
							File ImageOutputOn1 = new File(DrawableDir + slash + blackpath1);
							File ImageOutputdOn1 = new File(DrawableDir + slash + dblackpath1);
							
							if (blackorwhite == 0) {
								misc.systemui_icons_cleaner(blackpath1 + "," + whitepath1 + "," + dblackpath1, "none", DIR);
								FileOutputStream outputStream = new FileOutputStream(ImageOutputOff1);
								FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOn1);
								FileOutputStream outputStream3 = new FileOutputStream(ImageOutputdOn1);
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream.write(bytes, 0, val);
									outputStream2.write(bytes, 0, val);
									outputStream3.write(bytes, 0, val);
								}
								iFIS.close();
								if (outputStream != null) {
									outputStream.flush();
									outputStream.close();
								}
								if (outputStream2 != null) {
									outputStream2.flush();
									outputStream2.close();
								}
								if (outputStream3 != null) {
									outputStream3.flush();
									outputStream3.close();
								}
							} else {
								// The plain ic_sysbar_home.png is neither given to the cleaner nor
								// rewritten in this branch.
								misc.systemui_icons_cleaner(blackpath1 + "," + dblackpath1, "none", DIR);
								FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOn1);
								FileOutputStream outputStream3 = new FileOutputStream(ImageOutputdOn1);
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream2.write(bytes, 0, val);
									outputStream3.write(bytes, 0, val);
								}
								iFIS.close();
								if (outputStream2 != null) {
									outputStream2.flush();
									outputStream2.close();
								}
								if (outputStream3 != null) {
									outputStream3.flush();
									outputStream3.close();
								}
							}
							
						} else if (i == 2) {
							
							// Back mirrors recents: the base name and its _ime partner, each in
							// plain, _dark and _black, giving six files with flag 0 and four
							// otherwise.
							int blackorwhite = (int) bw.getTag(bw.getId());
							String whitepath1 = "ic_sysbar_back.png";
							String whitepath2 = "ic_sysbar_back_ime.png";
							String blackpath1 = "ic_sysbar_back_dark.png";
							String blackpath2 = "ic_sysbar_back_ime_dark.png";
							String dblackpath1 = "ic_sysbar_back_black.png";
							String dblackpath2 = "ic_sysbar_back_ime_black.png";
							File ImageOutputOffFile1 = new File(DrawableDir + slash + whitepath1);
							File ImageOutputOffFile2 = new File(DrawableDir + slash + whitepath2);
							File ImageOutputOnFile1 = new File(DrawableDir + slash + blackpath1);
							File ImageOutputOnFile2 = new File(DrawableDir + slash + blackpath2);
							File ImageOutputOnFile3 = new File(DrawableDir + slash + dblackpath1);
							File ImageOutputOnFile4 = new File(DrawableDir + slash + dblackpath2);
							if (blackorwhite == 0) {
								misc.systemui_icons_cleaner(blackpath2 + "," + whitepath2 + "," + blackpath1 + "," + whitepath1 + "," + dblackpath1 + "," + dblackpath2, "none", DIR);
								FileOutputStream outputStream1 = new FileOutputStream(ImageOutputOffFile1);
								FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOffFile2);
								FileOutputStream outputStream3 = new FileOutputStream(ImageOutputOnFile1);
								FileOutputStream outputStream4 = new FileOutputStream(ImageOutputOnFile2);
								FileOutputStream outputStream5 = new FileOutputStream(ImageOutputOnFile3);
								FileOutputStream outputStream6 = new FileOutputStream(ImageOutputOnFile4);
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream1.write(bytes, 0, val);
									outputStream2.write(bytes, 0, val);
									outputStream3.write(bytes, 0, val);
									outputStream4.write(bytes, 0, val);
									outputStream5.write(bytes, 0, val);
									outputStream6.write(bytes, 0, val);
								}
								iFIS.close();
								
								if (outputStream1 != null) {
									outputStream1.flush();
									outputStream1.close();
								}
								if (outputStream2 != null) {
									outputStream2.flush();
									outputStream2.close();
								}
								if (outputStream3 != null) {
									outputStream3.flush();
									outputStream3.close();
								}
								if (outputStream4 != null) {
									outputStream4.flush();
									outputStream4.close();
								}
								if (outputStream5 != null) {
									outputStream5.flush();
									outputStream5.close();
								}
								if (outputStream6 != null) {
									outputStream6.flush();
									outputStream6.close();
								}
								
							} else {
								// Only the dark and black names are handed to the cleaner, so both
								// plain back images stay as they were.
								misc.systemui_icons_cleaner(blackpath2 + "," + blackpath1 + "," + dblackpath1 + "," + dblackpath2, "none", DIR);
								FileOutputStream outputStream3 = new FileOutputStream(ImageOutputOnFile1);
								FileOutputStream outputStream4 = new FileOutputStream(ImageOutputOnFile2);
								FileOutputStream outputStream5 = new FileOutputStream(ImageOutputOnFile3);
								FileOutputStream outputStream6 = new FileOutputStream(ImageOutputOnFile4);
								byte[] bytes = new byte[1024 * 10];
								int val = 0;
								while ((val = iFIS.read(bytes)) != -1) {
									outputStream3.write(bytes, 0, val);
									outputStream4.write(bytes, 0, val);
									outputStream5.write(bytes, 0, val);
									outputStream6.write(bytes, 0, val);
								}
								iFIS.close();
								
								if (outputStream3 != null) {
									outputStream3.flush();
									outputStream3.close();
								}
								if (outputStream4 != null) {
									outputStream4.flush();
									outputStream4.close();
								}
								if (outputStream5 != null) {
									outputStream5.flush();
									outputStream5.close();
								}
								if (outputStream6 != null) {
									outputStream6.flush();
									outputStream6.close();
								}
								
							}
							
						}
						
					}
				}
			}
			
			// Signal row i becomes level i. For i = 3, all four output names carry _3, and the
			// cleaner removes only level i's names, so the other levels' files stay.
			for (int i = 0; i < sig_arrays.length; i++) {
				View holder = sig_lh.getChildAt(i);
				
				ImageView img = (ImageView) holder.findViewById(R.id.signal);
				TextView bw = (TextView) holder.findViewById(R.id.signal_bw);
				String path3 = img.getTag(img.getId()).toString().trim();
				if (!path3.isEmpty()) {
					if (new File(path3).exists()) {
						
						// Signal rows keep their flag in the signal_bw view's tag, unboxed the
						// same way as the other sections.
						int blackorwhite2 = (int) bw.getTag(bw.getId());
						
						misc misc = new misc();
						
						if (blackorwhite2 == 0) {
							// Flag 0 writes the plain and the black names; any other value writes
							// only the two black names.
							misc.systemui_icons_cleaner("oppo_stat_sys_signal_lte_" + i + "_single_black.png,oppo_stat_sys_signal_lte_" + i + "_single.png,oppo_stat_sys_signal_" + i + "_black.png,oppo_stat_sys_signal_" + i + ".png", "none", DIR);
							File ImageInputFile = new File(path3);
							FileInputStream iFIS = new FileInputStream(ImageInputFile);
							
							// Each name embeds i directly, so row order in sig_lh decides which
							// level a picked image replaces.
							FileOutputStream outputStream1b = new FileOutputStream(new File(DrawableDir + slash + "oppo_stat_sys_signal_" + i + ".png"));
							FileOutputStream outputStream2b = new FileOutputStream(new File(DrawableDir + slash + "oppo_stat_sys_signal_lte_" + i + "_single.png"));
							FileOutputStream outputStream3b = new FileOutputStream(new File(DrawableDir + slash + "oppo_stat_sys_signal_" + i + "_black.png"));
							FileOutputStream outputStream4b = new FileOutputStream(new File(DrawableDir + slash + "oppo_stat_sys_signal_lte_" + i + "_single_black.png"));
							byte[] bytes1b = new byte[1024 * 10];
							int val1b = 0;
							while ((val1b = iFIS.read(bytes1b)) != -1) {
								outputStream1b.write(bytes1b, 0, val1b);
								outputStream2b.write(bytes1b, 0, val1b);
								outputStream3b.write(bytes1b, 0, val1b);
								outputStream4b.write(bytes1b, 0, val1b);
							}
							iFIS.close();
							if (outputStream1b != null) {
								outputStream1b.flush();
								outputStream1b.close();
							}
							if (outputStream2b != null) {
								outputStream2b.flush();
								outputStream2b.close();
							}
							if (outputStream3b != null) {
								outputStream3b.flush();
								outputStream3b.close();
							}
							if (outputStream4b != null) {
								outputStream4b.flush();
								outputStream4b.close();
							}
						} else {
							// The cleaner receives only the two black names, matching the two
							// files written in this branch.
							misc.systemui_icons_cleaner("oppo_stat_sys_signal_lte_" + i + "_single_black.png,oppo_stat_sys_signal_" + i + "_black.png", "none", DIR);
							File ImageInputFile = new File(path3);
							FileInputStream iFIS = new FileInputStream(ImageInputFile);
							FileOutputStream outputStream3b = new FileOutputStream(new File(DrawableDir + slash + "oppo_stat_sys_signal_" + i + "_black.png"));
							FileOutputStream outputStream4b = new FileOutputStream(new File(DrawableDir + slash + "oppo_stat_sys_signal_lte_" + i + "_single_black.png"));
							byte[] bytes1b = new byte[1024 * 10];
							int val1b = 0;
							while ((val1b = iFIS.read(bytes1b)) != -1) {
								outputStream3b.write(bytes1b, 0, val1b);
								outputStream4b.write(bytes1b, 0, val1b);
							}
							iFIS.close();
							if (outputStream3b != null) {
								outputStream3b.flush();
								outputStream3b.close();
							}
							if (outputStream4b != null) {
								outputStream4b.flush();
								outputStream4b.close();
							}
							
						}
					}
				}
			}
			// Reached after all four sections complete; rows with an empty or missing path count
			// as done.
			return true;
			
			
		} catch (IOException e) {
		}
		// Only IOException is converted into false here.
		return false;
	}
	
	/**
	 * Deletes one kind of file from every subfolder of SystemUI's res folder: choosetype 0 the
	 * battery pair, 1 the chosen status icon pair, 2 the navigation button picked by choosenum (0
	 * recents and docked, 1 home, 2 back and back_ime). It returns false when res is missing or an
	 * exception occurs, and true otherwise, even when choosetype matched nothing.
	 */
	public boolean systemui_delete(int choosetype, int choosenum) {
		try {
			String whiteImage = "";
			String blackImage = "";
			String cleaner = "";
			
			File systemui_package_path_file = new File(selected_path_systemui + "/com.android.systemui/res");
			
			// With no res folder nothing is deleted and the result is false.
			if (systemui_package_path_file.exists()) {
				if (choosetype == 0) {
					cleaner = "battery.png,battery_black.png";
					systemui_delete_b(cleaner, systemui_package_path_file);
				} else if (choosetype == 1) {
					// With index 0 both names are empty, so cleaner is a lone comma; split turns
					// that into no names and nothing is deleted.
					blackImage = getChoosenTagnameTitle(0, choosen_tagname_title);
					whiteImage = getChoosenTagnameTitle(1, choosen_tagname_title);
					cleaner = blackImage + "," + whiteImage;
					systemui_delete_b(cleaner, systemui_package_path_file);
				} else if (choosetype == 2) {
					// A choosenum outside 0 to 2 leaves cleaner empty; its single empty name
					// resolves to each subfolder itself, which is not a file, so nothing is
					// deleted.
					if (choosenum == 0) {
						cleaner = "ic_sysbar_docked_dark.png,ic_sysbar_docked.png,ic_sysbar_recent_dark.png,ic_sysbar_recent.png,ic_sysbar_recent_black.png,ic_sysbar_docked_black.png";
					} else if (choosenum == 1) {
						cleaner = "ic_sysbar_home_dark.png,ic_sysbar_home.png,ic_sysbar_home_black.png";
					} else if (choosenum == 2) {
						cleaner = "ic_sysbar_back_ime_dark.png,ic_sysbar_back_ime.png,ic_sysbar_back_dark.png,ic_sysbar_back.png,ic_sysbar_back_black.png,ic_sysbar_back_ime_black.png";
					}
					systemui_delete_b(cleaner, systemui_package_path_file);
					
				}
				// True means the folder existed, not that any file was actually removed.
				return true;
			}
			return false;
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * Splits the comma list and, for each entry directly under the given folder and each name,
	 * deletes folder/entry/name when it is a regular file; only one level below the folder is
	 * searched. Example: battery.png,battery_black.png with drawable-xxhdpi and drawable-hdpi
	 * under res checks four paths. It returns true whether or not the folder exists.
	 */
	public boolean systemui_delete_b(String cleaner, File systemui_package_path_file) {
		// split drops trailing empty strings, so a list ending in a comma adds no empty name.
		String[] tags = cleaner.split(",");
		if (systemui_package_path_file.exists()) {
			File[] files = systemui_package_path_file.listFiles();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				for (int m = 0; m < tags.length; m++) {
					String string = tags[m];
					
					// Entries that are files rather than folders produce paths that are never
					// files, so they are passed over.
					File file2 = new File(systemui_package_path_file.getAbsolutePath() + slash + file.getName() + slash + string);
					if (file2.isFile() && file2.exists()) {
						file2.delete();
					}
				}
			}
			return true;
		}
		return true;
		
	}
	
	/**
	 * Maps a status icon choice 1 to 4 to a file name: mode 0 returns the plain name and any other
	 * mode the name carrying _black. Any other choice, 0 included, returns an empty string.
	 */
	public String getChoosenTagnameTitle(int mode, int choosenum) {
		String matcher = "";
		if (mode == 0) {
			if (choosenum == 1) {
				matcher = "oppo_stat_sys_alarm.png";
			} else if (choosenum == 2) {
				matcher = "oppo_stat_sys_ringer_silent.png";
			} else if (choosenum == 3) {
				matcher = "oppo_status_protece_eye_mode_exp.png";
			} else if (choosenum == 4) {
				matcher = "oppo_stat_sys_rotation_lock.png";
			}
		} else {
			if (choosenum == 1) {
				matcher = "oppo_stat_sys_alarm_black.png";
			} else if (choosenum == 2) {
				matcher = "oppo_stat_sys_ringer_silent_black.png";
			} else if (choosenum == 3) {
				matcher = "oppo_status_protece_eye_mode_black_exp.png";
			} else if (choosenum == 4) {
				matcher = "oppo_stat_sys_rotation_lock_black.png";
			}
		}
		
		// The empty string from an unknown choice flows unchanged into callers' cleaner lists and
		// file paths.
		return matcher;
	}
	
	/**
	 * Writes message bubble colors and images under mms_path, then switch images into each theme
	 * package folder, then the settings banner image, returning false on an IOException. The
	 * parameter supplies the asset templates and is read directly for data_folder, theme_folder
	 * and sbanner.
	 */
	public boolean save_mms(mainactivity mainactivity) {
		try {
			// One misc instance serves every step of this method.
			misc misc = new misc();
			String data = "";
			String newdata = "";
			// The send color is merged first and the receive color second. Both target the same
			// colors.xml and each write replaces the whole file, so the receive step's
			// getsystemui_xml_colors call reads the file as the send step left it.
			if (!mmsS.trim().isEmpty()) {
				File color_data = new File(mms_path + "/com.android.mms/assets/colors.xml");
				// The assets folder is created only when a color is actually going to be written.
				if (!color_data.getParentFile().exists()) color_data.getParentFile().mkdirs();
				data = misc.getsystemui_xml_colors(mms_path + "/com.android.mms/assets/colors.xml", "mms_send");
				if (!data.isEmpty()) {
					newdata = misc.getStringFromAssets(mainactivity, "mms_send.xml");
					// Same splice as in save_qs_systemui: the existing text for tag mms_send fills
					// #new_data# with four spaces of indent, and mmsS fills #color#.
					newdata = newdata.replaceAll("#color#", mmsS).replace("#new_data#", "    " + data);
					FileWriter fileWriter = new FileWriter(color_data);
					fileWriter.append(newdata);
					fileWriter.flush();
					fileWriter.close();
				} else {
					newdata = misc.getStringFromAssets(mainactivity, "mms_send.xml");
					newdata = newdata.replaceAll("#color#", mmsS).replace("#new_data#", "");
					FileWriter fileWriter = new FileWriter(color_data);
					fileWriter.append(newdata);
					fileWriter.flush();
					fileWriter.close();
				}
				
			}
			
			// A blank receive color leaves colors.xml as the send step or the earlier file left
			// it.
			if (!mmsR.trim().isEmpty()) {
				File color_data = new File(mms_path + "/com.android.mms/assets/colors.xml");
				if (!color_data.getParentFile().exists()) color_data.getParentFile().mkdirs();
				data = misc.getsystemui_xml_colors(mms_path + "/com.android.mms/assets/colors.xml", "mms_receive");
				if (!data.isEmpty()) {
					newdata = misc.getStringFromAssets(mainactivity, "mms_receive.xml");
					newdata = newdata.replaceAll("#color#", mmsR).replace("#new_data#", "    " + data);
					FileWriter fileWriter = new FileWriter(color_data);
					fileWriter.append(newdata);
					fileWriter.flush();
					fileWriter.close();
				} else {
					newdata = misc.getStringFromAssets(mainactivity, "mms_receive.xml");
					newdata = newdata.replaceAll("#color#", mmsR).replace("#new_data#", "");
					FileWriter fileWriter = new FileWriter(color_data);
					fileWriter.append(newdata);
					fileWriter.flush();
					fileWriter.close();
				}
			}
			
			// Package is the res folder passed to the cleaner; the drawable folder is created only
			// once a picked image is found.
			File Package = new File(mms_path + "/com.android.mms/res");
			String DrawableDir = mms_path + "/com.android.mms/res" + "/drawable-xxhdpi";
			File Dir = new File(DrawableDir);
			
			// mms_lh rows carry only an image path; these bubble images have no black/white flag.
			for (int i = 0; i < mms_titles.length; i++) {
				View holder = mms_lh.getChildAt(i);
				
				ImageView img = (ImageView) holder.findViewById(R.id.mms);
				String path = img.getTag(img.getId()).toString().trim();
				if (!path.isEmpty()) {
					if (new File(path).exists()) {
						
						
						if (!Dir.exists()) Dir.mkdirs();
						File ImageInputFile = new File(path);
						FileInputStream iFIS = new FileInputStream(ImageInputFile);
						
						// Row 0 fills the four sent bubble names (normal, pressed, and their group
						// variants); every other row fills the four received names. They are
						// .9.png names, and the picked file is copied byte for byte, so it must
						// already be a nine-patch.
						if (i == 0) {
							
							File ImageOutputOffFile = new File(DrawableDir + slash + "mms_send_out_normal.9.png");
							File ImageOutputOnFile = new File(DrawableDir + slash + "mms_send_out_pressed.9.png");
							File ImageOutputOffFile2 = new File(DrawableDir + slash + "mms_send_out_group_normal.9.png");
							File ImageOutputOnFile2 = new File(DrawableDir + slash + "mms_send_out_group_pressed.9.png");
							// The cleaner is given all four sent names before any of them is
							// opened for writing.
							misc.systemui_icons_cleaner("mms_send_out_normal.9.png,mms_send_out_pressed.9.png,mms_send_out_group_pressed.9.png,mms_send_out_group_normal.9.png", "none", Package);
							FileOutputStream outputStream = new FileOutputStream(ImageOutputOffFile);
							FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOnFile);
							FileOutputStream outputStream3 = new FileOutputStream(ImageOutputOffFile2);
							FileOutputStream outputStream4 = new FileOutputStream(ImageOutputOnFile2);
							byte[] bytes = new byte[1024 * 10];
							int val = 0;
							while ((val = iFIS.read(bytes)) != -1) {
								outputStream.write(bytes, 0, val);
								outputStream2.write(bytes, 0, val);
								outputStream3.write(bytes, 0, val);
								outputStream4.write(bytes, 0, val);
							}
							iFIS.close();
							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
							}
							if (outputStream2 != null) {
								outputStream2.flush();
								outputStream2.close();
							}
							if (outputStream3 != null) {
								outputStream3.flush();
								outputStream3.close();
							}
							if (outputStream4 != null) {
								outputStream4.flush();
								outputStream4.close();
							}
						} else {
							
							// Any row after 0 targets the same four received names, so with
							// several rows the last one with a valid path wins.
							File ImageOutputOffFile = new File(DrawableDir + slash + "mms_receive_normal.9.png");
							File ImageOutputOnFile = new File(DrawableDir + slash + "mms_receive_pressed.9.png");
							File ImageOutputOffFile2 = new File(DrawableDir + slash + "mms_receive_group_normal.9.png");
							File ImageOutputOnFile2 = new File(DrawableDir + slash + "mms_receive_group_pressed.9.png");
							misc.systemui_icons_cleaner("mms_receive_pressed.9.png,mms_receive_normal.9.png,mms_receive_group_normal.9.png,mms_receive_group_pressed.9.png", "none", Package);
							FileOutputStream outputStream = new FileOutputStream(ImageOutputOffFile);
							FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOnFile);
							FileOutputStream outputStream3 = new FileOutputStream(ImageOutputOffFile2);
							FileOutputStream outputStream4 = new FileOutputStream(ImageOutputOnFile2);
							byte[] bytes = new byte[1024 * 10];
							int val = 0;
							while ((val = iFIS.read(bytes)) != -1) {
								outputStream.write(bytes, 0, val);
								outputStream2.write(bytes, 0, val);
								outputStream3.write(bytes, 0, val);
								outputStream4.write(bytes, 0, val);
							}
							iFIS.close();
							if (outputStream != null) {
								outputStream.flush();
								outputStream.close();
							}
							if (outputStream2 != null) {
								outputStream2.flush();
								outputStream2.close();
							}
							if (outputStream3 != null) {
								outputStream3.flush();
								outputStream3.close();
							}
							if (outputStream4 != null) {
								outputStream4.flush();
								outputStream4.close();
							}
							
							
						}
						
						
					}
				}
			}
			
			// Read from the activity parameter at save time rather than snapshotted into a field.
			String data_folder = mainactivity.data_folder;
			String theme_folder = mainactivity.theme_folder;
			
			// filename is the last segment of mms_path: for mms_path /x/themes/Blue it is Blue,
			// and getThemePackages gets theme_folder + slash + Blue and data_folder + slash +
			// Blue.
			String filename = new File(mms_path).getName();
			
			String apppackages = misc.getThemePackages(theme_folder + slash + filename, data_folder + slash + filename).trim();
			// The package list is split on newlines after the outer trim; each name is trimmed and
			// lower-cased again below before it is compared and used in a path.
			String[] pkg = apppackages.split("\n");
			String switchpath = "";
			
			// switch_lh rows carry their path on the view with id mms, the same id the bubble rows
			// use.
			for (int i = 0; i < switch_titles.length; i++) {
				View holder = switch_lh.getChildAt(i);
				
				ImageView img = (ImageView) holder.findViewById(R.id.mms);
				String path = img.getTag(img.getId()).toString().trim();
				if (!path.isEmpty()) {
					if (new File(path).exists()) {
						// Row 0 writes the four on-state switch names; any other row writes the
						// four off-state names.
						if (i == 0) {
							for (String s : pkg) {
								String o = s.trim().toLowerCase();
								// Every listed package except icons, wallpaper and the framework
								// res folder name gets its own copy. Example: packages
								// com.android.mms, icons and com.android.settings give two copies
								// of each file.
								if (!o.equals("icons") && !o.equals("wallpaper") && !o.equals("oppo-framework-res")) {
									File ImageInputFile = new File(path);
									// The input is reopened per package because each copy reads
									// the stream to its end.
									FileInputStream iFIS = new FileInputStream(ImageInputFile);
									
									// Output goes to
									// data_folder/filename/package/framework-res/res/drawable-xxhdpi,
									// while the cleaner receives the res folder one level above
									// it.
									switchpath = data_folder + slash + filename + slash + o + slash + "oppo-framework-res/res/drawable-xxhdpi";
									File PackageDir = new File(data_folder + slash + filename + slash + o + slash + "oppo-framework-res/res");
									File Dir2 = new File(switchpath);
									
									
									if (!Dir2.exists()) Dir2.mkdirs();
									
									File ImageOutputOff = new File(switchpath + slash + "color_switch_bg_on_normal.png");
									File ImageOutputOff2 = new File(switchpath + slash + "color_switch_bg_on_disabled.png");
									File ImageOutputOn = new File(switchpath + slash + "oppo_switch_on.png");
									File ImageOutputOn2 = new File(switchpath + slash + "oppo_switch_on_disabled.png");
									
									// Called before the four output streams are opened, as in the
									// other sections.
									misc.systemui_icons_cleaner("color_switch_bg_on_normal.png,color_switch_bg_on_disabled.png,oppo_switch_on.png,oppo_switch_on_disabled.png", "none", PackageDir);
									FileOutputStream outputStream1 = new FileOutputStream(ImageOutputOff);
									FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOff2);
									FileOutputStream outputStream3 = new FileOutputStream(ImageOutputOn);
									FileOutputStream outputStream4 = new FileOutputStream(ImageOutputOn2);
									byte[] bytes = new byte[1024 * 10];
									int val = 0;
									while ((val = iFIS.read(bytes)) != -1) {
										outputStream1.write(bytes, 0, val);
										outputStream2.write(bytes, 0, val);
										outputStream3.write(bytes, 0, val);
										outputStream4.write(bytes, 0, val);
									}
									iFIS.close();
									
									if (outputStream1 != null) {
										outputStream1.flush();
										outputStream1.close();
									}
									if (outputStream2 != null) {
										outputStream2.flush();
										outputStream2.close();
									}
									if (outputStream3 != null) {
										outputStream3.flush();
										outputStream3.close();
									}
									if (outputStream4 != null) {
										outputStream4.flush();
										outputStream4.close();
									}
									
									
								}
							}
						} else {
							// Same per-package loop as row 0, with the off-state names.
							for (String s : pkg) {
								String o = s.trim().toLowerCase();
								if (!o.equals("icons") && !o.equals("wallpaper") && !o.equals("oppo-framework-res")) {
									
									File ImageInputFile = new File(path);
									FileInputStream iFIS = new FileInputStream(ImageInputFile);
									
									switchpath = data_folder + slash + filename + slash + o + slash + "oppo-framework-res/res/drawable-xxhdpi";
									File PackageDir = new File(data_folder + slash + filename + slash + o + slash + "oppo-framework-res/res");
									
									File Dir2 = new File(switchpath);
									
									if (!Dir2.exists()) Dir2.mkdirs();
									
									// Off-state counterparts of the four on-state names, under the
									// same package folder.
									File ImageOutputOff = new File(switchpath + slash + "color_switch_bg_off_normal.png");
									File ImageOutputOff2 = new File(switchpath + slash + "color_switch_bg_off_disabled.png");
									File ImageOutputOn = new File(switchpath + slash + "oppo_switch_off.png");
									File ImageOutputOn2 = new File(switchpath + slash + "oppo_switch_off_disabled.png");
									
									misc.systemui_icons_cleaner("color_switch_bg_off_normal.png,color_switch_bg_off_disabled.png,oppo_switch_off.png,oppo_switch_off_disabled.png", "none", PackageDir);
									FileOutputStream outputStream1 = new FileOutputStream(ImageOutputOff);
									FileOutputStream outputStream2 = new FileOutputStream(ImageOutputOff2);
									FileOutputStream outputStream3 = new FileOutputStream(ImageOutputOn);
									FileOutputStream outputStream4 = new FileOutputStream(ImageOutputOn2);
									byte[] bytes = new byte[1024 * 10];
									int val = 0;
									while ((val = iFIS.read(bytes)) != -1) {
										outputStream1.write(bytes, 0, val);
										outputStream2.write(bytes, 0, val);
										outputStream3.write(bytes, 0, val);
										outputStream4.write(bytes, 0, val);
									}
									iFIS.close();
									
									if (outputStream1 != null) {
										outputStream1.flush();
										outputStream1.close();
									}
									if (outputStream2 != null) {
										outputStream2.flush();
										outputStream2.close();
									}
									if (outputStream3 != null) {
										outputStream3.flush();
										outputStream3.close();
									}
									if (outputStream4 != null) {
										outputStream4.flush();
										outputStream4.close();
									}
									
									
								}
							}
							
						}
					}
				}
			}
			
			//settings
			
			File SettingPackage = new File(mms_path + "/com.android.settings/res");
			// The settings banner goes into com.android.settings under mms_path, not into the
			// per-package folders used for the switches.
			String DrawableDirSettings = mms_path + "/com.android.settings/res" + "/drawable-xxhdpi";
			File DirSettings = new File(DrawableDirSettings);
			
			// sbanner is read from the parameter at save time; an empty tag or a missing file
			// skips this step.
			ImageView img = mainactivity.sbanner;
			String path = img.getTag(img.getId()).toString().trim();
			if (!path.isEmpty()) {
				if (new File(path).exists()) {
					// The settings drawable folder is created only when there is an image to
					// write.
					if (!DirSettings.exists()) DirSettings.mkdirs();
					File ImageInputFileSettings = new File(path);
					File ImageOutputFileSettings = new File(DrawableDirSettings + slash + "ic_oppo_airplane_settings.png");
					FileInputStream iFIS = new FileInputStream(ImageInputFileSettings);
					// One fixed name is given to the cleaner, then overwritten with the picked
					// image.
					misc.systemui_icons_cleaner("ic_oppo_airplane_settings.png", "none", SettingPackage);
					FileOutputStream outputStream = new FileOutputStream(ImageOutputFileSettings);
					byte[] bytes = new byte[1024 * 10];
					int val = 0;
					while ((val = iFIS.read(bytes)) != -1) {
						outputStream.write(bytes, 0, val);
					}
					iFIS.close();
					if (outputStream != null) {
						outputStream.flush();
						outputStream.close();
					}
					
				}
				
			}
			
			// True once colors, bubbles, switches and banner all finish.
			return true;
		} catch (IOException e) {
		}
		return false;
	}
	
	/**
	 * Formats amount with the default locale's grouping: 1234567 gives 1,234,567 in an English
	 * locale and 1.234.567 in a German one; negative amounts keep their sign.
	 */
	public String coins_gems_divider(int amount) {
		// A new formatter is made per call, so a locale change is picked up on the next call.
		NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
		String price = formatter.format(amount);
		return price;
	}
	
	/**
	 * Lists every font in the app's fonts asset folder, each label drawn in its own face; tapping
	 * one applies that face to textview and closes the dialog.
	 */
	public void font_selector_dialog(final Context mContext, final TextView textview) {
		
		// An open font dialog is dismissed before the field is replaced, so only one stays on
		// screen.
		if (this.fsdialog != null && this.fsdialog.isShowing()) this.fsdialog
				.dismiss();
		
		this.fsdialog = new Dialog(mContext);
		this.fsdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The full-screen flag, transparent background and 0.20 dim let the row layout draw its
		// own card over lightly dimmed content.
		this.fsdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.fsdialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		this.fsdialog.setCancelable(true);
		this.fsdialog.getWindow().setDimAmount(0.20f);
		// The zoom_dialog style sets the window's open and close animations.
		this.fsdialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
		this.fsdialog.setContentView(R.layout.longclick_dialog);
		this.fsdialog.getWindow().setGravity(Gravity.CENTER);
		// setLayout runs after setContentView so the window is full width with content height.
		this.fsdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.fsdialog.show();
		
		final LinearLayout holder = (LinearLayout) fsdialog
				.findViewById(R.id.longclick_holder);
		// Clears any rows the holder layout already held before new ones are added.
		holder.removeAllViews();
		
		fontslist = null;
		AssetManager am1 = mContext.getAssets();
		try {
			// list returns names relative to fonts, such as Roboto.ttf, so each is loaded as
			// fonts/ plus the name. An exception while listing or loading ends the loop, leaving
			// the rows already added.
			fontslist = am1.list("fonts");
			
			for (int i = 0; i < fontslist.length; i++) {
				// Inflated with a null parent, the row loses its root layout params, so addView
				// supplies full width and wrap-content height.
				View row = inflater.inflate(
						R.layout.longclick_row, null);
				
				holder.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				final RelativeLayout mHiddenItem = (RelativeLayout) row
						.findViewById(R.id.longclick_btn_holder);
				final TextView txt = (TextView) row
						.findViewById(R.id.longclick_btn);
				final ImageView btn = (ImageView) row
						.findViewById(R.id.longclick_icon);
				btn.setImageResource(R.drawable.ic_font);
				
				// Each row loads its own Typeface, so a click never depends on the loop index.
				final Typeface font = Typeface.createFromAsset(mContext.getAssets(), "fonts/" + fontslist[i]);
				txt.setTypeface(font);
				// Lower-casing happens first, so MyFont.TTF shows as myfont.
				txt.setText(fontslist[i].toLowerCase().replace(".ttf", "").replace(".otf", ""));
				
				// The listener gets the target view and this row's Typeface; the dialog is reached
				// through fsdialog when clicked.
				mHiddenItem.setOnClickListener(new FontItemClickListener(textview, font));
				
				
			}
			
		} catch (Exception e) {
		}
	}
	
	/**
	 * Lists the nt_align_titles entries; tapping row i sets textview's gravity to the i-th cell of
	 * a 3 by 3 grid and writes a matching label into nt.
	 */
	public void nt_align_selector_dialog(final Context mContext,
			final TextView textview, final TextView nt) {
		
		if (this.ntasdialog != null && this.ntasdialog.isShowing()) this.ntasdialog
				.dismiss();
		
		this.ntasdialog = new Dialog(mContext);
		this.ntasdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.ntasdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.ntasdialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		this.ntasdialog.setCancelable(true);
		this.ntasdialog.getWindow().setDimAmount(0.20f);
		this.ntasdialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
		this.ntasdialog.setContentView(R.layout.longclick_dialog);
		this.ntasdialog.getWindow().setGravity(Gravity.CENTER);
		this.ntasdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.ntasdialog.show();
		
		// NtAlignClickListener reads indices 0 to 8 row by row, top-left to bottom-right, so this
		// array must list its titles in that order.
		final String[] nt_align_titles = mContext.getResources()
				.getStringArray(R.array.nt_align_titles);
		
		final LinearLayout holder = (LinearLayout) ntasdialog
				.findViewById(R.id.longclick_holder);
		holder.removeAllViews();
		
		for (int i = 0; i < nt_align_titles.length; i++) {
			View row = inflater.inflate(
					R.layout.longclick_row, null);
			
			holder.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			final RelativeLayout mHiddenItem = (RelativeLayout) row
					.findViewById(R.id.longclick_btn_holder);
			final TextView txt = (TextView) row
					.findViewById(R.id.longclick_btn);
			txt.setTypeface(font_regular);
			final ImageView btn = (ImageView) row
					.findViewById(R.id.longclick_icon);
			// Alignment rows show text only, so the icon is hidden and the label centered.
			btn.setVisibility(View.GONE);
			
			txt.setGravity(Gravity.CENTER);
			txt.setText(nt_align_titles[i]);
			
			// Each listener keeps its row index, textview and nt; ntasdialog is looked up when the
			// click happens.
			mHiddenItem.setOnClickListener(new NtAlignClickListener(i, textview, nt));
			
		}
	}
	
	/**
	 * Opens a bottom dialog of sixteen fixed swatches; each swatch's listener writes its color as
	 * text into edt and as text color into tv, and either may be null.
	 */
	public void color_selector_dialog(final Context mContext, final EditText edt, final TextView tv) {
		
		if (this.csdialog != null && this.csdialog.isShowing()) this.csdialog
				.dismiss();
		
		this.csdialog = new Dialog(mContext);
		this.csdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.csdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.csdialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		this.csdialog.setCancelable(true);
		this.csdialog.getWindow().setDimAmount(0.20f);
		this.csdialog.setContentView(R.layout.color_selector);
		// Anchored to the bottom center with the slide_bottom_top animation, unlike the centered
		// list dialogs.
		this.csdialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		this.csdialog.getWindow().getAttributes().windowAnimations = R.style.slide_bottom_top;
		this.csdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.csdialog.show();
		
		// Every swatch view is looked up by id in color_selector, so each id must exist there or
		// the cast result is null.
		TextView color_picker_title = (TextView) csdialog
				.findViewById(R.id.color_picker_title);
		color_picker_title.setTypeface(font_regular);
		
		ImageView cblack = (ImageView) csdialog
				.findViewById(R.id.cblack);
		ImageView cwhite = (ImageView) csdialog
				.findViewById(R.id.cwhite);
		ImageView cblue = (ImageView) csdialog
				.findViewById(R.id.cblue);
		
		ImageView cbluegreen = (ImageView) csdialog
				.findViewById(R.id.cbluegreen);
		ImageView cyellow = (ImageView) csdialog
				.findViewById(R.id.cyellow);
		ImageView cred = (ImageView) csdialog
				.findViewById(R.id.cred);
		ImageView ccarnation = (ImageView) csdialog
				.findViewById(R.id.ccarnation);
		ImageView cgreen = (ImageView) csdialog
				.findViewById(R.id.cgreen);
		ImageView corange = (ImageView) csdialog
				.findViewById(R.id.corange);
		
		ImageView cpeach = (ImageView) csdialog
				.findViewById(R.id.cpeach);
		ImageView cviolet = (ImageView) csdialog
				.findViewById(R.id.cviolet);
		ImageView ccyan = (ImageView) csdialog
				.findViewById(R.id.ccyan);
		ImageView cpink = (ImageView) csdialog
				.findViewById(R.id.cpink);
		ImageView cdeepblue = (ImageView) csdialog
				.findViewById(R.id.cdeepblue);
		ImageView coppogreen = (ImageView) csdialog
				.findViewById(R.id.coppogreen);
		ImageView cgray = (ImageView) csdialog
				.findViewById(R.id.cgray);
		
		// Each swatch gets its own listener holding the same edt and tv; only the color string
		// differs between them.
		cblack.setOnClickListener(new ColorBlackClickListener(edt, tv));
		
		cwhite.setOnClickListener(new ColorWhiteClickListener(edt, tv));
		
		cblue.setOnClickListener(new ColorBlueClickListener(edt, tv));
		
		cbluegreen.setOnClickListener(new ColorBlueGreenClickListener(edt, tv));
		
		cyellow.setOnClickListener(new ColorYellowClickListener(edt, tv));
		
		cred.setOnClickListener(new ColorRedClickListener(edt, tv));
		
		ccarnation.setOnClickListener(new ColorCarnationClickListener(edt, tv));
		
		cgreen.setOnClickListener(new ColorGreenClickListener(edt, tv));
		
		corange.setOnClickListener(new ColorOrangeClickListener(edt, tv));
		
		cpeach.setOnClickListener(new ColorPeachClickListener(edt, tv));
		
		cviolet.setOnClickListener(new ColorVioletClickListener(edt, tv));
		
		ccyan.setOnClickListener(new ColorCyanClickListener(edt, tv));
		
		cpink.setOnClickListener(new ColorPinkClickListener(edt, tv));
		
		cdeepblue.setOnClickListener(new ColorDeepBlueClickListener(edt, tv));
		
		coppogreen.setOnClickListener(new ColorOppoGreenClickListener(edt, tv));
		
		cgray.setOnClickListener(new ColorGrayClickListener(edt, tv));
		
		
	}
	
	/**
	 * Sets pixel margins only when the view's current params support margins; otherwise nothing
	 * changes. requestLayout makes the new margins take effect on the next layout pass.
	 */
	public void setMargins(View mView, int left, int top, int right, int bottom) {
		if (mView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) mView.getLayoutParams();
			p.setMargins(left, top, right, bottom);
			mView.requestLayout();
		}
	}
	
	/**
	 * Lists phonelist_array; tapping row i shows the title in phone and stores a code string as
	 * phone's tag keyed by its id.
	 */
	public void select_phone_dialog(final Context mContext, final TextView phone) {
		
		if (this.slpdialog != null && this.slpdialog.isShowing()) this.slpdialog
				.dismiss();
		
		this.slpdialog = new Dialog(mContext);
		this.slpdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.slpdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.slpdialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		this.slpdialog.setCancelable(true);
		this.slpdialog.getWindow().setDimAmount(0.20f);
		this.slpdialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
		this.slpdialog.setContentView(R.layout.longclick_dialog);
		this.slpdialog.getWindow().setGravity(Gravity.CENTER);
		this.slpdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.slpdialog.show();
		
		// Row order must match PhoneSelectClickListener's index-to-code mapping; every row from
		// index 8 on shares the last code.
		final String[] rom_titles = mContext.getResources()
				.getStringArray(R.array.phonelist_array);
		
		final LinearLayout holder = (LinearLayout) slpdialog
				.findViewById(R.id.longclick_holder);
		holder.removeAllViews();
		
		for (int i = 0; i < rom_titles.length; i++) {
			View row = inflater.inflate(
					R.layout.longclick_row, null);
			
			holder.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			final RelativeLayout mHiddenItem = (RelativeLayout) row
					.findViewById(R.id.longclick_btn_holder);
			final TextView txt = (TextView) row
					.findViewById(R.id.longclick_btn);
			
			final ImageView btn = (ImageView) row
					.findViewById(R.id.longclick_icon);
			btn.setImageResource(R.drawable.ic_phone);
			
			txt.setTypeface(font_regular);
			
			// The title is captured per row so the listener shows the exact text of its row.
			final String title = rom_titles[i];
			txt.setText(title);
			
			mHiddenItem.setOnClickListener(new PhoneSelectClickListener(phone, title, i));
			
		}
	}
	
	/**
	 * Uses the same phone list as select_phone_dialog, but its listener also fills global and
	 * langtype.
	 */
	public void tconvert_dialog(final Context mContext, final TextView phone, final EditText global, final EditText langtype) {
		
		if (this.tcdialog != null && this.tcdialog.isShowing()) this.tcdialog
				.dismiss();
		
		this.tcdialog = new Dialog(mContext);
		this.tcdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.tcdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.tcdialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		this.tcdialog.setCancelable(true);
		this.tcdialog.getWindow().setDimAmount(0.20f);
		this.tcdialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
		this.tcdialog.setContentView(R.layout.longclick_dialog);
		this.tcdialog.getWindow().setGravity(Gravity.CENTER);
		this.tcdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.tcdialog.show();
		
		// Both phone dialogs read phonelist_array, so the two listeners see the same indices.
		final String[] rom_titles = mContext.getResources()
				.getStringArray(R.array.phonelist_array);
		
		final LinearLayout holder = (LinearLayout) tcdialog
				.findViewById(R.id.longclick_holder);
		holder.removeAllViews();
		
		for (int i = 0; i < rom_titles.length; i++) {
			View row = inflater.inflate(
					R.layout.longclick_row, null);
			
			holder.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			
			final RelativeLayout mHiddenItem = (RelativeLayout) row
					.findViewById(R.id.longclick_btn_holder);
			final TextView txt = (TextView) row
					.findViewById(R.id.longclick_btn);
			
			final ImageView btn = (ImageView) row
					.findViewById(R.id.longclick_icon);
			btn.setImageResource(R.drawable.ic_phone);
			
			txt.setTypeface(font_regular);
			
			final String title = rom_titles[i];
			txt.setText(title);
			
			// tcdialog is dismissed through the field when a row is clicked.
			mHiddenItem.setOnClickListener(new PhoneConvertClickListener(phone, title, i, global, langtype));
			
		}
	}
	
	/**
	 * True when data exactly equals, case included, one of mainactivity.pin_paths; false for an
	 * empty list.
	 */
	public boolean pinfolders_reader(String data) {
		for (String pins : mainactivity.pin_paths) {
			if (pins.equals(data)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Selects the first case-insensitive match of the trimmed secondString inside firstString in
	 * teditor and returns whether one was found. Example: firstString Hello World and secondString
	 * " World" give needle world, index 6, selection 6 to 11.
	 */
	public boolean stringSearch(String firstString, String secondString) {
		
		boolean exists = false;
		// firstString is lower-cased but not trimmed, so its positions line up with teditor's text
		// only when it holds that same text.
		firstString = firstString.toLowerCase();
		secondString = secondString.trim().toLowerCase();
		int length = secondString.length();
		
		// An empty needle is always contained at index 0, giving an empty selection at the start.
		if (firstString.contains(secondString)) {
			int index = firstString.indexOf(secondString);
			teditor.setSelection(index, index + length);
			teditor.requestFocus();
			exists = true;
		}
		return exists;
	}
	
	/**
	 * Continues from the end of teditor's current selection: a hit is selected after shifting its
	 * index back to full-text positions; a miss puts the caret at 0 so the next call starts from
	 * the top.
	 */
	public boolean nextstringSearch(String firstString, String secondString) {
		boolean exists = false;
		firstString = firstString.toLowerCase();
		secondString = secondString.trim().toLowerCase();
		int length = secondString.length();
		int index;
		// begin must not exceed firstString's length, or substring throws.
		int begin = teditor.getSelectionEnd();
		// Example: text abcabc with 0 to 3 selected gives begin 3, actual abc, index 0 plus 3,
		// selection 3 to 6. The next call has begin 6 and an empty actual, so it misses and resets
		// the caret to 0.
		String actual = firstString.substring(begin);
		if (actual.contains(secondString)) {
			index = actual.indexOf(secondString);
			teditor.requestFocus();
			index += begin;
			teditor.setSelection(index, index + length);
			exists = true;
		} else {
			// Moving the caret to 0 makes the following call search the whole text again.
			teditor.setSelection(0);
			teditor.requestFocus();
		}
		return exists;
	}
	
	/**
	 * Applies its stored Typeface to the target view and closes the font dialog.
	 */
	class FontItemClickListener implements OnClickListener {
		private final TextView prev;
		private final Typeface font;
		
		
		FontItemClickListener(TextView prev, Typeface font) {
			this.prev = prev;
			this.font = font;
		}
		
		@Override
		public void onClick(View p1) {
			// Any exception is dropped; if setTypeface throws, dismiss is skipped and the dialog
			// stays open.
			try {
				prev.setTypeface(font);
				
				fsdialog.dismiss();
				
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * m is the row index from nt_align_selector_dialog; each case pairs a gravity with the label
	 * written to nt.
	 */
	class NtAlignClickListener implements OnClickListener {
		private final int m;
		private final TextView tv;
		private final TextView nt;
		
		
		NtAlignClickListener(int m, TextView tv, TextView nt) {
			this.m = m;
			this.tv = tv;
			this.nt = nt;
		}
		
		@Override
		public void onClick(View p1) {
			// Example: m 5 gives right and vertically centered with Center - Right. Any m above 8
			// changes neither view but still closes the dialog.
			if (m == 0) {
				tv.setGravity(Gravity.TOP | Gravity.LEFT);
				nt.setText("Top - Left");
			} else if (m == 1) {
				tv.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				nt.setText("Top - Center");
			} else if (m == 2) {
				tv.setGravity(Gravity.TOP | Gravity.RIGHT);
				nt.setText("Top - Right");
			} else if (m == 3) {
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				nt.setText("Center - Left");
			} else if (m == 4) {
				tv.setGravity(Gravity.CENTER);
				nt.setText("Center - Center");
			} else if (m == 5) {
				tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
				nt.setText("Center - Right");
			} else if (m == 6) {
				tv.setGravity(Gravity.BOTTOM | Gravity.LEFT);
				nt.setText("Bottom - Left");
			} else if (m == 7) {
				tv.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				nt.setText("Bottom - Center");
			} else if (m == 8) {
				tv.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
				nt.setText("Bottom - Right");
			}
			// Dismissal happens after the gravity and label are set, whatever m was.
			ntasdialog.dismiss();
		}
	}
	
	/**
	 * Every swatch listener follows the same steps: set the shared colr to a fixed #AARRGGBB
	 * string with full alpha FF, copy it into edt, parse it into tv's text color, and close
	 * csdialog.
	 */
	class ColorBlackClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorBlackClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			// colr is set before use, so edt and tv get the same string and the last picked value
			// stays in the field.
			colr = "#FF000000";
			if (edt != null) edt.setText(colr);
			// Null targets are skipped, so the dialog can update just a text field or just a
			// preview.
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			// csdialog is read at click time, so it closes the dialog that is currently open.
			csdialog.dismiss();
		}
	}
	
	class ColorWhiteClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorWhiteClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			// Same steps as the black swatch; FFFFFFFF is fully opaque with every channel at
			// maximum.
			colr = "#FFFFFFFF";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	
	class ColorBlueClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorBlueClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			// Same steps with its own fixed value; parseColor reads the leading FF as the alpha
			// byte.
			colr = "#FF0084FF";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorBlueGreenClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorBlueGreenClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FF44BEC7";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorYellowClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorYellowClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FFFFC300";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorRedClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorRedClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FFFA3C4C";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorCarnationClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorCarnationClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FFD696BB";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorGreenClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorGreenClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FF13CF13";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorOrangeClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorOrangeClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FFFF7E29";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorPeachClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorPeachClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FFE68585";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorVioletClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorVioletClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FF7646FF";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorCyanClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorCyanClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FF20CEF5";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorPinkClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorPinkClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FFFF5CA1";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorDeepBlueClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorDeepBlueClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FF0009FF";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	
	class ColorOppoGreenClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorOppoGreenClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			colr = "#FF00FF62";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	class ColorGrayClickListener implements OnClickListener {
		private final EditText edt;
		private final TextView tv;
		
		
		ColorGrayClickListener(EditText edt, TextView tv) {
			
			this.edt = edt;
			this.tv = tv;
		}
		
		@Override
		public void onClick(View p1) {
			// Same steps; 80 in each of the red, green and blue positions gives equal channels.
			colr = "#FF808080";
			if (edt != null) edt.setText(colr);
			if (tv != null) tv.setTextColor(Color.parseColor(colr));
			
			csdialog.dismiss();
		}
	}
	
	/**
	 * m is the row index from select_phone_dialog; indices 0 to 7 each store their own code string
	 * as tv's tag keyed by its id.
	 */
	class PhoneSelectClickListener implements OnClickListener {
		private final TextView tv;
		private final String title;
		private final int m;
		
		
		PhoneSelectClickListener(TextView tv, String title, int m) {
			
			this.tv = tv;
			this.title = title;
			this.m = m;
		}
		
		@Override
		public void onClick(View p1) {
			// The title is shown before the tag is set, and slpdialog closes last.
			tv.setText(title);
			if (m == 0) {
				tv.setTag(tv.getId(), "6");
			} else if (m == 1) {
				tv.setTag(tv.getId(), "502");
			} else if (m == 2) {
				tv.setTag(tv.getId(), "703");
			} else if (m == 3) {
				tv.setTag(tv.getId(), "705");
			} else if (m == 4) {
				tv.setTag(tv.getId(), "800");
			} else if (m == 5) {
				tv.setTag(tv.getId(), "801");
			} else if (m == 6) {
				tv.setTag(tv.getId(), "802");
			} else if (m == 7) {
				tv.setTag(tv.getId(), "803");
			} else {
				// Any index not matched above, 8 or more, stores 804.
				tv.setTag(tv.getId(), "804");
			}
			
			// slpdialog is read at click time, so it closes the dialog opened last.
			slpdialog.dismiss();
			
			
		}
	}
	
	/**
	 * Stores the same index-to-code tags as PhoneSelectClickListener and also fills global and
	 * langtype.
	 */
	class PhoneConvertClickListener implements OnClickListener {
		private final TextView tv;
		private final String title;
		private final int m;
		private final EditText global;
		private final EditText langtype;
		
		
		PhoneConvertClickListener(TextView tv, String title, int m, EditText global, EditText langtype) {
			
			this.tv = tv;
			this.title = title;
			this.m = m;
			this.global = global;
			this.langtype = langtype;
		}
		
		@Override
		public void onClick(View p1) {
			// Indices 0 to 7 all set global to 0 and langtype to 1; only the final branch differs.
			tv.setText(title);
			if (m == 0) {
				tv.setTag(tv.getId(), "6");
				global.setText("0");
				langtype.setText("1");
			} else if (m == 1) {
				tv.setTag(tv.getId(), "502");
				global.setText("0");
				langtype.setText("1");
			} else if (m == 2) {
				tv.setTag(tv.getId(), "703");
				global.setText("0");
				langtype.setText("1");
			} else if (m == 3) {
				tv.setTag(tv.getId(), "705");
				global.setText("0");
				langtype.setText("1");
			} else if (m == 4) {
				tv.setTag(tv.getId(), "800");
				global.setText("0");
				langtype.setText("1");
			} else if (m == 5) {
				tv.setTag(tv.getId(), "801");
				global.setText("0");
				langtype.setText("1");
			} else if (m == 6) {
				tv.setTag(tv.getId(), "802");
				global.setText("0");
				langtype.setText("1");
			} else if (m == 7) {
				tv.setTag(tv.getId(), "803");
				global.setText("0");
				langtype.setText("1");
			} else {
				// Every index from 8 on lands here: code 804 with global and langtype both set to
				// 5.
				tv.setTag(tv.getId(), "804");
				global.setText("5");
				langtype.setText("5");
			}
			
			// tcdialog is read at click time, so it closes the convert dialog opened last.
			tcdialog.dismiss();
			
			
		}
	}
	
	
}
