/*
 * Keeps a player's profile text and coin, gem, star and level counts in step between two encrypted
 * log files, shared preferences and the views held by the mainactivity passed to each method. Both
 * logs are written the same way: a short tagged plain text goes to a temp file, and encryption's
 * encProfileDetails turns it into the log. The readers decrypt with decProfileDetails and cut each
 * value out by its tags. rankReader maps the coin count to one of eight tiers, which sets the
 * colours, frame and rank text. It compares that tier with the one saved under the "rank"
 * preference to raise a promotion or demotion card. coins_gems_da changes the counts, and landing
 * exactly on the star limit adds a level, a reward and a level-up card built by levelup_dialog.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Holds no progress of its own apart from the two dialogs; every method reads and writes fields of
 * the mainactivity it is given, so calls from different activities share nothing but these dialog
 * references.
 */
public class ProgressManager {
    /**
     * Each field keeps the latest dialog of its kind. The builders dismiss one still showing
     * before replacing it, and the dismiss listeners close whatever the field holds at click time.
     */
    Dialog rankdialog,lupdialog;

    /**
     * Refreshes the profile header from mainactivity's current values, then stores the new tier
     * under "rank" and raises a rank card when it differs from the stored one.
     */
    public void rankReader(mainactivity mainactivity) {
        // Everything is copied out of mainactivity once here, so the header shows values as they
        // stand at call time; counts changed through coins_gems_reader or coins_gems_da must be in
        // place before this runs.
        SharedPreferences prefs = mainactivity.prefs;
        SharedPreferences.Editor editor = mainactivity.editor;
        // save is used only for coins_gems_divider, which formats the coin and gem counts for the
        // two text views.
        save sv = new save();
        // The tier index, 0 to 7, is the index into rankings here and in rankup_dialog, so the
        // array needs at least eight entries.
        String [] rankings = mainactivity.getResources().getStringArray(R.array.rankings);
        String author_name = mainactivity.author_name;
        String author_group = mainactivity.author_group;
        String author_rank = mainactivity.author_rank;
        String author_signature = mainactivity.author_signature;
        int mycoins = mainactivity.mycoins;
        int mygems = mainactivity.mygems;
        int mylvl = mainactivity.mylvl;
        int mystars = mainactivity.mystars;
        int amateurcoins = mainactivity.amateurcoins;
        int elitecoins = mainactivity.elitecoins;
        int legendarycoins = mainactivity.legendarycoins;
        int professionalcoins = mainactivity.professionalcoins;
        int grandmastercoins = mainactivity.grandmastercoins;
        int contributor = mainactivity.contributor;
        int veteran = mainactivity.veteran;
        TextView fm_coins = mainactivity.prof_coins;
        TextView fm_gems = mainactivity.prof_gems;
        TextView fm_name = mainactivity.prof_name;
        TextView fm_rank = mainactivity.prof_rank;
        TextView fm_signature = mainactivity.prof_signature;
        TextView fm_group = mainactivity.prof_group;
        TextView fm_lvl = mainactivity.prof_lvl;
        TextView fm_stars = mainactivity.prof_stars;
        ImageView fm_mask = mainactivity.prof_mask;
        String custom_border = mainactivity.custom_border;


        // The badge view's own id is the tag key, and the tag records whether themer_badge is
        // already set, so the image is only reloaded when the state flips. The cast unboxes that
        // tag, so it must already hold a Boolean before the first call.
        if(mylvl>=mainactivity.level_limit){
            if(!(boolean)mainactivity.fm_badge.getTag(mainactivity.fm_badge.getId())){
                mainactivity.fm_badge.setImageResource(R.drawable.themer_badge);
                mainactivity.fm_badge.setTag(mainactivity.fm_badge.getId(),true);
            }
        }else{
            mainactivity.fm_badge.setImageDrawable(null);
            mainactivity.fm_badge.setTag(mainactivity.fm_badge.getId(),false);
        }



        // A tier is chosen by the first range that holds mycoins, reading amateurcoins up to
        // veteran as rising bounds. For example, with amateurcoins at 100 and elitecoins at 500,
        // 250 coins lands in tier 1.
        if (mycoins < amateurcoins) {
            fm_coins.setText(sv.coins_gems_divider(mycoins));
            fm_gems.setText(sv.coins_gems_divider(mygems));
            // The gradient runs top to bottom over one line height, and CLAMP holds the end colour
            // past that, so text below the first line takes the darker colour.
            fm_name.getPaint().setShader(new LinearGradient(0, 0, 0, fm_name.getLineHeight(), Color.parseColor("#FFC46C00"), Color.parseColor("#FF7A4300"), Shader.TileMode.CLAMP));
            fm_rank.getPaint().setShader(new LinearGradient(0, 0, 0, fm_rank.getLineHeight(), Color.parseColor("#FFC46C00"), Color.parseColor("#FF7A4300"), Shader.TileMode.CLAMP));
            fm_rank.setText(rankings[0]);
            fm_name.setText(author_name);
            fm_signature.setText(author_signature);
            if(author_group.isEmpty()){
                fm_group.setText("");
            }else{
                fm_group.setText(author_group);
            }
            fm_lvl.setText("Lvl. "+mylvl);
            fm_mask.setImageResource(R.drawable.ic_profile_frame_1);
            fm_stars.setText(mystars+"");
            // Tier 0 is the bottom, so any other stored tier means a drop: 0 is stored and the
            // demotion form (type 0) is shown for tier 0.
            if(prefs.getInt("rank",0)!=0){
                editor.putInt("rank",0);
                editor.apply();
                rankup_dialog(mainactivity,0,0);
            }

        }else if(mycoins >= amateurcoins && mycoins < elitecoins){
            // Tier 1 matches tier 0 apart from colours, frame and index; both keep the tier name
            // from rankings even when author_rank is set.
            fm_coins.setText(sv.coins_gems_divider(mycoins));
            fm_gems.setText(sv.coins_gems_divider(mygems));
            fm_name.getPaint().setShader(new LinearGradient(0, 0, 0, fm_name.getLineHeight(), Color.parseColor("#FF9900FF"), Color.parseColor("#FF5D009C"), Shader.TileMode.CLAMP));
            fm_rank.getPaint().setShader(new LinearGradient(0, 0, 0, fm_rank.getLineHeight(), Color.parseColor("#FF9900FF"), Color.parseColor("#FF5D009C"), Shader.TileMode.CLAMP));
            fm_rank.setText(rankings[1]);
            fm_name.setText(author_name);
            fm_signature.setText(author_signature);
            if(author_group.isEmpty()){
                fm_group.setText("");
            }else{
                fm_group.setText(author_group);
            }
            fm_lvl.setText("Lvl. "+mylvl);
            fm_mask.setImageResource(R.drawable.ic_profile_frame_2);
            fm_stars.setText(mystars+"");
            // A lower stored tier gives a promotion card (type 1), a higher one a demotion card
            // (type 0), and an equal one gives nothing. The new tier is applied before the card,
            // so each change raises one card, not one per refresh.
            int rankstate = prefs.getInt("rank",0);
            if(rankstate!=1){
               if(rankstate<1){
                   editor.putInt("rank",1);
                   editor.apply();
                   rankup_dialog(mainactivity,1,1);
               }else{
                   editor.putInt("rank",1);
                   editor.apply();
                   rankup_dialog(mainactivity,0,1);
               }
            }
        }else if(mycoins >= elitecoins && mycoins < legendarycoins){
            fm_coins.setText(sv.coins_gems_divider(mycoins));
            fm_gems.setText(sv.coins_gems_divider(mygems));
            fm_name.getPaint().setShader(new LinearGradient(0, 0, 0, fm_name.getLineHeight(), Color.parseColor("#FF007BFF"), Color.parseColor("#FF0058B6"), Shader.TileMode.CLAMP));
            fm_rank.getPaint().setShader(new LinearGradient(0, 0, 0, fm_rank.getLineHeight(), Color.parseColor("#FF007BFF"), Color.parseColor("#FF0058B6"), Shader.TileMode.CLAMP));
            fm_name.setText(author_name);
            fm_signature.setText(author_signature);
            if(author_group.isEmpty()){ fm_group.setText("");}else{fm_group.setText(author_group);}
            // A non-empty author_rank wins over rankings[2]; an empty one shows the tier name.
            if(!author_rank.isEmpty()){fm_rank.setText(author_rank);}else{fm_rank.setText(rankings[2]);}
            fm_lvl.setText("Lvl. "+mylvl);
            // encdecBorder is tried with custom_border first, and only a false result puts the
            // tier's own frame on the mask.
            if(!new encryption().encdecBorder(mainactivity,1,fm_mask,null,custom_border)){
                fm_mask.setImageResource(R.drawable.ic_profile_frame_3);
            }
            fm_stars.setText(mystars + "");
            // Same stored-tier comparison as tier 1, with 2 as this tier's index.
            int rankstate = prefs.getInt("rank",0);
            if(rankstate!=2){
                if(rankstate<2){
                    editor.putInt("rank",2);
                    editor.apply();
                    rankup_dialog(mainactivity,1,2);
                }else{
                    editor.putInt("rank",2);
                    editor.apply();
                    rankup_dialog(mainactivity,0,2);
                }
            }
        }else if(mycoins >= legendarycoins && mycoins < professionalcoins){
            fm_coins.setText(sv.coins_gems_divider(mycoins));
            fm_gems.setText(sv.coins_gems_divider(mygems));
            fm_name.getPaint().setShader(new LinearGradient(0, 0, 0, fm_name.getLineHeight(), Color.parseColor("#FF00880D"), Color.parseColor("#FF004D07"), Shader.TileMode.CLAMP));
            fm_rank.getPaint().setShader(new LinearGradient(0, 0, 0, fm_rank.getLineHeight(), Color.parseColor("#FF00880D"), Color.parseColor("#FF004D07"), Shader.TileMode.CLAMP));
            fm_name.setText(author_name);
            fm_signature.setText(author_signature);
            if(author_group.isEmpty()){ fm_group.setText("");}else{fm_group.setText(author_group);}
            if(!author_rank.isEmpty()){fm_rank.setText(author_rank);}else{fm_rank.setText(rankings[3]);}
            fm_lvl.setText("Lvl. "+mylvl);
            if(!new encryption().encdecBorder(mainactivity,1,fm_mask,null,custom_border)){
                fm_mask.setImageResource(R.drawable.ic_profile_frame_4);
            }
            fm_stars.setText(mystars + "");
            int rankstate = prefs.getInt("rank",0);
            if(rankstate!=3){
                if(rankstate<3){
                    editor.putInt("rank",3);
                    editor.apply();
                    rankup_dialog(mainactivity,1,3);
                }else{
                    editor.putInt("rank",3);
                    editor.apply();
                    rankup_dialog(mainactivity,0,3);
                }
            }
        }else if(mycoins >= professionalcoins && mycoins < grandmastercoins){
            fm_coins.setText(sv.coins_gems_divider(mycoins));
            fm_gems.setText(sv.coins_gems_divider(mygems));
            fm_name.getPaint().setShader(new LinearGradient(0, 0, 0, fm_name.getLineHeight(), Color.parseColor("#FFC40003"), Color.parseColor("#FF8F0002"), Shader.TileMode.CLAMP));
            fm_rank.getPaint().setShader(new LinearGradient(0, 0, 0, fm_rank.getLineHeight(), Color.parseColor("#FFC40003"), Color.parseColor("#FF8F0002"), Shader.TileMode.CLAMP));
            fm_name.setText(author_name);
            fm_signature.setText(author_signature);
            if(author_group.isEmpty()){ fm_group.setText("");}else{fm_group.setText(author_group);}
            if(!author_rank.isEmpty()){fm_rank.setText(author_rank);}else{fm_rank.setText(rankings[4]);}
            fm_lvl.setText("Lvl. "+mylvl);
            if(!new encryption().encdecBorder(mainactivity,1,fm_mask,null,custom_border)){
                fm_mask.setImageResource(R.drawable.ic_profile_frame_5);
            }
            fm_stars.setText(mystars + "");
            int rankstate = prefs.getInt("rank",0);
            if(rankstate!=4){
                if(rankstate<4){
                    editor.putInt("rank",4);
                    editor.apply();
                    rankup_dialog(mainactivity,1,4);
                }else{
                    editor.putInt("rank",4);
                    editor.apply();
                    rankup_dialog(mainactivity,0,4);
                }
            }
        }else if(mycoins >= grandmastercoins && mycoins < contributor){
            fm_coins.setText(sv.coins_gems_divider(mycoins));
            fm_gems.setText(sv.coins_gems_divider(mygems));
            fm_name.getPaint().setShader(new LinearGradient(0, 0, 0, fm_name.getLineHeight(), Color.parseColor("#FFFF4B00"), Color.parseColor("#FF8A2900"), Shader.TileMode.CLAMP));
            fm_rank.getPaint().setShader(new LinearGradient(0, 0, 0, fm_rank.getLineHeight(), Color.parseColor("#FFFF4B00"), Color.parseColor("#FF8A2900"), Shader.TileMode.CLAMP));
            fm_name.setText(author_name);
            fm_signature.setText(author_signature);
            if(author_group.isEmpty()){ fm_group.setText("");}else{fm_group.setText(author_group);}
            if(!author_rank.isEmpty()){fm_rank.setText(author_rank);}else{fm_rank.setText(rankings[5]);}
            fm_lvl.setText("Lvl. "+mylvl);
            if(!new encryption().encdecBorder(mainactivity,1,fm_mask,null,custom_border)){
                fm_mask.setImageResource(R.drawable.ic_profile_frame_6);
            }
            fm_stars.setText(mystars + "");
            int rankstate = prefs.getInt("rank",0);
            if(rankstate!=5){
                if(rankstate<5){
                    editor.putInt("rank",5);
                    editor.apply();
                    rankup_dialog(mainactivity,1,5);
                }else{
                    editor.putInt("rank",5);
                    editor.apply();
                    rankup_dialog(mainactivity,0,5);
                }
            }
        }else if(mycoins >= contributor && mycoins < veteran){
            fm_coins.setText(sv.coins_gems_divider(mycoins));
            fm_gems.setText(sv.coins_gems_divider(mygems));
            fm_name.getPaint().setShader(new LinearGradient(0, 0, 0, fm_name.getLineHeight(), Color.parseColor("#FF00C5C2"), Color.parseColor("#FF007A79"), Shader.TileMode.CLAMP));
            fm_rank.getPaint().setShader(new LinearGradient(0, 0, 0, fm_rank.getLineHeight(), Color.parseColor("#FF00C5C2"), Color.parseColor("#FF007A79"), Shader.TileMode.CLAMP));
            fm_name.setText(author_name);
            fm_signature.setText(author_signature);
            if(author_group.isEmpty()){ fm_group.setText("");}else{fm_group.setText(author_group);}
            if(!author_rank.isEmpty()){fm_rank.setText(author_rank);}else{fm_rank.setText(rankings[6]);}
            fm_lvl.setText("Lvl. "+mylvl);
            if(!new encryption().encdecBorder(mainactivity,1,fm_mask,null,custom_border)){
                fm_mask.setImageResource(R.drawable.ic_profile_frame_7);
            }
            fm_stars.setText(mystars + "");
            int rankstate = prefs.getInt("rank",0);
            if(rankstate!=6){
                if(rankstate<6){
                    editor.putInt("rank",6);
                    editor.apply();
                    rankup_dialog(mainactivity,1,6);
                }else{
                    editor.putInt("rank",6);
                    editor.apply();
                    rankup_dialog(mainactivity,0,6);
                }
            }
        }else if(mycoins >= veteran){
            fm_coins.setText(sv.coins_gems_divider(mycoins));
            fm_gems.setText(sv.coins_gems_divider(mygems));
            fm_name.getPaint().setShader(new LinearGradient(0, 0, 0, fm_name.getLineHeight(), Color.parseColor("#FFF1C94D"), Color.parseColor("#FFA66515"), Shader.TileMode.CLAMP));
            fm_rank.getPaint().setShader(new LinearGradient(0, 0, 0, fm_rank.getLineHeight(), Color.parseColor("#FFF1C94D"), Color.parseColor("#FFA66515"), Shader.TileMode.CLAMP));
            fm_name.setText(author_name);
            fm_signature.setText(author_signature);
            if(author_group.isEmpty()){ fm_group.setText("");}else{fm_group.setText(author_group);}
            if(!author_rank.isEmpty()){fm_rank.setText(author_rank);}else{
                // Highest rank gets a number for every further 1000 coins
                int tempRank = (mycoins-veteran)/1000;
                // With mycoins at veteran plus 2500, integer division gives 2 and the rank reads
                // rankings[7] followed by " 2"; anything under veteran plus 1000 gives 0 and the
                // bare name.
                if(tempRank==0){
                    fm_rank.setText(rankings[7]);
                }else{
                    fm_rank.setText(rankings[7]+" "+tempRank);
                }
            }

            fm_lvl.setText("Lvl. "+mylvl);
            if(!new encryption().encdecBorder(mainactivity,1,fm_mask,null,custom_border)){
                fm_mask.setImageResource(R.drawable.ic_profile_frame_8);
            }
            fm_stars.setText(mystars + "");
            int rankstate = prefs.getInt("rank",0);
            // At the top tier a stored value can only be lower, so in practice this always
            // promotes unless the preference holds a number above 7.
            if(rankstate!=7){
                if(rankstate<7){
                    editor.putInt("rank",7);
                    editor.apply();
                    rankup_dialog(mainactivity,1,7);
                }else{
                    editor.putInt("rank",7);
                    editor.apply();
                    rankup_dialog(mainactivity,0,7);
                }
            }
        }
    }

