/*
 * Builds one list row per preview entry string, showing its title, number and type label over a
 * placeholder cover. Each entry is split on semicolons. Only an entry with exactly seven fields is
 * shown as a patch; anything else becomes an "Invalid patch" row. Values for later use are stored
 * as view tags keyed by each view's own id.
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
import java.util.ArrayList;
import java.util.List;

public class ThemePreviews extends ArrayAdapter<File>{
	LayoutInflater inflater = mainactivity.inflater;
    mainactivity context;
	ArrayList<String> files;
	Typeface font_regular = mainactivity.font_regular;

public ThemePreviews(mainactivity context, ArrayList<String> files) {
        // The string list is passed to the base adapter through a raw cast. The base list supplies
        // the item count, but getView reads entries from the typed files field instead.
        super(context, R.layout.theme_previews_patch_row, (List<File>) (List) files);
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
        String PRNumber, imgNum, PRBaseStart, PRBaseEnd, uuidPath, title, type;
        // Entry format: title;number;image;baseStart;baseEnd;type;uuidPath
        String[] fields = files.get(position).split(";");
		gridView = inflater.inflate(R.layout.theme_previews_patch_row, parent, false);

		final ImageView PPR_cover = (ImageView)gridView.findViewById(R.id.preview_enc_big_icon);
		final TextView PPR_PRTitle = (TextView)gridView.findViewById(R.id.preview_enc_title);
		final TextView PPR_PRType = (TextView)gridView.findViewById(R.id.preview_enc_type);
		final TextView PPR_PRNumber = (TextView)gridView.findViewById(R.id.preview_enc_desc);

		PPR_PRTitle.setTypeface(font_regular);
		PPR_PRType.setTypeface(font_regular);
		PPR_PRNumber.setTypeface(font_regular);

		PPR_cover.setImageResource(R.drawable.no_wallpaper);
		// For example, "Dark;12;3;0;100;0;a/b" has seven fields and type "0", so it shows title
		// "Dark", number "12" and "Type: THEME".
		if(fields.length==7) {
			type=fields[5].trim();
			title=fields[0].trim();
			PRNumber=fields[1].trim();
			imgNum=fields[2];
			PRBaseStart = fields[3];
			PRBaseEnd = fields[4];
			uuidPath=fields[6].trim();
			// A cover tag of false marks a valid row; the invalid branch below stores true.
			PPR_cover.setTag(PPR_cover.getId(), false);
			PPR_PRTitle.setText(title);
			PPR_PRNumber.setText(PRNumber);
			PPR_PRTitle.setTag(PPR_PRTitle.getId(), uuidPath);
			// Image number, base start and base end are joined untrimmed as "image;start;end" for
			// later use.
			PPR_PRNumber.setTag(PPR_PRNumber.getId(), imgNum+";"+PRBaseStart+";"+PRBaseEnd);
			if(type.equals("0")) {
                PPR_PRType.setText("Type: THEME");
            }
			else if(type.equals("1")) {
                PPR_PRType.setText("Type: FONT");
            }
			else {
                PPR_PRType.setText("Type: UNKNOWN");
            }

		}
		else{
			PPR_cover.setTag(PPR_cover.getId(), true);
			PPR_PRTitle.setText("Invalid patch");
			PPR_PRType.setText("Type: invalid");
			PPR_PRNumber.setText("Invalid uuid patch");
			PPR_PRTitle.setTag(PPR_PRTitle.getId(), "none");
			PPR_PRNumber.setTag(PPR_PRNumber.getId(), "");
		}





	}
	else{
		gridView=convertView;
	}
		return gridView;
	}
}
