/*
 * Shows the main browser's list of File objects, one row per entry, and keeps row check marks in
 * step with the activity's selection. Row views come prebuilt from the activity's checkViews, and
 * most settings are copied from the activity when the adapter is built. getView fills a row's
 * labels, icon and click handlers only the first time, then on every call sets the check mark from
 * the activity's checkPos. The two inner listeners write back into the activity.
 * CheckClickListener keeps checkList, checkPos, filescount and the action bar counter consistent,
 * while ReplaceClickListener stores a target file and opens the replace dialog.
 */
package com.quadator.technobankai;

import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<File> {
	mainactivity context;
	ArrayList<File> files;
	/**
	 * Copied from the activity's static field when this class is initialized, so it keeps the view
	 * that field held at that moment.
	 */
	public static TextView actionbar_filescount = mainactivity.actionbar_filescount;
	String encExt;
	LayoutInflater inflater;
	String main_folder;
	boolean in_app;
	MediaPlayer mche;
	boolean show_replace_icon;
	String root;
	Typeface font_regular;

	/**
	 * Copies the activity's values into fields once, so reassigning those activity fields later
	 * does not reach this adapter.
	 */
	public ListAdapter(mainactivity context, ArrayList<File> files) {
		super(context, R.layout.fm_row, files);
		this.context = context;
		this.files = files;
		this.encExt = context.encExt;
		this.inflater = context.inflater;
		this.main_folder = context.main_folder;
		this.in_app = context.in_app;
		this.mche = context.mche;
		this.show_replace_icon = context.show_replace_icon;
		this.root = context.root;
		this.font_regular = context.font_regular;
	}

	@Override
	public int getViewTypeCount() {
		// One view type per position, so the list only hands back a row's own earlier view, never
		// another position's. getView relies on this to fill a row only once. An empty folder
		// still needs one type.
		return Math.max(1, getCount());
	}

	@Override
	public int getItemViewType(int position) {
		// Each position is its own view type, in the range 0 to getCount()-1 that getViewTypeCount
		// allows; for example, row 3 of 5 is type 3.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final String fullpath;

		// The row is filled only here, when the list has no earlier view for this position; later
		// calls skip straight to the check mark update.
		if (convertView == null) {
			final misc mi = new misc();
			// Rows are not inflated here but taken from the activity's checkViews at the same
			// index, so that collection needs at least one entry per file.
			convertView = context.checkViews.get(position);

			// imageview object
			final ImageView icon;

			// textview object
			final TextView title, size, reso, datemod;

			// layout objects
			final RelativeLayout row;
			final LinearLayout rarea, cearea;

			// defining variables
			String name, name_lower, size_info, resolution, modified;
			row = (RelativeLayout) convertView.findViewById(R.id.fm_row_holder);
			title = (TextView) convertView.findViewById(R.id.fm_title);
			size = (TextView) convertView.findViewById(R.id.fm_size);
			reso = (TextView) convertView.findViewById(R.id.fm_reso);
			datemod = (TextView) convertView.findViewById(R.id.fm_modified);
			icon = (ImageView) convertView.findViewById(R.id.fm_icon);
			rarea = (LinearLayout) convertView
					.findViewById(R.id.fm_replace_holder);
			cearea = (LinearLayout) convertView
					.findViewById(R.id.fm_check_holder);
			ImageView ched = (ImageView) convertView.findViewById(R.id.fm_check);
			// Tags are keyed by each view's own id; the check tag holds 0 or 1 and is read by
			// CheckClickListener to decide which way to toggle.
			icon.setTag(icon.getId(), false);
			ched.setTag(ched.getId(), 0);
			title.setTypeface(font_regular);
			size.setTypeface(font_regular);
			datemod.setTypeface(font_regular);
			reso.setTypeface(font_regular);
			File f = files.get(position);
			name = f.getName();
			name_lower = name.toLowerCase();
			fullpath = f.getAbsolutePath();
			title.setText(name);
			// Names starting with a dot, such as ".nomedia", are drawn in gray.
			if(name.startsWith("."))
				title.setTextColor(context.getResources().getColor(R.color.gray));

			// Folders get the check area on the right and no replace area, since
			// ReplaceClickListener is only attached to files.
			if (f.isDirectory()) {
				// align check area to the right
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) cearea
						.getLayoutParams();
				param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				cearea.setLayoutParams(param);

				// hide replace area
				rarea.setVisibility(View.GONE);

				// set folder icon
				icon.setImageResource(R.drawable.ic_folder);

				// When root is "/", the item count and date stay blank for folders.
				if (!root.equals("/")) {
					size_info = mi.itemsCountReader(f);
					size.setText(size_info);
					modified = mi.dateConverter(f.lastModified());
					datemod.setText(modified);
				}
			}

			else {
				// Files outside main_folder lose the replace area when show_replace_icon is set;
				// every other file keeps it visible with a ReplaceClickListener attached.
				if (!fullpath.startsWith(main_folder) && show_replace_icon) {
					// align check area to the right
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) cearea
							.getLayoutParams();
					param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					cearea.setLayoutParams(param);

					// hide replace area
					rarea.setVisibility(View.GONE);
				}

				long size_long = f.length();
				size_info = mi.sizeConverter(size_long);
				size.setText(size_info);

				// Highlights the row whose path matches the last search result, then clears
				// search_item so only the first matching row built gets the black background.
				if (fullpath.equals(mainactivity.search_item)) {
					row.setBackgroundColor(context.getResources().getColor(R.color.black_c));
					mainactivity.search_item = "";
				}

				if (!root.equals("/")) {
					modified = mi.dateConverter(f.lastModified());
					datemod.setText(modified);
				}

				// Extensions are tested in order and the first match wins; for example,
				// "backup.tar.gz" does not end with ".tar", so it falls through to the ".gz" icon.
				if (name_lower.endsWith(".jpg") || name_lower.endsWith(".jpeg")
						|| name_lower.endsWith(".png")
						|| name_lower.endsWith(".gif")) {
					try {
						icon.setImageResource(R.drawable.ic_image);
						final BitmapFactory.Options options = new BitmapFactory.Options();
						// Only the image header is read to get its size, so no pixel memory is
						// allocated; any exception leaves the resolution label empty.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(fullpath, options);
						final int width = options.outWidth;
						final int height = options.outHeight;
						resolution = width + "x" + height;
						reso.setText(resolution);
					} catch (Exception ex) {

					}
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
				} else if (name_lower.endsWith(".ttf")
						|| name_lower.endsWith(".otf")) {
					icon.setImageResource(R.drawable.ic_font);
					try {
						// Shows the title in the font file itself; if the file cannot be loaded,
						// the title keeps font_regular.
						title.setTypeface(Typeface.createFromFile(fullpath));
					} catch (Exception e) {
					}
				} else if (name_lower.endsWith(".theme")) {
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

				// onclick replace listener
				rarea.setOnClickListener(new ReplaceClickListener(fullpath,
							convertView));
			}

			// checked listener
			cearea.setOnClickListener(new CheckClickListener(ched,
						fullpath, position));
		}

		// Runs on every call, including when a row is reused, so the mark and tag follow checkPos
		// even after the selection changes elsewhere.
		if (context.checkPos.contains(position)) {
			ImageView ched = (ImageView) convertView.findViewById(R.id.fm_check);
			ched.setTag(ched.getId(), 1);
			ched.setImageResource(R.drawable.ic_check);
		}

		else {
			ImageView ched = (ImageView) convertView.findViewById(R.id.fm_check);
			ched.setTag(ched.getId(), 0);
			ched.setImageResource(R.drawable.ic_uncheck);
		}

		return convertView;
	}

	class ReplaceClickListener implements View.OnClickListener {
		private final String fullPath;
		private final View fileView;

		/**
		 * Counts checked paths that are folders; one or more blocks the replace with a toast. For
		 * example, checking a.txt and a folder gives fcount 1. Paths that no longer exist do not
		 * count as folders.
		 */
		public void onClick(View v) {
			int chlsize = context.checkList.size();
			int fcount = 0;
			for (int i = 0; i < chlsize; i++) {
				File ch = new File(context.checkList.get(i));
				if (ch.isDirectory())
					fcount++;
			}

			if (fcount != 0)
				context.toast("Please uncheck folders!");
			else {
				// Hands the target path and its row to the activity, resets rfilereader_tag to 0
				// and opens r_dialog.
				context.tobereplace = fullPath;
				context.tobereplaceview = fileView;
				context.rfilereader_tag = 0;
				context.r_dialog();
			}
		}

		ReplaceClickListener(String fullPath, View fileView) {
			this.fullPath = fullPath;
			this.fileView = fileView;
		}
	}

	class CheckClickListener implements View.OnClickListener {
		private final ImageView check;
		private final String fullPath;
		private final int pos;

		public void onClick(View v) {

			// Starts from the activity's filescount rather than the size of checkList, so the two
			// must be kept in step by every writer.
			int size = context.filescount;

			// The Integer cast relies on the tag having been set to 0 or 1 when the row was built
			// or refreshed.
			if ((Integer) check.getTag(check.getId()) == 1) {
				check.setTag(check.getId(), 0);
				check.setImageResource(R.drawable.ic_uncheck);
				size--;
				context.checkList.remove(fullPath);
				// Boxing selects the remove-by-value overload, so the entry equal to pos is
				// dropped rather than whatever sits at index pos.
				context.checkPos.remove(Integer.valueOf(pos));
				context.filescount = size;

				String szdspl;
				// A count of 0 or less clears the counter text and clamps filescount to 0; for
				// example, unchecking the only selected row takes 1 to 0 and shows nothing.
				if (size <= 0) {
					szdspl = null;
					context.filescount = 0;
				} else {
					szdspl = size + " selected";
				}
				actionbar_filescount.setText(szdspl);
			} else {
				check.setTag(check.getId(), 1);
				check.setImageResource(R.drawable.ic_check);
				size++;
				context.checkList.add(fullPath);
				context.checkPos.add(pos);
				context.filescount = size;
				String szdspl = size + " selected";
				actionbar_filescount.setText(szdspl);
				// The selection sound only plays when in_app is set.
				if (in_app)
					mche.start();
			}
		}

		CheckClickListener(ImageView check, String fullPath,
				int pos) {
			this.check = check;
			this.fullPath = fullPath;
			this.pos = pos;
		}
	}
}
