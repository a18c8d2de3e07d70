/*
 * Shows search results given as full path strings, with the file name as a title and a path made
 * by misc.renamedPath beneath it. Each position is its own view type, so each row is built once.
 * Video files use a separate media row layout.
 */
package com.quadator.technobankai;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class SListAdapter extends ArrayAdapter<String> {
	Activity context;
	ArrayList<String> files;
	String encExt;
	LayoutInflater inflater;
	Typeface font_regular;

	/**
	 * Inflater, font and encExt come from mainactivity's static fields, which must be set before
	 * this adapter is built.
	 */
	public SListAdapter(Activity context, ArrayList<String> files) {
		super(context, R.layout.searchresult_row, files);
		this.context = context;
		this.files = files;
		this.encExt = mainactivity.encExt;
		this.inflater = mainactivity.inflater;
		this.font_regular = mainactivity.font_regular;
	}

	@Override
	public int getViewTypeCount() {
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each row's view is built only once, because no other position can hand its view to this
		// one.
		if (convertView == null) {
			// defining variables
			String fullpath = files.get(position);
			File f = new File(fullpath);
			String name = f.getName();
			String name_lower = name.toLowerCase();
			// renamedPath is computed for every entry, though it is shown only when the path is a
			// file.
			String rpath = new misc().renamedPath(context, fullpath);

			// inflate row layout
			convertView = inflater.inflate(R.layout.searchresult_row, parent,
					false);

			// Video files swap to the media layout after the plain row has been inflated; both
			// layouts need the srr_ ids used below.
			if (f.isFile()
					&& (name_lower.endsWith(".mp4")
							|| name_lower.endsWith(".mpeg")
							|| name_lower.endsWith(".3gp")
							|| name_lower.endsWith(".3gpp")
							|| name_lower.endsWith(".mov") || name_lower
								.endsWith(".avi")))
				convertView = inflater.inflate(
						R.layout.searchresult_row_media, parent, false);

			// define views
			TextView title = (TextView) convertView.findViewById(R.id.srr_title);
			TextView path = (TextView) convertView.findViewById(R.id.srr_path);
			ImageView icon = (ImageView) convertView.findViewById(R.id.srr_icon);
			icon.setTag(icon.getId(), false);
			
			// set typeface
			title.setTypeface(font_regular);
			path.setTypeface(font_regular);

			// Only existing files get a title, path and icon. A folder, or a result deleted after
			// the search, keeps the layout's defaults, so that row shows blank.
			if (f.isFile()) {
				title.setText(name);
				path.setText(rpath);

				if (name.startsWith(".")) {
					title.setTextColor(context.getResources().getColor(
							R.color.gray));
				}

				// Images get only an icon here; no dimensions are read, unlike in the other two
				// file adapters.
				if (name_lower.endsWith(".jpg") || name_lower.endsWith(".jpeg")
						|| name_lower.endsWith(".png")
						|| name_lower.endsWith(".gif")) {

					icon.setImageResource(R.drawable.ic_image);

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
						// Renders the title in the font file itself; load failures keep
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
