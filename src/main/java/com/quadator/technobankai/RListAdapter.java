/*
 * Shows files in a dialog list with an icon, size, date and, for images, pixel dimensions for each
 * row. Layout settings are read from static fields of mainactivity instead of from the passed
 * Activity. Each position is its own view type, so each row is inflated and filled once. Video
 * files get a separate media row layout.
 */
package com.quadator.technobankai;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class RListAdapter extends ArrayAdapter<File> {
	Activity context;
	ArrayList<File> files;
	String encExt;
	LayoutInflater inflater;
	Typeface font_regular;
	misc mi;

	/**
	 * mainactivity's static inflater, font and encExt must already be set, because they are copied
	 * here and used later without checks.
	 */
	public RListAdapter(Activity context, ArrayList<File> files) {
		super(context, R.layout.filemanager_dialog_row, files);
		this.context = context;
		this.files = files;
		this.encExt = mainactivity.encExt;
		this.inflater = mainactivity.inflater;
		this.font_regular = mainactivity.font_regular;
		this.mi = new misc();
	}

	@Override
	public int getViewTypeCount() {
		// One type per position keeps each row's view tied to its own file; an empty list still
		// needs one type.
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are built only when the list has no earlier view for this position, so file details
		// are read from disk once per row.
		if (convertView == null) {
			// imageview object
			final ImageView icon;

			// textview object
			final TextView title, size, reso, datemod;

			// defining variables
			String name, name_lower, size_info, resolution, modified;
			File f = files.get(position);
			name = f.getName();
			name_lower = name.toLowerCase();
			final String fullpath = f.getAbsolutePath();

			// inflate row layout
			convertView = inflater.inflate(R.layout.filemanager_dialog_row,
					parent, false);

			// Video files replace the row just inflated with the media layout; both layouts must
			// contain the same _b view ids found below.
			if (f.isFile()
					&& (name_lower.endsWith(".mp4")
							|| name_lower.endsWith(".mpeg")
							|| name_lower.endsWith(".3gp")
							|| name_lower.endsWith(".3gpp")
							|| name_lower.endsWith(".mov") || name_lower
								.endsWith(".avi")))
				convertView = inflater.inflate(
						R.layout.filemanager_dialog_row_media, parent, false);

			// define views
			title = (TextView) convertView.findViewById(R.id.fm_title_b);
			size = (TextView) convertView.findViewById(R.id.fm_size_b);
			reso = (TextView) convertView.findViewById(R.id.fm_reso_b);
			datemod = (TextView) convertView.findViewById(R.id.fm_modified_b);
			icon = (ImageView) convertView.findViewById(R.id.fm_icon_b);
			icon.setTag(icon.getId(), false);
			
			// set typeface
			title.setTypeface(font_regular);
			size.setTypeface(font_regular);
			reso.setTypeface(font_regular);
			datemod.setTypeface(font_regular);

			if (name.startsWith(".")) {
				title.setTextColor(context.getResources().getColor(
						R.color.gray));
			}

			// Unlike the main browser adapter, folders here always show their item count and date,
			// whatever the root.
			if (f.isDirectory()) {
				icon.setImageResource(R.drawable.ic_folder);
				title.setText(name);
				size_info = mi.itemsCountReader(f);
				size.setText(size_info);
				modified = mi.dateConverter(f.lastModified());
				datemod.setText(modified);

			}

			else {
				title.setText(name);
				long size_long = f.length();
				size_info = mi.sizeConverter(size_long);
				size.setText(size_info);
				modified = mi.dateConverter(f.lastModified());
				datemod.setText(modified);

				// Extensions are tested in order and the first match wins, so "a.tar.gz" gets the
				// ".gz" icon. The image header alone is decoded to read the width and height, with
				// no try around it.
				if (name_lower.endsWith(".jpg") || name_lower.endsWith(".jpeg")
						|| name_lower.endsWith(".png")
						|| name_lower.endsWith(".gif")) {
					icon.setImageResource(R.drawable.ic_image);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(fullpath, options);
					int width = options.outWidth;
					int height = options.outHeight;
					resolution = width + "x" + height;
					reso.setText(resolution);
					System.gc();
				} else if (name_lower.endsWith(".zip")
						|| name_lower.endsWith(".jar")
						|| name_lower.endsWith(".rar")
						|| name_lower.endsWith(".gzip")
						|| name_lower.endsWith(".7z")
						|| name_lower.endsWith(".ozip")
						|| name_lower.endsWith(".7zip")) {
					icon.setImageResource(R.drawable.ic_zip);
				} else if (name_lower.endsWith(".tar")) {
					icon.setImageResource(R.drawable.ic_tar);
				} else if (name_lower.endsWith(".gz")) {
					icon.setImageResource(R.drawable.ic_gz);
				} else if (name_lower.endsWith(".xml")
						|| name_lower.endsWith(".sh")
						|| name_lower.endsWith(".html")) {
					icon.setImageResource(R.drawable.ic_xml);
				} else if (name_lower.endsWith(".txt")
						|| name_lower.endsWith(".text")) {
					icon.setImageResource(R.drawable.ic_txt);
				} else if (name_lower.endsWith(encExt)) {
					icon.setImageResource(R.drawable.ic_file_enc);
				} else if (name_lower.endsWith(".mp3")
						|| name_lower.endsWith(".m4a")
						|| name_lower.endsWith(".amr")
						|| name_lower.endsWith(".ogg")) {
					icon.setImageResource(R.drawable.ic_music);
				} else if (name_lower.endsWith(".doc")
						|| name_lower.endsWith(".docx")) {
					icon.setImageResource(R.drawable.ic_word);
				} else if (name_lower.endsWith(".pdf")) {
					icon.setImageResource(R.drawable.ic_pdf);
				} else if (name_lower.endsWith(".vcf")) {
					icon.setImageResource(R.drawable.ic_vcf);
				} else if (name_lower.endsWith(".lrc") || name_lower.endsWith(".srt")) {
					icon.setImageResource(R.drawable.ic_lrc);
				} else if(name_lower.endsWith(".ttf") || name_lower.endsWith(".otf")){
					icon.setImageResource(R.drawable.ic_font);
					try{
						// Draws the title in the font itself; a file that fails to load keeps
						// font_regular.
						title.setTypeface(Typeface.createFromFile(fullpath));
					}
					catch(Exception e){}
				} 
				
				else if (name_lower.endsWith(".theme")) {
					icon.setImageResource(R.drawable.ic_theme);
				} else if (name_lower.endsWith(".apk")) {
					icon.setImageResource(R.drawable.ic_apk);
				} else if (name_lower.endsWith(".mp4")
						|| name_lower.endsWith(".mpeg")
						|| name_lower.endsWith(".3gp")
						|| name_lower.endsWith(".3gpp")
						|| name_lower.endsWith(".mov")
						|| name_lower.endsWith(".avi")) {
					icon.setImageResource(R.drawable.ic_video_thumbnail);
				} else {
					icon.setImageResource(R.drawable.ic_file);
				}
			}
		}
		return convertView;
	}
}
