/*
 * Builds the rows of a menu from two parallel arrays, titles and descriptions, and treats an entry
 * whose description is "---" as a category heading. Each position has its own view type, so a
 * heading view is never reused for a normal row or the other way round. Each row is inflated and
 * filled only once.
 */
package com.quadator.technobankai;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class MenuAdapter extends ArrayAdapter<String> {
	mainactivity context;
	String[] titles;
	String[] descs;
	LayoutInflater inflater;
	Typeface font_regular;

	public MenuAdapter(mainactivity context, String[] title, String[] desc) {
		super(context, R.layout.menu_row, title);
		this.context = context;
		this.titles = title;
		this.descs = desc;
		this.inflater = context.inflater;
		this.font_regular = context.font_regular;
	}

	@Override
	public int getViewTypeCount() {
		return getCount();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// descs must be at least as long as titles, because the same position indexes both arrays.
		if (convertView == null) {
			// get strings
			String tx = titles[position];
			String desc = descs[position];

			// detect category
			if (desc.equals("---")) {
				// Headings use the category layout and show only the title, with the description
				// "---" left out.
				convertView = inflater
						.inflate(R.layout.menu_categ, parent, false);
				TextView text = (TextView) convertView
						.findViewById(R.id.menu_categ_title);
				// set font
				text.setTypeface(font_regular);
				// set text
				text.setText(tx);
			}

			else {
				convertView = inflater.inflate(R.layout.menu_row, parent, false);
				// defining vars
				TextView title, descriptions;

				// assign views
				title = (TextView) convertView
						.findViewById(R.id.menu_row_title);
				descriptions = (TextView) convertView
						.findViewById(R.id.menu_row_description);

				// set font
				title.setTypeface(font_regular);
				descriptions.setTypeface(font_regular);

				// set texts
				title.setText(tx);
				descriptions.setText(desc);
			}

		}
		return convertView;
	}
}
