/*
 * Helpers for mainactivity. They build an ID string from the install time, compare the app's name,
 * developer string and package against fixed encoded values, and show the VIP view when a profile
 * file holds a matching ID. They also show a warning dialog whose hide icon stores a preference.
 * Fields copy mainactivity statics (in_app, mche, editor, font_regular) at construction. The
 * methods read inSec and vip and write hideBattWarning or hideLockWarning. The dialog is kept in
 * wd so that a new call replaces one still on screen.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class myDialogs {
	
	public myDialogs(){}
	
	/**
	 * Formats the first install time and passes it to encryption.encdecsuid with mode 0. The same
	 * install time always gives the same string. Any exception or a blank result gives "".
	 */
	public String getPrivateID(mainactivity ac){
		String pvt="";
		try {
			long ei = ac.getPackageManager().getPackageInfo(ac.getPackageName(),0).firstInstallTime; 
			// The pattern mixes fields in a fixed order: seconds, day, two-digit year,
			// milliseconds, hour, month ("MM") and minute ("mm").
			DateFormat df = new SimpleDateFormat("ssddyySSSHHMMmm");
			df.setTimeZone(TimeZone.getTimeZone("Asia/Manila"));
			// format takes an Object, so the long is boxed. DateFormat accepts a Number as
			// milliseconds.
			pvt = new encryption().encdecsuid(0, df.format(new Long(ei)));
			if (pvt.trim().isEmpty()) pvt="";
		} catch (Exception e) { pvt=""; }
		return pvt;
	}
		
	public boolean catchme(File e){
		return e.exists();
	}
	
	/**
	 * Applies a replaceFirst substitution to a fixed string, decodes it as Base64 and reads it as
	 * UTF-8. Any failure gives "".
	 */
	public String decMyBalls(){
		 String decval="";
		 try {
			 decval = "L0FuZHJvaWQvcmDFLm1lLnR4dA==".replaceFirst("DF", "Vn");
			 byte[] data = Base64.decode(decval, Base64.DEFAULT);
			 decval = new String(data, "UTF-8");
		 } catch (Exception e) { decval=""; }
		 return decval;
	 }
	
	/**
	 * Decodes three constants the same way as decMyBalls. It checks app_name, developer and the
	 * package name against them by equality, by length (8, 13 and 21) and by containment. Any
	 * mismatch or exception gives false.
	 */
	public boolean verify(mainactivity ac){
		boolean chk=true;
		try {
			String ebytes = "aX1PRCBQcm8="; String enstr = ebytes.replaceFirst("X", "U"); byte[] data = Base64.decode(enstr, Base64.DEFAULT); String str = new String(data, "UTF-8");
			String dbytes = "dGVjaG5vYmFYX2Fp4oSi"; String dnstr = dbytes.replaceFirst("YX", "ua"); byte[] data1 = Base64.decode(dnstr, Base64.DEFAULT); String str1 = new String(data1, "UTF-8");
			String pbytes = "Y2xtLmltb2QudGVjaG5vYmFua2Fp"; String pnstr = pbytes.replaceFirst("xt", "9t"); byte[] data2 = Base64.decode(pnstr, Base64.DEFAULT); String str2 = new String(data2, "UTF-8");
			// every check must pass
			if (!ac.getResources().getString(R.string.app_name).equals(str)) chk=false;
			if (!ac.getResources().getString(R.string.developer).equals(str1)) chk=false;
			if (!ac.getPackageName().equals(str2)) chk=false;
			if (ac.getResources().getString(R.string.app_name).length()!=8) chk=false;
			if (ac.getResources().getString(R.string.developer).length()!=13) chk=false;
			if (ac.getPackageName().length()!=21) chk=false;
			if (!ac.getResources().getString(R.string.app_name).contains(str)) chk=false;
			if (!ac.getResources().getString(R.string.developer).contains(str1)) chk=false;
			if (!ac.getPackageName().contains(str2)) chk=false;
		} catch (Exception e1) { chk=false; }
		return chk;
	}
		
	/**
	 * Shows the VIP view and returns true only when the decoded inSec file holds an isvip value
	 * equal to getPrivateID. Every other path, including exceptions, hides the view and returns
	 * false.
	 */
	public boolean insec(mainactivity ac){
		boolean vip=false;
		
		if (mainactivity.inSec.exists()){
			try {
				String det = new encryption().decProfileDetails(ac, mainactivity.inSec);
				if (!det.isEmpty()){
					if(det.contains("<isvip>") && det.contains("</isvip>")){
						int uidStartPos = det.indexOf("<isvip>"); int uidPosEnd = det.indexOf("</isvip>");
						// Takes the text from the first "<isvip>" up to the first "</isvip>",
						// drops the tag and trims it: "<isvip> ABC </isvip>" gives "ABC". An end
						// tag placed before the start tag makes substring throw, which hides the
						// view.
						String uid = det.substring(uidStartPos, uidPosEnd).replace("<isvip>", "").trim();
						if (!uid.isEmpty()){
							// uid is non-empty here, so an empty private ID never matches.
							if(uid.equals(getPrivateID(ac))){
								mainactivity.vip.setVisibility(View.VISIBLE);
								vip=true;
							} else mainactivity.vip.setVisibility(View.GONE);
						} else mainactivity.vip.setVisibility(View.GONE);
					} else mainactivity.vip.setVisibility(View.GONE);
				} else mainactivity.vip.setVisibility(View.GONE);
			} catch (Exception e) { mainactivity.vip.setVisibility(View.GONE); }
		} else mainactivity.vip.setVisibility(View.GONE);
		
		return vip;
	}
	
	/**
	 * Shows a non-cancelable warning, so only the OK button closes it. flag 0 ties the hide icon
	 * to the battery warning preference and flag 1 to the lock warning; other values toggle
	 * nothing.
	 */
	public void warning_dialog(final mainactivity ac, final int flag, String msg){
		if (wd!=null && wd.isShowing()) wd.cancel();
		
		wd = new Dialog(ac); 
		wd.requestWindowFeature(Window.FEATURE_NO_TITLE);
		wd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		wd.getWindow().setDimAmount(0.5f);
		wd.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
		wd.setCancelable(false);
		wd.setContentView(R.layout.warning_dialog);
		wd.getWindow().setGravity(Gravity.CENTER); wd.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		wd.show();
		
		TextView warningTitle = (TextView) wd.findViewById(R.id.warningTitle);
		TextView warningMessage = (TextView) wd.findViewById(R.id.warningMessage);
		ImageView warningHide = (ImageView) wd.findViewById(R.id.warningHide);
		TextView warningHideTitle = (TextView) wd.findViewById(R.id.warningHideTitle);
		TextView warningOk = (TextView) wd.findViewById(R.id.warningOk);
		
		warningTitle.setTypeface(font);
		warningMessage.setTypeface(font);
		warningHideTitle.setTypeface(font);
		warningOk.setTypeface(font);
		
		warningTitle.setText("WARNING: Please read!!!");
		warningMessage.setText(msg);
		warningOk.setText("Yes, I understand");
			
		warningHide.setOnClickListener(new HideWarningToggleListener(flag, ac, warningHide));
		
		warningOk.setOnClickListener(new DismissWarningListener());
	}
	
	/**
	 * Each click flips the selected static flag, stores it under its preference key and swaps the
	 * icon. The sound plays only when hiding is turned on and in_app is true.
	 */
	class HideWarningToggleListener implements View.OnClickListener {
		 private final int flag;
		 private final mainactivity activity;
		 private final ImageView hideCheck;
		 @Override
		 public void onClick(View arg) {
			 if (flag==0){
				 if (!mainactivity.hideBattWarning){
					 // apply() writes the preference in the background. The static is set directly
					 // so the new value takes effect at once.
					 editor.putBoolean("hide_batt_warning", true); editor.apply();
					 mainactivity.hideBattWarning = true;
					 hideCheck.setImageResource(R.drawable.ic_check);
					 if (in_app) mche.start();					 
				 } else {
					 editor.putBoolean("hide_batt_warning", false); editor.apply();
					 mainactivity.hideBattWarning = false;
					 hideCheck.setImageResource(R.drawable.ic_uncheck);
				 }
			 } else if (flag==1){
				 if (!mainactivity.hideLockWarning){
					 editor.putBoolean("hide_lock_warning", true); editor.apply();
					 mainactivity.hideLockWarning = true;
					 hideCheck.setImageResource(R.drawable.ic_check);
					 if (in_app) mche.start();
				 } else {
					 editor.putBoolean("hide_lock_warning", false); editor.apply();
					 mainactivity.hideLockWarning = false;
					 hideCheck.setImageResource(R.drawable.ic_uncheck);
				 }
			 }
		 }
		 HideWarningToggleListener(int flag, mainactivity activity, ImageView hideCheck) {
		    this.flag = flag;
		    this.activity = activity;
		    this.hideCheck=hideCheck;
		 }
	}
	 
	class DismissWarningListener implements View.OnClickListener {
		 @Override
		 public void onClick(View arg) {
			 // Cancels whatever dialog wd holds at click time, which is the latest one shown.
			 wd.cancel();
		 }
	}
	
	Dialog wd;
	
	/**
	 * Copied once at construction, so a later change to mainactivity.in_app is not seen here.
	 */
	boolean in_app = mainactivity.in_app;
	MediaPlayer mche = mainactivity.mche;
	SharedPreferences.Editor editor = mainactivity.editor;
	
	Typeface font = mainactivity.font_regular;
	
}
