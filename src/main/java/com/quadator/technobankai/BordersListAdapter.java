/*
 * Builds one grid cell per border file, with a placeholder image and two tags that BordersList
 * reads: the file path and a not-yet-loaded flag. A file whose name matches the current border
 * gets a green Current label. Each position is its own view type, so a cell is built once and
 * handed back unchanged.
 */
package com.quadator.technobankai;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class BordersListAdapter extends ArrayAdapter<File> {
	
	mainactivity con;
	File[] files;
	LayoutInflater inflater = mainactivity.inflater;
	Typeface font_regular = mainactivity.font_regular;
	
	public BordersListAdapter(mainactivity con, File[] filepaths) {
		super(con, R.layout.myborder_list_row, filepaths);
		this.con = con;
		files = filepaths;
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
	public View getView(int position, View row, ViewGroup vg) {
		if (row == null) {
			File f = files[position];
			String fpath = f.getAbsolutePath();
			
			row = inflater.inflate(R.layout.myborder_list_row,vg,false);
			ImageView mypreview = (ImageView)row.findViewById(R.id.myborder_list_icon_row);
			TextView myorder = (TextView)row.findViewById(R.id.myborder_list_set);
			mypreview.setImageResource(R.drawable.ic_no_image);
			// False marks the preview as still the placeholder; BordersList's task sets it true
			// once handled.
			mypreview.setTag(mypreview.getId(), false);
			myorder.setTypeface(font_regular);
			myorder.setTag(myorder.getId(), fpath);
			
			File crnt = new File(mainactivity.custom_border);
			// Only names are compared, so a file in this folder with the same name as the current
			// border also shows as Current.
			if (f.getName().equals(crnt.getName())) {
				myorder.setText("Current");
				myorder.setTextColor(con.getResources().getColor(R.color.green));
			}
		}
		return row;
	}
}
