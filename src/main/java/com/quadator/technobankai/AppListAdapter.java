/*
 * Builds one list row per installed application, showing its label, package name and icon read
 * through the shared package manager. Every position reports its own view type, so each row is
 * inflated and filled once and later handed back unchanged.
 */
package com.quadator.technobankai;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

public class AppListAdapter extends ArrayAdapter<File> {
	
	Activity	context;
	List<ApplicationInfo> files;
	LayoutInflater inflater = mainactivity.inflater;
	Typeface font_regular = mainactivity.font_regular;
	PackageManager app_pm = mainactivity.app_pm;
	
	public AppListAdapter(Activity con, List<ApplicationInfo> filepaths) {
		// The double cast lets the ApplicationInfo list reach the File-typed superclass, which
		// supplies the count that getViewTypeCount reads; rows take their entries from files
		// instead.
		super(con, R.layout.applications_list_row, (List<File>)(Object)filepaths);
		context = con;
		files = filepaths;
	}
	
	@Override
	public int getViewTypeCount() {
		// At least one view type is required, so an empty list (count 0) still reports 1.
		return Math.max(1, getCount());
	}
	
	@Override
	public int getItemViewType(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View row, ViewGroup vg) {
		// With one view type per position, a recycled row can only come back for this same
		// position, so it is already filled and is returned as is.
		if (row == null) {
			ApplicationInfo app_info = files.get(position);
			String app_name = app_info.loadLabel(app_pm).toString();
		
			row = inflater.inflate(R.layout.applications_list_row,null,false);
			TextView app_title = (TextView) row.findViewById(R.id.applications_title);
			TextView app_desc = (TextView) row.findViewById(R.id.applications_desc);
			ImageView app_icon = (ImageView) row.findViewById(R.id.applications_icon);
		
			app_title.setTypeface(font_regular);
			app_desc.setTypeface(font_regular);
		
			app_icon.setImageDrawable(app_info.loadIcon(app_pm));
			app_title.setText(app_name);
			app_desc.setText(app_info.packageName);
		}
		return row;
	}
}
