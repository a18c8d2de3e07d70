/*
 * Turns sizes, times, folder counts and paths into display text, reads assets and the package
 * list, deletes folder trees, and filters colors.xml entries. No instance state is kept; the
 * shared state is the static templateEntries table and the static fields of mainactivity read by
 * renamedPath and folderGrantPermission. delete_folders depends on delete_unwanted_folders
 * emptying the tree first. getPackageListFromFile falls back to getStringFromAssets when no list
 * file exists.
 */
package com.quadator.technobankai;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.support.v4.provider.DocumentFile;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Small helpers shared by the activity, the adapters and the service: text for sizes, dates and
 * counts, asset and package-list reading, folder deletion and the SD-card tree walk.
 */
public class misc
{
	/**
	 * The entries each colour template of the assets writes, by the key save passes. An existing
	 * colors.xml keeps every other entry when a template is written over it.
	 */
	private static final HashMap<String, List<String>> templateEntries = new HashMap<>();
	static {
		// A key missing from this table makes templateEntries.get return null, and
		// getsystemui_xml_colors then keeps every element.
		templateEntries.put("systemuistatus", Arrays.asList("status_bar_icon_color", "status_bar_text_color"));
		templateEntries.put("systemuipanel", Arrays.asList("notification_panel_background"));
		templateEntries.put("systemuiqspanel", Arrays.asList("qs_panel_background"));
		templateEntries.put("systemuiqspanelframe", Arrays.asList("qs_panel_frame_color"));
		templateEntries.put("systemuitile", Arrays.asList("qs_tile_icon_color"));
		templateEntries.put("systemuitilenormal", Arrays.asList("qs_tile_normal_color"));
		templateEntries.put("systemuitileb", Arrays.asList("qs_tile_background"));
		templateEntries.put("mms_send", Arrays.asList("mms_send_bubble_text_color"));
		templateEntries.put("mms_receive", Arrays.asList("mms_receive_bubble_text_color"));
	}

	public String dateConverter(long time) {
		// The pattern uses a 12-hour clock with an AM/PM marker, and the month name is abbreviated
		// in the device locale.
		return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * A folder's number of children as row text, "0 items" for one that can't be listed.
	 */
	public String itemsCountReader(File folder) {
		File[] files = folder.listFiles();
		int count = files == null ? 0 : files.length;
		// Only a count of exactly one is singular, so an empty folder gives "0 items".
		return count + (count == 1 ? " item" : " items");
	}

	/**
	 * For example 1536 gives "1.5 KB" and 512 gives "512 B".
	 */
	public String sizeConverter(long size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		double value = size;
		int unit = 0;
		// The unit cap stops at TB, so sizes past 1024 TB stay in TB. For example, 1048576 is
		// divided twice and gives "1.0 MB".
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		// Sizes below 1024, negative ones included, skip the loop and print the exact integer with
		// no decimal.
		if (unit == 0)
			return size + " B";
		// Locale.US keeps the decimal point a dot whatever the device language.
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}

	/**
	 * A path as the user reads it: the internal storage and the granted SD card by name.
	 */
	public String renamedPath(Context context, String path) {
		// Internal storage is tested first, so it wins if both prefixes match.
		if (path.startsWith(mainactivity.internalStorage))
			return "Internal Storage" + path.substring(mainactivity.internalStorage.length());
		// The isEmpty test is needed because startsWith("") is true for every path, which would
		// label everything "SD Card".
		if (!mainactivity.externalWithPermissions.isEmpty() && path.startsWith(mainactivity.externalWithPermissions))
			return "SD Card" + path.substring(mainactivity.externalWithPermissions.length());
		return path;
	}

	public String getvname(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure of the package lookup gives an empty version name.
			return "";
		}
	}

	public String getyear() {
		return String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
	}

