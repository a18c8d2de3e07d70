/*
 * Shows three full-screen, undimmed, transparent dialogs pinned to the top: about, tutorials and
 * terms. Each method builds the dialog, sets the shared title and icon views, then loads an HTML
 * asset through misc and renders it into about_text. All three share pdialog, so opening one first
 * dismisses any dialog from this object still on screen. Only about uses the about_dialog_b layout
 * and fills placeholders in its asset.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class AssetsActivity {
	
	/**
	 * Holds the last dialog built by any of the three methods, so the next call can close it
	 * before replacing it.
	 */
	Dialog pdialog;
	
	Typeface font_regular = mainactivity.font_regular;
	
	public void about(Context con) {
		// Dismissing first keeps only one dialog from this object showing when another is opened
		// before the last is closed.
		if (pdialog!=null && pdialog.isShowing()) {
			pdialog.dismiss();
		}
		pdialog = new Dialog(con);
		// Android only accepts window features before content is set, so this must stay ahead of
		// setContentView.
		pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pdialog.setCancelable(true);
		// A dim amount of 0 and a transparent window background leave the screen behind fully
		// visible around the layout's own drawing.
		pdialog.getWindow().setDimAmount(0); 
		pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pdialog.setContentView(R.layout.about_dialog_b);
		pdialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		pdialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
		// Overrides the default wrapped dialog size so the window fills the screen in both
		// directions.
		pdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pdialog.show();
		
		// These lookups search the dialog's content, so they only work after setContentView.
		TextView title = (TextView)pdialog.findViewById(R.id.actionbar_dialog_title);
		ImageView icon = (ImageView)pdialog.findViewById(R.id.actionbar_dialog_icon);
		
		title.setTypeface(font_regular);
		title.setText(con.getResources().getString(R.string.aboutTitle));
		icon.setImageResource(R.drawable.ic_about);
		
		TextView about_text = (TextView)pdialog.findViewById(R.id.about_text);
		about_text.setTypeface(font_regular);
		misc misc = new misc();
		// For example, an app_name of X and a version name of 1.2 from misc.getvname give X v1.2.
		String appname = con.getResources().getString(R.string.app_name) + " v" + misc.getvname(con);
		// The value from misc.getyear is appended straight after the developer string, with no
		// separator added here.
		String devel = con.getResources().getString(R.string.developer) + misc.getyear();
		// String.replace swaps every occurrence of each placeholder, so the asset may use
		// #appname# and #developer# more than once.
		String about = misc.getStringFromAssets(con, "about.xml").replace("#appname#", appname).replace("#developer#", devel);
		// Html.fromHtml turns the asset's markup into styled text for the TextView.
		about_text.setText(Html.fromHtml(about));
	}
	
	public void tutorials(Context con) {
		if (pdialog!=null && pdialog.isShowing()) {
			pdialog.dismiss();
		}
		pdialog = new Dialog(con);
		pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pdialog.setCancelable(true);
		pdialog.getWindow().setDimAmount(0); 
		pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Same window setup as about, but with the about_dialog layout; the tutorials asset is
		// shown as is, with no placeholder substitution.
		pdialog.setContentView(R.layout.about_dialog);
		pdialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		pdialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
		pdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pdialog.show();
		
		TextView title = (TextView)pdialog.findViewById(R.id.actionbar_dialog_title);
		ImageView icon = (ImageView)pdialog.findViewById(R.id.actionbar_dialog_icon);
		
		title.setTypeface(font_regular);
		title.setText(con.getResources().getString(R.string.tutorialsTitle));
		icon.setImageResource(R.drawable.ic_tutorials);
		
		TextView about_text = (TextView)pdialog.findViewById(R.id.about_text);
		about_text.setTypeface(font_regular);
		misc misc = new misc();
		String tutorials = misc.getStringFromAssets(con, "tutorials.xml");
		about_text.setText(Html.fromHtml(tutorials));
	}
	
	public void terms(Context con) {
		if (pdialog!=null && pdialog.isShowing()) {
			pdialog.dismiss();
		}
		pdialog = new Dialog(con);
		pdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pdialog.setCancelable(true);
		pdialog.getWindow().setDimAmount(0); 
		pdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Differs from tutorials only in its title, its icon and the terms.xml asset it loads.
		pdialog.setContentView(R.layout.about_dialog);
		pdialog.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		pdialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
		pdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		pdialog.show();
		
		TextView title = (TextView)pdialog.findViewById(R.id.actionbar_dialog_title);
		ImageView icon = (ImageView)pdialog.findViewById(R.id.actionbar_dialog_icon);
		
		title.setTypeface(font_regular);
		title.setText(con.getResources().getString(R.string.termsTitle));
		icon.setImageResource(R.drawable.ic_terms);
		
		TextView about_text = (TextView)pdialog.findViewById(R.id.about_text);
		about_text.setTypeface(font_regular);
		misc misc = new misc();
		String terms = misc.getStringFromAssets(con, "terms.xml");
		about_text.setText(Html.fromHtml(terms));
	}
}
