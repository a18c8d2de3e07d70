/*
 * Builds one row per file in a theme store list. Each row shows the file name and a "Theme" or
 * "Font" label, chosen by the name of its parent directory. The row holder is tagged with the
 * file's absolute path, and the cover starts as a placeholder image. Every position has its own
 * view type, so recycled rows are returned unchanged.
 */
package com.quadator.technobankai;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ThemeStorePreviews extends ArrayAdapter<File>{
	LayoutInflater inflater = mainactivity.inflater;
    mainactivity context;
	ArrayList<File> files;
	Typeface font_regular = mainactivity.font_regular;

public ThemeStorePreviews(mainactivity context, ArrayList<File> files) {
        super(context, R.layout.patch_theme_store_row, files);
        this.context = context;
        this.files = files;
}

		@Override
		public int getViewTypeCount() {return Math.max(1, getCount());}
	  @Override
	  public int getItemViewType(int p) {return p;}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	final View gridView;
	if(convertView==null){
		final File f = files.get(position);
		final String path = f.getAbsolutePath();

		gridView = inflater.inflate(R.layout.patch_theme_store_row, parent, false);

		final RelativeLayout PTSR_holder = (RelativeLayout)gridView.findViewById(R.id.tp_row_holder);
		final ImageView PTSR_cover = (ImageView)gridView.findViewById(R.id.tp_preview);
		final TextView PTSR_name = (TextView)gridView.findViewById(R.id.tp_preview_name);
		final TextView PTSR_type = (TextView)gridView.findViewById(R.id.tp_isTheme_isFont);
		
		PTSR_name.setTypeface(font_regular);
		PTSR_type.setTypeface(font_regular);

		// The absolute path is kept on the holder under its own id, so it can be read back from
		// the row later.
		PTSR_holder.setTag(PTSR_holder.getId(), path);
		PTSR_cover.setTag(PTSR_cover.getId(), false);
		PTSR_name.setTag(PTSR_name.getId(),"");
		PTSR_cover.setImageResource(R.drawable.no_wallpaper);
		
		// The match is a plain suffix test on the parent path. For example,
		// ".../store/theme/Dark.zip" matches "theme", and so would a folder named "mytheme". When
		// neither suffix matches, the name and type keep their layout defaults and no type tag is
		// set.
		if(f.getParent().endsWith("theme")){
			PTSR_name.setText(f.getName());
			PTSR_type.setText("Theme");
			// The type view carries "isTheme" or "isFont" as a tag for later reads.
			PTSR_type.setTag(PTSR_type.getId(),"isTheme");
			}
		else if(f.getParent().endsWith("font")){
			PTSR_name.setText(f.getName());
			PTSR_type.setText("Font");
			PTSR_type.setTag(PTSR_type.getId(),"isFont");
		}

	}
	else{
		gridView=convertView;
	}
		return gridView;
	}
}