	/**
	 * The whole text of an asset, or "" when it can't be read.
	 */
	public String getStringFromAssets(Context context, String name) {
		StringBuffer text = new StringBuffer();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(name), "UTF-8"));
			String line;
			// readLine strips line terminators, so every line is rejoined with "\n" and the result
			// always ends in a newline.
			while ((line = reader.readLine()) != null)
				text.append(line).append("\n");
			reader.close();
		} catch (IOException e) {
			// A read error partway through discards everything read so far.
			return "";
		}
		return text.toString();
	}

	/**
	 * Deletes everything inside folder except the direct children named in keep (null keeps
	 * nothing). The folder itself stays.
	 */
	public void delete_unwanted_folders(File folder, ArrayList<String> keep) {
		File[] files = folder.listFiles();
		// listFiles gives null for a missing path or a non-folder, so nothing is deleted then.
		if (files == null)
			return;
		for (File file : files) {
			// keep is checked only among the direct children, because recursion passes null.
			if (keep != null && keep.contains(file.getName()))
				continue;
			if (file.isDirectory())
				delete_unwanted_folders(file, null);
			file.delete();
		}
	}

	/**
	 * Deletes a folder with all it holds. True when nothing is left at the path, so a folder that
	 * was already missing counts as deleted.
	 */
	public boolean delete_folders(String path) {
		File folder = new File(path);
		// The tree is emptied first so that the folder's own delete can succeed.
		delete_unwanted_folders(folder, null);
		folder.delete();
		return !folder.exists();
	}

	/**
	 * The granted SD-card tree's folder for a path below externalWithPermissions, walked one
	 * segment at a time as the service does; null when a segment is missing.
	 */
	public DocumentFile folderGrantPermission(String path) {
		DocumentFile directory = mainactivity.documentfile;
		if (path.equals(mainactivity.externalWithPermissions))
			return directory;
		// The +1 skips the "/" after the root. With root "/storage/a" and path "/storage/a/b/c",
		// the segments are ["b","c"]. The path must begin with the root followed by "/".
		String[] children = path.substring(mainactivity.externalWithPermissions.length() + 1).split("/");
		// The loop stops at the first segment findFile can't find, leaving null.
		for (int w = 0; w < children.length && directory != null; w++)
			directory = directory.findFile(children[w]);
		return directory;
	}

	public Drawable getAppIcon(Context context, String apkPath) {
		try {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
			// loadIcon reads the icon from the archive only once these fields point at apkPath. A
			// null result from getPackageArchiveInfo fails here and returns null through the
			// catch.
			info.applicationInfo.sourceDir = apkPath;
			info.applicationInfo.publicSourceDir = apkPath;
			return info.applicationInfo.loadIcon(context.getPackageManager());
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The module names of the package list, one a line. A missing list gives the default one
	 * from the assets; an empty list gives none.
	 */
	public ArrayList<String> getPackageListFromFile(Context context, File list) {
		String text;
		if (list.exists()) {
			StringBuffer read = new StringBuffer();
			try {
				BufferedReader reader = new BufferedReader(new FileReader(list));
				String line;
				while ((line = reader.readLine()) != null)
					read.append(line).append("\n");
				reader.close();
			} catch (IOException e) {
			}
			// Lines read before an IOException are still used.
			text = read.toString();
		} else {
			text = getStringFromAssets(context, "packages");
		}
		ArrayList<String> packages = new ArrayList<>();
		for (String line : text.split("\n")) {
			// Lines are trimmed and blank ones dropped, so an existing but empty file gives an
			// empty list.
			if (!line.trim().isEmpty())
				packages.add(line.trim());
		}
		return packages;
	}

	/**
	 * The entries of a theme that were decompressed as module folders, one a line.
	 */
	public String getThemePackages(String themePath, String dataPath) {
		StringBuffer packages = new StringBuffer();
		File[] entries = new File(themePath).listFiles();
		if (entries != null) {
			for (File entry : entries) {
				// An entry counts only when a folder of the same name exists under dataPath. The
				// order follows listFiles.
				if (new File(dataPath, entry.getName()).isDirectory())
					packages.append(entry.getName()).append("\n");
			}
		}
		// trim drops the trailing newline, and an empty or unlistable theme gives "".
		return packages.toString().trim();
	}

	/**
	 * The entries of a colors.xml that stay when the template of key is written over it: every
	 * element but those the template defines, one a line, indented as the templates are. "" when
	 * the file is missing or can't be read.
	 */
	public String getsystemui_xml_colors(String colorsPath, String key) {
		File colors = new File(colorsPath);
		if (!colors.exists())
			return "";
		StringBuffer kept = new StringBuffer();
		try {
			// The root's child nodes include whitespace text and comments, which the element check
			// below skips.
			NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(colors).getDocumentElement().getChildNodes();
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The declaration is omitted so that each entry serializes as a bare element.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			List<String> written = templateEntries.get(key);
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				if (node.getNodeType() != Node.ELEMENT_NODE || (written != null && written.contains(((Element) node).getAttribute("name"))))
					continue;
				StringWriter entry = new StringWriter();
				transformer.transform(new DOMSource(node), new StreamResult(entry));
				// Entries are joined by a newline and four spaces, and the first carries no
				// indent.
				if (kept.length() > 0)
					kept.append("\n    ");
				kept.append(entry.toString().trim());
			}
		} catch (Exception e) {
			// Any parse or transform error gives "" rather than a partial list.
			return "";
		}
		return kept.toString();
	}

	/**
	 * Deletes the comma-separated file names from every folder of res, as save's own cleaner does.
	 */
	public void systemui_icons_cleaner(String names, String second, File res) {
		// The call goes to save's systemui_delete_b with names and res.
		new save().systemui_delete_b(names, res);
	}
}