    /**
     * Being an inner class, it reads rankdialog when clicked, so it closes the card currently held
     * there.
     */
    class RankDialogDismissListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            rankdialog.dismiss();
        }
    }

    /**
     * Same as the rank listener but for lupdialog, so a tap on a level-up card never closes a rank
     * card.
     */
    class LevelUpDialogDismissListener implements View.OnClickListener{
        @Override
        public void onClick(View view) {
            lupdialog.dismiss();
        }
    }

    /**
     * Builds and shows a full-screen rank card. A type of 1 gives the promoted title; any other
     * value gives the demoted one. rank, 0 to 7, picks the frame, colours and name from rankings.
     */
    public void rankup_dialog(mainactivity mainactivity, int type, int rank) {
        // A card still on screen is closed before the field is overwritten, so at most one rank
        // card stays up.
        if (rankdialog != null) {
            if (rankdialog.isShowing()) {
                rankdialog.dismiss();
            }
        }
        rankdialog = new Dialog(mainactivity);
        rankdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background and zero dim leave all drawing to the rankup_dialog
        // layout, which the MATCH_PARENT size below stretches over the whole screen.
        rankdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        rankdialog.getWindow().setDimAmount(0.0f);
        rankdialog.getWindow().getAttributes().windowAnimations = R.style.zoom_rank_dialog;
        rankdialog.setCancelable(true);
        rankdialog.setContentView(R.layout.rankup_dialog);
        rankdialog.getWindow().setGravity(Gravity.CENTER);
        rankdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rankdialog.show();
        Typeface font_regular = mainactivity.font_regular;

        //  Controllers
        RelativeLayout rankup_holder;
        TextView rankup_title;
        ImageView rankup_border;
        ImageView rankup_prof;
        TextView rankup_name, rankup_rank;

        // The views exist once setContentView has run, so looking them up after show works.
        rankup_holder = rankdialog.findViewById(R.id.rankup_holder);
        rankup_title = rankdialog.findViewById(R.id.rankup_title);
        rankup_border = rankdialog.findViewById(R.id.rankup_border);
        rankup_prof = rankdialog.findViewById(R.id.rankup_prof);
        rankup_name = rankdialog.findViewById(R.id.rankup_name);
        rankup_rank = rankdialog.findViewById(R.id.rankup_rank);
        String [] rankings = mainactivity.getResources().getStringArray(R.array.rankings);

        String imgpath = mainactivity.prof_image_path;
        // Only an existing file is decoded; otherwise the layout's own picture stays. decodeFile
        // returns null for an unreadable image, and that null clears the view.
        if(new File(imgpath).exists()){
            rankup_prof.setImageBitmap(BitmapFactory.decodeFile(imgpath));
        }
        // Typefaces are set before the shaders below so that getLineHeight, and with it the
        // gradient height, matches the font actually in use.
        rankup_title.setTypeface(font_regular);
        rankup_name.setTypeface(font_regular);
        rankup_rank.setTypeface(font_regular);
        // Ranks 0 and 1 take fixed frames. Ranks 2 to 7 try the custom border first, as rankReader
        // does. Any other rank sets no frame and no colours.
        if(rank==0){
            rankup_border.setImageResource(R.drawable.ic_profile_frame_1);
            rankup_title.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_title.getLineHeight(), Color.parseColor("#FFC46C00"), Color.parseColor("#FF7A4300"), Shader.TileMode.CLAMP));
            rankup_name.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_name.getLineHeight(), Color.parseColor("#FFC46C00"), Color.parseColor("#FF7A4300"), Shader.TileMode.CLAMP));
            rankup_rank.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_rank.getLineHeight(), Color.parseColor("#FFC46C00"), Color.parseColor("#FF7A4300"), Shader.TileMode.CLAMP));
        }else if(rank==1){
            rankup_border.setImageResource(R.drawable.ic_profile_frame_2);
            rankup_title.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_title.getLineHeight(), Color.parseColor("#FF9900FF"), Color.parseColor("#FF5D009C"), Shader.TileMode.CLAMP));
            rankup_name.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_name.getLineHeight(), Color.parseColor("#FF9900FF"), Color.parseColor("#FF5D009C"), Shader.TileMode.CLAMP));
            rankup_rank.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_rank.getLineHeight(), Color.parseColor("#FF9900FF"), Color.parseColor("#FF5D009C"), Shader.TileMode.CLAMP));
        }else if(rank==2){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_3);
            }
            rankup_title.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_title.getLineHeight(), Color.parseColor("#FF007BFF"), Color.parseColor("#FF0058B6"), Shader.TileMode.CLAMP));
            rankup_name.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_name.getLineHeight(), Color.parseColor("#FF007BFF"), Color.parseColor("#FF0058B6"), Shader.TileMode.CLAMP));
            rankup_rank.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_rank.getLineHeight(), Color.parseColor("#FF007BFF"), Color.parseColor("#FF0058B6"), Shader.TileMode.CLAMP));
        }else if(rank==3){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_4);
            }
            rankup_title.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_title.getLineHeight(), Color.parseColor("#FF00880D"), Color.parseColor("#FF004D07"), Shader.TileMode.CLAMP));
            rankup_name.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_name.getLineHeight(), Color.parseColor("#FF00880D"), Color.parseColor("#FF004D07"), Shader.TileMode.CLAMP));
            rankup_rank.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_rank.getLineHeight(), Color.parseColor("#FF00880D"), Color.parseColor("#FF004D07"), Shader.TileMode.CLAMP));
        }else if(rank==4){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_5);
            }
            rankup_title.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_title.getLineHeight(), Color.parseColor("#FFC40003"), Color.parseColor("#FF8F0002"), Shader.TileMode.CLAMP));
            rankup_name.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_name.getLineHeight(), Color.parseColor("#FFC40003"), Color.parseColor("#FF8F0002"), Shader.TileMode.CLAMP));
            rankup_rank.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_rank.getLineHeight(), Color.parseColor("#FFC40003"), Color.parseColor("#FF8F0002"), Shader.TileMode.CLAMP));
        }else if(rank==5){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_6);
            }
            rankup_title.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_title.getLineHeight(), Color.parseColor("#FFFF4B00"), Color.parseColor("#FF8A2900"), Shader.TileMode.CLAMP));
            rankup_name.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_name.getLineHeight(), Color.parseColor("#FFFF4B00"), Color.parseColor("#FF8A2900"), Shader.TileMode.CLAMP));
            rankup_rank.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_rank.getLineHeight(), Color.parseColor("#FFFF4B00"), Color.parseColor("#FF8A2900"), Shader.TileMode.CLAMP));
        }else if(rank==6){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_7);
            }
            rankup_title.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_title.getLineHeight(), Color.parseColor("#FF00C5C2"), Color.parseColor("#FF007A79"), Shader.TileMode.CLAMP));
            rankup_name.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_name.getLineHeight(), Color.parseColor("#FF00C5C2"), Color.parseColor("#FF007A79"), Shader.TileMode.CLAMP));
            rankup_rank.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_rank.getLineHeight(), Color.parseColor("#FF00C5C2"), Color.parseColor("#FF007A79"), Shader.TileMode.CLAMP));
        }else if(rank==7){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_8);
            }
            rankup_title.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_title.getLineHeight(), Color.parseColor("#FFF1C94D"), Color.parseColor("#FFA66515"), Shader.TileMode.CLAMP));
            rankup_name.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_name.getLineHeight(), Color.parseColor("#FFF1C94D"), Color.parseColor("#FFA66515"), Shader.TileMode.CLAMP));
            rankup_rank.getPaint().setShader(new LinearGradient(0, 0, 0, rankup_rank.getLineHeight(), Color.parseColor("#FFF1C94D"), Color.parseColor("#FFA66515"), Shader.TileMode.CLAMP));
        }

        // A tap anywhere on the holder closes the card, alongside the back press that
        // setCancelable allows.
        rankup_holder.setOnClickListener(new RankDialogDismissListener());
        // type 1 starts rp and any other value starts rd. rankings[rank] throws for a rank outside
        // the array.
        if (type == 1) {
            rankup_title.setText(mainactivity.getResources().getString(R.string.promoted));
            rankup_name.setText(mainactivity.author_name);
            rankup_rank.setText(rankings[rank]);
            mainactivity.rp.start();
        } else {
            rankup_title.setText(mainactivity.getResources().getString(R.string.demoted));
            rankup_name.setText(mainactivity.author_name);
            rankup_rank.setText(rankings[rank]);
            mainactivity.rd.start();
        }
    }

    /**
     * Reuses the rankup_dialog layout for a level-up card held in lupdialog, so it can sit over a
     * rank card without closing it. rank picks only the frame; no gradient is set on these texts.
     */
    public void levelup_dialog(mainactivity mainactivity, int rank) {
        // Same replace-and-dismiss rule as for rankdialog, applied to level-up cards only.
        if (lupdialog != null) {
            if (lupdialog.isShowing()) {
                lupdialog.dismiss();
            }
        }

        lupdialog = new Dialog(mainactivity);
        lupdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lupdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lupdialog.getWindow().setDimAmount(0.0f);
        lupdialog.getWindow().getAttributes().windowAnimations = R.style.zoom_rank_dialog;
        lupdialog.setCancelable(true);
        lupdialog.setContentView(R.layout.rankup_dialog);
        lupdialog.getWindow().setGravity(Gravity.CENTER);
        lupdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lupdialog.show();
        Typeface font_regular = mainactivity.font_regular;

        //  Controllers
        RelativeLayout rankup_holder;
        TextView rankup_title;
        ImageView rankup_border;
        ImageView rankup_prof;
        TextView rankup_name, rankup_rank;

        rankup_holder = lupdialog.findViewById(R.id.rankup_holder);
        rankup_title = lupdialog.findViewById(R.id.rankup_title);
        rankup_border = lupdialog.findViewById(R.id.rankup_border);
        rankup_prof = lupdialog.findViewById(R.id.rankup_prof);
        rankup_name = lupdialog.findViewById(R.id.rankup_name);
        rankup_rank = lupdialog.findViewById(R.id.rankup_rank);

        String imgpath = mainactivity.prof_image_path;
        if(new File(imgpath).exists()){
            rankup_prof.setImageBitmap(BitmapFactory.decodeFile(imgpath));
        }
        rankup_title.setTypeface(font_regular);
        rankup_name.setTypeface(font_regular);
        rankup_rank.setTypeface(font_regular);

        // Frames follow rankReader's tiers. coins_gems_da passes the tier stored under "rank",
        // which only rankReader updates, so it can lag the coins just added.
        if(rank==0){
            rankup_border.setImageResource(R.drawable.ic_profile_frame_1);
        }else if(rank==1){
            rankup_border.setImageResource(R.drawable.ic_profile_frame_2);
        }else if(rank==2){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_3);
            }
        }else if(rank==3){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_4);
            }
        }else if(rank==4){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_5);
            }
        }else if(rank==5){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_6);
            }
        }else if(rank==6){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_7);
            }
        }else if(rank==7){
            if(!new encryption().encdecBorder(mainactivity,1,rankup_border,null,mainactivity.custom_border)){
                rankup_border.setImageResource(R.drawable.ic_profile_frame_8);
            }
        }
        rankup_holder.setOnClickListener(new LevelUpDialogDismissListener());
        // mylvl is read here, so the caller must raise it first; coins_gems_da does so before
        // calling. The reward line quotes the same two amounts coins_gems_da adds.
        rankup_title.setText("You reached level "+mainactivity.mylvl);
        rankup_name.setText("Nice job "+mainactivity.author_name+"!");
        rankup_rank.setText("You received "+mainactivity.stars_add_coins_price+" coins and "+mainactivity.stars_add_gems_price+" gems.");
        mainactivity.rp.start();
    }

    /**
     * Loads name, signature, rank and group from the encrypted profile log into mainactivity, and
     * returns true in every case.
     */
    public boolean profile_reader(mainactivity mainactivity) {
        // Defaults are set first, so a missing, empty or malformed log leaves the default name and
        // signature and an empty rank and group.
        mainactivity.author_name = mainactivity.default_name;
        mainactivity.author_signature = mainactivity.default_sig;
        mainactivity.author_group = "";
        mainactivity.author_rank = "";
        File src = new File(mainactivity.profile_log);
        if (src.exists()) {
            try {
                String result = new encryption().decProfileDetails(mainactivity, src);
                if (!result.isEmpty()) {
                    // All four strings are cut out before any field is assigned, so a throw while
                    // cutting leaves every field at the defaults set above.
                    String username, quote, rank, group;
                    // Each value spans from the start of its opening tag to the start of its
                    // closing tag, and then the opening tag is removed: "<quote>hi</quote>" gives
                    // "<quote>hi" and then "hi". A missing tag makes indexOf return -1 and
                    // substring throw, which the catch below absorbs.
                    username = result.substring(result.indexOf("<username>"), result.indexOf("</username>")).replace("<username>","");
                    quote = result.substring(result.indexOf("<quote>"), result.indexOf("</quote>")).replace("<quote>","");
                    rank = result.substring(result.indexOf("<rank>"), result.indexOf("</rank>")).replace("<rank>","");
                    group = result.substring(result.indexOf("<group>"), result.indexOf("</group>")).replace("<group>","");
                    // Set to defaults
                    if (username.trim().isEmpty()) {
                        mainactivity.author_name = mainactivity.default_name;
                    } else {
                        // Non-blank values are kept as read, untrimmed; only empty or
                        // whitespace-only ones fall back.
                        mainactivity.author_name = username;
                    }
                    if (quote.trim().isEmpty()) {
                        mainactivity.author_signature = mainactivity.default_sig;
                    } else {
                        mainactivity.author_signature = quote;
                    }
                    if (rank.trim().isEmpty()) {
                        mainactivity.author_rank = "";
                    } else {
                        mainactivity.author_rank = rank;
                    }
                    if (group.trim().isEmpty()){
                        mainactivity.author_group = "";
                    } else {
                        mainactivity.author_group = group;
                    }
                }
            } catch (Exception ignored) {
            }
        } else {
            // A missing log is not an error: the folder is made so a later write to this path can
            // succeed, and the defaults stand.
            if (!src.getParentFile().exists()) {
                src.getParentFile().mkdirs();
            }
        }
        return true;
    }

    /**
     * Applies the given profile to mainactivity and writes it, encrypted, to the profile log;
     * returns true once encryption has run without an IOException.
     */
    public boolean profile_save(mainactivity mainactivity, String username, String quote, String rank, String group) {
        // Only IOException is caught, so a null argument throws out of the method when trim is
        // called.
        boolean ret = false;
        try {
            // Memory is updated before any file work, so these values stay even when the write
            // fails and false comes back. A blank name or quote shows the default, while rank and
            // group are kept exactly as given.
            mainactivity.author_name = username;
            mainactivity.author_signature = quote;
            if (username.trim().isEmpty()){
                mainactivity.author_name = mainactivity.default_name;
            }
            if (quote.trim().isEmpty()){
                mainactivity.author_signature = mainactivity.default_sig;
            }
            mainactivity.author_rank = rank;
            mainactivity.author_group = group;
            File dest = new File(mainactivity.profile_log);
            File src = new File(mainactivity.profile_templog);
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            // Plain text goes to the temp path, and encProfileDetails then writes the encrypted
            // form to the log. The tags are the ones profile_reader cuts on; values are trimmed,
            // and blank ones are stored blank so the reader applies its own defaults.
            FileWriter fw = new FileWriter(src);
            fw.append("<username>"+username.trim()+"</username>\n<quote>"+quote.trim()+"</quote>\n<rank>"+rank.trim()+"</rank>\n<group>"+group.trim()+"</group>");
            fw.flush();
            fw.close();
            new encryption().encProfileDetails(mainactivity, src, dest);
            ret = true;
        } catch (IOException ignored) {

        }
        return ret;
    }

    /**
     * Shows the stored profile picture, falling back to prof_picture_default both when the file is
     * missing and when decodeFile returns null for it; always returns true.
     */
    public boolean profile_pic_update(mainactivity mainactivity) {
        if(new File(mainactivity.prof_image_path).exists()){
            Bitmap bitmap = BitmapFactory.decodeFile(mainactivity.prof_image_path);
            if(bitmap!=null){
                mainactivity.prof_picture.setImageBitmap(bitmap);
            }else{
                mainactivity.prof_picture.setImageResource(R.drawable.prof_picture_default);
            }
        }else{
            mainactivity.prof_picture.setImageResource(R.drawable.prof_picture_default);
        }
        return true;
    }

    /**
     * This loads coins, gems, stars and level from the encrypted coin log into mainactivity. Each
     * field that fails to parse becomes 0 on its own. Returns false when a log exists but cannot
     * be read or lacks a tag.
     */
    public boolean coins_gems_reader(mainactivity mainactivity) {
        //Reset values
        mainactivity.mycoins = 0;
        mainactivity.mygems = 0;
        mainactivity.mystars = 0;
        mainactivity.mylvl = 0;
        // The path is read from mainactivity.coins_log, the same log that coins_gems_da and
        // coins_gems_da_opening write.
        File src = new File(mainactivity.coins_log);
        if (src.exists()) {
            try {
                String result = new encryption().decProfileDetails(mainactivity, src);
                if (!result.isEmpty()) {
                    String coins, gems, stars, level;
                    // Values are cut out the same way profile_reader does it. A missing tag throws
                    // before any field is set, so all four stay 0 and the method returns false.
                    coins = result.substring(result.indexOf("<coins>"), result.indexOf("</coins>")).replace("<coins>","");
                    gems = result.substring(result.indexOf("<gems>"), result.indexOf("</gems>")).replace("<gems>","");
                    stars = result.substring(result.indexOf("<stars>"), result.indexOf("</stars>")).replace("<stars>","");
                    level = result.substring(result.indexOf("<level>"), result.indexOf("</level>")).replace("<level>","");
                    // Set defaults
                    if (coins.trim().isEmpty()) {
                        mainactivity.mycoins = 0;
                    } else {
                        try{
                            // parseInt does not trim, so " 12" or a number past the int range
                            // throws and gives 0, while "1200" gives 1200. Each field falls back
                            // on its own.
                            mainactivity.mycoins = Integer.parseInt(coins);
                        }catch (NumberFormatException ignored){
                            mainactivity.mycoins = 0;
                        }
                    }
                    if (gems.trim().isEmpty()) {
                        mainactivity.mygems = 0;
                    } else {
                        try{
                            mainactivity.mygems = Integer.parseInt(gems);
                        }catch (NumberFormatException ignored){
                            mainactivity.mygems = 0;
                        }
                    }
                    if (stars.trim().isEmpty()){
                        mainactivity.mystars = 0;
                    } else {
                        try{
                            mainactivity.mystars = Integer.parseInt(stars);
                        }catch (NumberFormatException ignored){
                            mainactivity.mystars = 0;
                        }
                    }
                    if(level.trim().isEmpty()){
                        mainactivity.mylvl = 0;
                    } else {
                        try{
                            mainactivity.mylvl = Integer.parseInt(level);
                        }catch (NumberFormatException ignored){
                            mainactivity.mylvl = 0;
                        }
                    }
                    // True from this branch only after all four tags were found.
                    return true;
                }
            } catch (Exception ignored) {
            }
            // Reached when decryption yields an empty string, throws, or a tag is missing; the
            // counts stay at the 0 set above.
            return false;
        } else {
            // No log yet counts as a fresh start: the counts stay 0, the folder is made for the
            // first write, and true is returned.
            if (!src.getParentFile().exists()) {
                src.getParentFile().mkdirs();
            }
        }
        return true;
    }

    /**
     * Adds (task 0) or removes (any other task) values_array[0] coins, [1] gems and [2] stars,
     * then writes all four counts to the encrypted coin log. It returns true only when that write
     * ran without an IOException.
     */
    public boolean coins_gems_da(mainactivity mainactivity, int task, int[] values_array) {
        // task: 0=add, otherwise deduct
        File src = new File(mainactivity.coins_log);
        // The folder is made up front because both branches write into it.
        if (!src.getParentFile().exists()) {
            src.getParentFile().mkdirs();
        }
        boolean ret = false;
        if (task == 0) {
            // values_array needs at least three entries. Sums use plain int addition, so a total
            // past Integer.MAX_VALUE wraps to a negative number.
            mainactivity.mycoins = mainactivity.mycoins+values_array[0];
            mainactivity.mygems = mainactivity.mygems+values_array[1];
            mainactivity.mystars = mainactivity.mystars+values_array[2];

            try {
                // Only an exact hit on stars_limit levels up. With a limit of 10, 9 stars plus 1
                // gives a level, the reward and the card, and the stars stay at 10. A further 1
                // makes 11, which resets stars to 1. A jump from 9 by 2 also lands on 11 and
                // resets to 1 with no level.
                if (mainactivity.mystars == mainactivity.stars_limit) {
                    // Add mycoins for level completion
                    mainactivity.mycoins = mainactivity.mycoins+mainactivity.stars_add_coins_price;
                    mainactivity.mygems = mainactivity.mygems+mainactivity.stars_add_gems_price;
                    // Increment level
                    mainactivity.mylvl = mainactivity.mylvl+1;
                    // The card is raised before the write, so it shows even if saving then fails.
                    levelup_dialog(mainactivity,mainactivity.prefs.getInt("rank",0));
                }else if(mainactivity.mystars>mainactivity.stars_limit){
                    mainactivity.mystars = 1;
                }
                // The log becomes the destination, and src now points to the temp file that holds
                // the plain text for encProfileDetails.
                File dest = src;
                src = new File(mainactivity.coins_templog);
                FileWriter fw = new FileWriter(src);
                // Same four-tag layout that coins_gems_reader parses.
                fw.append("<coins>"+mainactivity.mycoins+"</coins>\n<gems>"+mainactivity.mygems+"</gems>\n<stars>"+mainactivity.mystars+"</stars>\n<level>"+mainactivity.mylvl+"</level>");
                fw.flush();
                fw.close();
                new encryption().encProfileDetails(mainactivity, src, dest);
                ret = true;
            } catch (IOException ignored) {

            }
        } else {
            // Deduct values
            if (mainactivity.mycoins - values_array[0] < 0) {
                // Rejected when coins would go below zero, for example 50 minus 80; nothing in
                // memory or on disk changes.
                ret = false;
            } else {
                // Gems get the same check. Stars are taken off unchecked and the level is never
                // lowered here.
                if (mainactivity.mygems - values_array[1] < 0) {
                    ret = false;
                } else {
                    try {
                        // Memory changes only after both checks pass but before the write, so an
                        // IOException leaves the new counts in memory while false is returned.
                        mainactivity.mycoins = mainactivity.mycoins-values_array[0];
                        mainactivity.mygems = mainactivity.mygems-values_array[1];
                        mainactivity.mystars = mainactivity.mystars-values_array[2];
                        File dest = src;
                        src = new File(mainactivity.coins_templog);
                        FileWriter fw = new FileWriter(src);
                        fw.append("<coins>"+mainactivity.mycoins+"</coins>\n<gems>"+mainactivity.mygems+"</gems>\n<stars>"+mainactivity.mystars+"</stars>\n<level>"+mainactivity.mylvl+"</level>");
                        fw.flush();
                        fw.close();
                        new encryption().encProfileDetails(mainactivity, src, dest);
                        ret = true;
                    } catch (IOException ignored) {

                    }
                }
            }
        }
        return ret;
    }

    /**
     * This runs at start-up. It returns false when the coin log cannot be read or written.
     */
    public boolean coins_gems_da_opening(mainactivity mainactivity) {
        // Runs once at start-up to apply the first-run coin and gem bonus and rewrite the log;
        // returns true only when the log was written.
        boolean ret = false;
        // Reloading first makes the saved file, not stale fields in memory, the base for the
        // bonus. A log that cannot be read is left as it is.
        if (!coins_gems_reader(mainactivity))
            return false;
        try {
            // The bonus is added only while the mainactivity.first_time_coins field is false. The
            // preference is set to true right away, before the write below, so a failed write
            // still marks the bonus as given.
            if(!mainactivity.first_time_coins){
                mainactivity.mycoins = mainactivity.mycoins+mainactivity.first_coins;
                mainactivity.mygems = mainactivity.mygems+mainactivity.first_gems;
                mainactivity.editor.putBoolean("first_time_coins",true);
                mainactivity.editor.apply();
            }
            // The log is rewritten on every start, with or without a bonus, from the counts just
            // read.
            File dest = new File(mainactivity.coins_log);
            File src = new File(mainactivity.coins_templog);
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            FileWriter fw = new FileWriter(src);
            fw.append("<coins>"+mainactivity.mycoins+"</coins>\n<gems>"+mainactivity.mygems+"</gems>\n<stars>"+mainactivity.mystars+"</stars>\n<level>"+mainactivity.mylvl+"</level>");
            fw.flush();
            fw.close();
            new encryption().encProfileDetails(mainactivity, src, dest);
            // true only once encProfileDetails returns; on an IOException ret stays false, and any
            // bonus added above remains only in memory.
            ret = true;
        } catch (IOException ignored) {

        }

        return ret;
    }
}
