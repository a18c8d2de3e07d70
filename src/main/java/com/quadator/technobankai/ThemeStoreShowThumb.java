/*
 * Shows one image row per file path, decoding each file straight into the row's image view. Every
 * position has its own view type, so each row is decoded once and then reused as is.
 */
package com.quadator.technobankai;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

public class ThemeStoreShowThumb extends ArrayAdapter<String>{
	LayoutInflater inflater = mainactivity.inflater;
    mainactivity context;
	ArrayList<String> paths;

public ThemeStoreShowThumb(mainactivity context, ArrayList<String> paths) {
        super(context, R.layout.themestore_show_thumbnails_row, paths);
        this.context = context;
        this.paths = paths;
}
		@Override
		public int getViewTypeCount() {return Math.max(1, getCount());}
	  @Override
	  public int getItemViewType(int p) {return p;}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	final View gridView;
	if(convertView==null){
		final String path = paths.get(position);

		gridView = inflater.inflate(R.layout.themestore_show_thumbnails_row, parent, false);
		final ImageView SSTR_cover = (ImageView)gridView.findViewById(R.id.st_preview);

		// BitmapFactory.decodeFile returns null when the file cannot be decoded, which leaves the
		// image view empty.
		SSTR_cover.setImageBitmap(BitmapFactory.decodeFile(path));
	}
	else{
		gridView=convertView;
	}
		return gridView;
	}
}
