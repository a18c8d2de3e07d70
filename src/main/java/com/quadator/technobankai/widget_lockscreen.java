/*
 * Builds the lockscreen editing dialogs of a theme editor. An entry dialog unpacks a theme's
 * lockstyle or weather widget archive into a working folder and opens it in the app's file
 * manager, or opens a form for owner info. Every piece of state is a static field, and
 * lockscreen_dialog must run first, because it sets the context, the marker strings and every File
 * path that the listeners and the background task read. On save, the form checks and stores
 * counts, width and sound path, and a preview dialog shows the info. A tap on that preview sets
 * param to "0" and runs SavingSecurity, which captures the preview as a PNG, copies the sound and
 * writes marker-wrapped template blocks into the unpacked manifest; param "1" strips those blocks
 * and deletes the PNG and the sound instead. The typed owner, message and contact reach the theme
 * only through that captured PNG.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class widget_lockscreen {
    /**
     * Set by lockscreen_dialog; every dialog, toast and file manager call in this class goes
     * through it, so nothing else works before that method has run.
     */
    public static mainactivity cont;
    /**
     * param carries the task mode ("0" save, "1" disable) from a click listener to the next
     * SavingSecurity, which copies it when built; onPostExecute sets it back to null. imodVS and
     * imodVE are the comment markers that wrap each inserted block, and the same pair is used both
     * to strip old blocks and to wrap new ones.
     */
    public static String param, imodVS, imodVE;
    /**
     * These five static initializers copy mainactivity's values once, when this class is first
     * loaded, so later reassignments of those mainactivity fields are not seen here.
     */
    public static Typeface font_regular = mainactivity.font_regular;
    public static boolean in_app = mainactivity.in_app;
    public static MediaPlayer mp = mainactivity.mp;
    public static Typeface font = mainactivity.font_regular;
    public static Animation rotate = mainactivity.rotate;
    /**
     * Each dialog is held statically so that its show method can close a still-open earlier
     * instance before building a new one: flld the loading spinner, sp the preview, sd the
     * security form, ld the entry screen and lwn the notice.
     */
    public static Dialog flld, sp,
                          sd,ld,
                          lwn;
    /**
     * The preview layout; SavingSecurity.onPreExecute reads its drawing cache to get the image
     * saved as the PNG.
     */
    public static RelativeLayout main;
    /**
     * All derived in lockscreen_dialog from the theme path. The archives are lockstyle and
     * weather, their working folders are tempFile and weathertempFile, and output and musicFile
     * sit beside manifest.
     */
    public static File manifest, output, musicFile, lockstyle, tempFile,weather,weathermanifest,weathertempFile;
    /**
     * musicTagPath is copied from the form's tag at save time; an empty string means no sound, and
     * both the preview and the save then skip playback and copying.
     */
    public static String temp, musicTagPath, weathertemp;
    /**
     * The sound chooser row text; its tag, keyed by its own id, holds the chosen sound path and is
     * read back by SecuritySaveClickListener.
     */
    public static TextView tmusic;
    /**
     * reSized is the target width of the saved PNG in pixels; smsCond and callCond are the entered
     * counts minus one, put into the template blocks.
     */
    public static int reSized,smsCond,callCond;

    /**
     * Shows the spinner while SavingSecurity runs; it cannot be cancelled by the user and has no
     * dim, and onPostExecute closes it.
     */
    public static void flld() {
        if(flld != null && flld.isShowing()){
            flld.cancel();
        }
        flld = new Dialog(cont);
        flld.requestWindowFeature(Window.FEATURE_NO_TITLE);
        flld.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        flld.setCancelable(false);
        flld.getWindow().setDimAmount(0.0f);
        WindowManager.LayoutParams wmlp = flld.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.fade_dialog;
        flld.setContentView(R.layout.loading_fetch_lyrics);
        flld.getWindow().setGravity(Gravity.CENTER);
        flld.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        flld.show();
        ImageView setting_img = flld.findViewById(R.id.loading_fetch_image);
        // The shared rotate animation is started through the image's message queue 100 ms after
        // the dialog is shown, not straight away.
        setting_img.postDelayed(new RotateIconRunnable(setting_img), 100);
    }

    /**
     * Holds the image to spin so that the delayed post can start the animation on that exact view.
     */
    private static class RotateIconRunnable implements Runnable {

        private final ImageView image;

        RotateIconRunnable(ImageView image) {
            this.image = image;
        }

        @Override
        public void run() {
            image.startAnimation(rotate);
        }
    }

    /**
     * The work runs in three steps: onPreExecute on the UI thread shows the spinner and captures
     * the preview, doInBackground does the file work for the copied mode, and onPostExecute turns
     * the returned status into a toast. The status is "ok" on success or else the message to show.
     */
    public static class SavingSecurity extends AsyncTask<String, String, String> {
        // The mode of this run, taken from param when the task is made, so that a run that ends
        // first and clears param does not take it from this one.
        final String mode = param;
        /**
         * Filled only in mode "0", by onPreExecute; doInBackground scales it for the PNG.
         */
        Bitmap captureView;

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Returned as is when an IOException reaches the outer catch before any other message
            // is set; in mode "0" that means any read, copy or write failure before the end.
            String msg = "Failed to read manifest!";
            try {
                if(mode.equals("0")) {
                    if (manifest.exists()) {
                        misc miscs = new misc();
                        StringBuilder text = new StringBuilder();
                        // Reads the whole manifest line by line with a newline after each, then
                        // trims, so the stored text uses only newlines as line breaks.
                        BufferedReader bfReader = new BufferedReader(new FileReader(manifest));
                        String newLine;
                        while ((newLine = bfReader.readLine()) != null) {
                            text.append(newLine);
                            text.append("\n");
                        }
                        bfReader.close();
                        String xmlData = text.toString().trim();
                        // Both the opening tag text and the closing tag must be present, or
                        // nothing is written and the invalid-lockscreen message is returned.
                        if (xmlData.contains("<Lockscreen") && xmlData.contains("</Lockscreen>")) {
                            // strip previously injected imod variable blocks
                            if (xmlData.contains(imodVS) && xmlData.contains(imodVE)) {
                                // The number of start markers is the number of split pieces minus
                                // one; for two blocks the split gives 3 pieces, so the loop runs
                                // twice. Each pass deletes from the first start marker through the
                                // end of the first end marker, markers included.
                                int countImod = xmlData.split(imodVS).length - 1;
                                for (int c = 0; c < countImod; c++) {
                                    int start = xmlData.indexOf(imodVS);
                                    int stop = (xmlData.indexOf(imodVE) + imodVE.length());
                                    StringBuilder delText = new StringBuilder(xmlData);
                                    delText.delete(start, stop);
                                    xmlData = delText.toString();
                                }
                            }
                            // The templates come from the lockstyle.xml asset: cSMS is the trimmed
                            // text between "#1#" and "#2#", and its "#smsCond#" and "#callCond#"
                            // placeholders become the stored numbers, e.g. 2 and 4 when 3 SMS and
                            // 5 calls were entered.
                            String cSMS = "", cCALL = "", asset = miscs.getStringFromAssets(cont, "lockstyle.xml").trim();
                            cSMS = asset.substring(asset.indexOf("#1#") + "#1#".length(), asset.indexOf("#2#")).trim();
                            cSMS = cSMS.replace("#smsCond#", String.valueOf(smsCond)).replace("#callCond#", String.valueOf(callCond));
                            // The second template, taken between "#3#" and "#4#", gets the same
                            // two placeholder replacements.
                            cCALL = asset.substring(asset.indexOf("#3#") + "#3#".length(), asset.indexOf("#4#")).trim();
                            cCALL = cCALL.replace("#smsCond#", String.valueOf(smsCond)).replace("#callCond#", String.valueOf(callCond));
                            // Gates the second block: it is written into the manifest only when
                            // the sound copy below finished without an IOException.
                            boolean copied = false;
                            // A copy is attempted only for a non-empty path that names an existing
                            // regular file; otherwise copied stays false.
                            if (!musicTagPath.isEmpty()) {
                                File checkFile = new File(musicTagPath);
                                if (checkFile.exists() && checkFile.isFile()) {
                                    if (!musicFile.getParentFile().exists()) {
                                        musicFile.getParentFile().mkdirs();
                                    }
                                    try {
                                        if (musicFile.exists()) {
                                            // Any earlier sound is removed first. The copy goes in
                                            // 10 KB chunks, and try-with-resources closes both
                                            // streams even when a read or write throws.
                                            musicFile.delete();
                                        }
                                        try (FileInputStream inputStream = new FileInputStream(checkFile);
                                             FileOutputStream outputStream = new FileOutputStream(musicFile)) {
                                            int length;
                                            byte[] buffer = new byte[10240];
                                            while ((length = inputStream.read(buffer)) != -1) {
                                                outputStream.write(buffer, 0, length);
                                            }
                                        }
                                        copied = true;
                                    } catch (IOException e) {
                                        // A sound copied only in part is not left behind.
                                        musicFile.delete();
                                    }
                                }
                            }
                            // New blocks go just before the closing tag, each wrapped as newline,
                            // start marker, block, end marker, newline, so the next run's strip
                            // step finds and removes them.
                            int lastIndexManifest = xmlData.indexOf("</Lockscreen>");
                            StringBuilder inText = new StringBuilder(xmlData);
                            xmlData = inText.insert(lastIndexManifest, "\n" + imodVS + "\n" + cSMS + "\n" + imodVE + "\n").toString();
                            if (copied) {
                                // The closing tag is found again in the grown text, so the second
                                // block lands after the first one, still before the tag.
                                lastIndexManifest = xmlData.indexOf("</Lockscreen>");
                                inText = new StringBuilder(xmlData);
                                xmlData = inText.insert(lastIndexManifest, "\n" + imodVS + "\n" + cCALL + "\n" + imodVE + "\n").toString();
                            }
                            // The manifest is deleted and written again in full from xmlData, and
                            // its folder is created if missing.
                            if (manifest.exists()) {
                                manifest.delete();
                            }
                            if (!manifest.getParentFile().exists()) {
                                manifest.getParentFile().mkdirs();
                            }
                            FileWriter writer = new FileWriter(manifest);
                            writer.append(xmlData);
                            writer.flush();
                            writer.close();
                            if (output.exists()) {
                                output.delete();
                            }
                            if (!output.getParentFile().exists()) {
                                output.getParentFile().mkdirs();
                            }
                            // The height keeps the capture's aspect ratio. A 720x1280 capture with
                            // reSized 1080 gives 1080 / 720 = 1.5, and 1.5 × 1280 = 1920; the int
                            // cast drops any fraction.
                            int cheight = (int) (((double) reSized / (double) (captureView.getWidth())) * ((double) captureView.getHeight()));
                            // The capture is scaled with filtering to reSized × cheight and
                            // written below as a PNG at quality 100, replacing any earlier output.
                            Bitmap bmp = Bitmap.createScaledBitmap(captureView, reSized, cheight, true);
                            try (OutputStream os = new FileOutputStream(output)) {
                                bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
                            }
                            msg = "ok";
                        } else {
                            msg = "This is not a valid lockscreen!";
                        }
                    } else {
                        msg = "No manifest!";
                    }
                }else if(mode.equals("1")){
                    try {
                        if (manifest.exists()) {
                            StringBuilder text = new StringBuilder();
                            BufferedReader bfReader = new BufferedReader(new FileReader(manifest));
                            String newLine;
                            while ((newLine = bfReader.readLine()) != null) {
                                text.append(newLine);
                                text.append("\n");
                            }
                            bfReader.close();
                            String xmlData = text.toString().trim();
                            if (xmlData.contains("<Lockscreen") && xmlData.contains("</Lockscreen>")) {
                                if (xmlData.contains(imodVS) && xmlData.contains(imodVE)) {
                                    int countImod = xmlData.split(imodVS).length - 1;
                                    for (int c = 0; c < countImod; c++) {
                                        int start = xmlData.indexOf(imodVS);
                                        int stop = (xmlData.indexOf(imodVE) + imodVE.length());
                                        StringBuilder delText = new StringBuilder(xmlData);
                                        delText.delete(start, stop);
                                        xmlData = delText.toString();
                                    }
                                }
                                if (manifest.exists()) {
                                    manifest.delete();
                                }
                                if(output.exists()){
                                    output.delete();
                                }
                                if(musicFile.exists()){
                                    musicFile.delete();
                                }
                                if (!manifest.getParentFile().exists()) {
                                    manifest.getParentFile().mkdirs();
                                }
                                FileWriter writer = new FileWriter(manifest);
                                writer.append(xmlData);
                                writer.flush();
                                writer.close();
                                msg = "ok";
                            } else {
                                msg = "This is not a valid lockscreen!";
                            }
                        } else {
                            msg = "No manifest!";
                        }
                    }catch (IOException ignored){
                        msg= "Error disabling lost phone!";
                    }
                }else{
                    // Reached for any mode other than "0" or "1"; a task started this way shows no
                    // spinner.
                    msg = "No parameters!";
                }
            }catch (IOException ignored){

            }
            return msg;
        }

        @Override
        protected void onPreExecute() {
            // The spinner is shown only for the two known modes.
            if (mode != null && (mode.equals("0") || mode.equals("1"))) {
                flld();
            }
            // main is the preview layout set by le_security_preview_dialog, where its drawing
            // cache is enabled. A save with param "0" therefore needs the preview dialog to have
            // been shown. It is captured here, on the UI thread.
            if ("0".equals(mode)) {
                main.buildDrawingCache();
                captureView = Bitmap.createBitmap(main.getDrawingCache());
                main.destroyDrawingCache();
            }
        }

        @Override
        protected void onProgressUpdate(String... strings) {

        }

        /**
         * Closes the spinner and reports the result. A success plays the sound of the field named
         * mp only if in_app, as copied at class load, was true. Clearing param means that a later
         * task gets a mode only if a listener sets one first.
         */
        @Override
        protected void onPostExecute(String result) {
            if(flld != null && flld.isShowing()){
                flld.cancel();
            }
            if (result.equals("ok")) {
                if (mode.equals("0")) {
                    cont.toast("Saved! Rebuild your theme.");
                    if (in_app) {
                        mp.start();
                    }
                } else if (mode.equals("1")) {
                    cont.toast("Disabled! Rebuild your theme.");
                    if (in_app) {
                        mp.start();
                    }
                }
            } else {
                cont.toast(result);
            }
            param = null;
        }
    }

    /**
     * id picks the target: 0 the lockstyle folder, 1 the weather widget folder, 2 the security
     * form. The same id goes to both button listeners, so Replace and Continue act on the same
     * target.
     */
    public void existsLockscreenWidgetNotice(int id) {
        if (lwn != null && lwn.isShowing()) {
            lwn.dismiss();
        }
        lwn = new Dialog(cont);
        lwn.requestWindowFeature(Window.FEATURE_NO_TITLE);
        lwn.setCancelable(true);
        lwn.getWindow().setDimAmount(0.20f);
        lwn.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
        lwn.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lwn.setContentView(R.layout.exists_lockscreen_widget_notice);
        lwn.getWindow().setGravity(Gravity.CENTER);
        lwn.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        lwn.show();
        TextView lwnTitle = (TextView)lwn.findViewById(R.id.lwnTitle);
        TextView lwnMessage =(TextView) lwn.findViewById(R.id.lwnMessage);
        TextView lwnReplace = (TextView)lwn.findViewById(R.id.lwnReplace);
        TextView lwnContinue = (TextView)lwn.findViewById(R.id.lwnContinue);
        lwnTitle.setTypeface(font_regular);
        lwnMessage.setTypeface(font_regular);
        lwnReplace.setTypeface(font_regular);
        lwnContinue.setTypeface(font_regular);
        lwnTitle.setText("Notice");
        // Ids 0 and 2 share the lockstyle text and id 1 gets the widget text; any other id keeps
        // the message as the layout defines it.
        if(id == 0 || id == 2){
            lwnMessage.setText("You have an existing lockstyle that was decompressed already.\n\n"+
            "Click replace if you want to decompress it again.\n\nClick continue if you want to continue editing its resources.");
        }else if(id == 1){
              lwnMessage.setText("You have an existing widget that was decompressed already.\n\n"+
              "Click replace if you want to decompress it again.\n\nClick continue if you want to continue editing its resources.");
        }

        lwnReplace.setText("Replace");
        lwnContinue.setText("Continue");
        lwnReplace.setOnClickListener(new NoticeReplaceClickListener(id));
        lwnContinue.setOnClickListener(new NoticeContinueClickListener(id));
    }

    /**
     * Entry point that must run before anything else here: it stores the context, sets the markers
     * and derives every path, then wires the buttons.
     */
    public void lockscreen_dialog( mainactivity context, String lockscreen_path) {
        cont = context;
        if(ld != null && ld.isShowing()){
            ld.dismiss();
        }
        ld = new Dialog(cont);
        ld.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ld.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        ld.getWindow().setDimAmount(0.0f);
        ld.setCancelable(true);
        ld.setContentView(R.layout.lockscreen_layout);
        ld.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams wmlp2 = ld.getWindow().getAttributes();
        wmlp2.windowAnimations = R.style.fade_dialog;
        ld.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        ld.show();


        TextView le_title = ld.findViewById(R.id.le_title),
                le_desc = ld.findViewById(R.id.le_desc),
                le_security = ld.findViewById(R.id.le_security),
                le_editor = ld.findViewById(R.id.le_editor),
                le_wallpaper = ld.findViewById(R.id.le_wallpaper),
                le_widget = ld.findViewById(R.id.le_widget);

        le_title.setTypeface(font);
        le_desc.setTypeface(font);
        le_security.setTypeface(font);
        le_editor.setTypeface(font);
        le_wallpaper.setTypeface(font);
        le_widget.setTypeface(font);

        // These markers must equal those already in a manifest for SavingSecurity to strip the old
        // blocks.
        imodVS = "<!-- start imod variables -->";
        imodVE = "<!-- end imod variables -->";

        // For a lockscreen_path of "/t/theme", lockstyle is "/t/theme/lockscreen/lockstyle", temp
        // is main_folder + "/.lockscreen/theme", and manifest is temp + "/advance/manifest.xml",
        // with output and musicFile in that advance folder.
        File file = new File(lockscreen_path);
        lockstyle= new File(lockscreen_path + "/lockscreen/lockstyle");
        temp =  mainactivity.main_folder + "/.lockscreen/"+file.getName();
        tempFile = new File(temp);
        manifest = new File(temp + "/advance/manifest.xml");
        output = new File(manifest.getParent() + "/imod_lost_info.png");
        musicFile = new File(manifest.getParent() + "/imod_lost_info.mp3");

        // The weather archive is read from the theme's widget folder and unpacked under
        // main_folder + "/.widget/" plus the theme folder name.
        weather= new File(lockscreen_path + "/widget/weather_4x2");
        weathertemp =  mainactivity.main_folder + "/.widget/"+file.getName();
        weathertempFile = new File(weathertemp);
        weathermanifest = new File(weathertemp + "/manifest.xml");

        // Only these three buttons get listeners here.
        le_security.setOnClickListener(new LockstyleEditClickListener());
        le_wallpaper.setOnClickListener(new LockstyleFolderClickListener());
        le_widget.setOnClickListener(new WeatherEditClickListener());
    }

    /**
     * Re-unpacks the chosen archive over a removed working folder, then goes on as for a first
     * unpack: ids 0 and 1 open the file manager, and every other id opens the security form.
     */
    class NoticeReplaceClickListener implements View.OnClickListener {
         private final int id;
         NoticeReplaceClickListener(int which){
             id = which;
         }
        @Override
        public void onClick(View view) {
            if(id == 0){
                misc miscs = new misc();
                // If the folder removal reports false, nothing is unpacked and only a toast is
                // shown.
                if(miscs.delete_folders(tempFile.getAbsolutePath())){
                    zip zipFile = new zip();
                    boolean b = zipFile.decompress(lockstyle.getAbsolutePath(), temp);
                    if(b){
                        // The file manager is switched to internal storage before it opens the
                        // manifest's folder, then the drawer and both dialogs are closed.
                        mainactivity.root = mainactivity.internalStorage;
                        mainactivity.select_storage.setText("Internal Storage");
                        cont.filemanager(manifest.getParent());
                        mainactivity.drawLayout.closeDrawer(Gravity.START);
                        ld.dismiss();
                        lwn.dismiss();
                    }else{
                        cont.toast("Failed decompressing lockstyle!");
                    }
                }else{
                    cont.toast("Something went wrong in deleting temp folder!");
                }
            }else if(id == 1) {
                misc miscs = new misc();
                if(miscs.delete_folders(weathertempFile.getAbsolutePath())){
                   zip zipFile = new zip();
                   boolean b = zipFile.decompress(weather.getAbsolutePath(),weathertemp);
                   if(b){
                       mainactivity.root = mainactivity.internalStorage;
                       mainactivity.select_storage.setText("Internal Storage");
                       cont.filemanager(weathermanifest.getParent());
                       mainactivity.drawLayout.closeDrawer(Gravity.START);
                       ld.dismiss();
                       lwn.dismiss();
                   }else{
                       cont.toast("Failed decompressing weather_4x2!");
                   }
                }else{
                cont.toast("Something went wrong in deleting temp folder!");
            }
            }else{
                // Reached for id 2 and any other id: after a fresh unpack, the notice closes and
                // the security form opens, while the entry dialog stays open.
                misc miscs = new misc();
                if(miscs.delete_folders(tempFile.getAbsolutePath())){
                    zip zipFile = new zip();
                    boolean b = zipFile.decompress(lockstyle.getAbsolutePath(), temp);
                    if(b){
                        lwn.dismiss();
                        le_security_dialog();
                    }else{
                        cont.toast("Failed decompressing lockstyle!");
                    }
                }else{
                    cont.toast("Something went wrong in deleting temp folder!");
                }
            }
        }
    }

    /**
     * Same targets as NoticeReplaceClickListener, but it keeps the existing working folder as it
     * is and does not unpack again.
     */
    class NoticeContinueClickListener implements  View.OnClickListener {
        private final int id;
        NoticeContinueClickListener(int what){
            id = what;
        }
        @Override
        public void onClick(View view) {
            if(id == 0) {
                mainactivity.root = mainactivity.internalStorage;
                mainactivity.select_storage.setText("Internal Storage");
                cont.filemanager(manifest.getParent());
                mainactivity.drawLayout.closeDrawer(Gravity.START);
                ld.dismiss();
                lwn.dismiss();
            }else if(id == 1) {
                mainactivity.root = mainactivity.internalStorage;
                mainactivity.select_storage.setText("Internal Storage");
                cont.filemanager(weathermanifest.getParent());
                mainactivity.drawLayout.closeDrawer(Gravity.START);
                ld.dismiss();
                lwn.dismiss();
            }else{
                lwn.dismiss();
                le_security_dialog();
            }
        }
    }

    /**
     * The archive must exist as a regular file. An existing working folder asks first through
     * notice 2; otherwise the archive is unpacked and the security form opens.
     */
    class LockstyleEditClickListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            if (lockstyle.exists() && lockstyle.isFile()) {
                if(tempFile.exists()) {
                    existsLockscreenWidgetNotice(2);
                }else{
                    zip zipFile = new zip();
                    boolean b = zipFile.decompress(lockstyle.getAbsolutePath(), temp);
                    if (b) {
                        le_security_dialog();

                    } else {
                        cont.toast("Failed decompressing lockstyle!");
                    }
                }
            } else {
                cont.toast("No lockstyle available!");
            }
        }
    }

    /**
     * Like the security button, but after unpacking it opens the file manager at the manifest's
     * folder, and an existing folder raises notice 0.
     */
    class LockstyleFolderClickListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(lockstyle.exists() && lockstyle.isFile()) {
                if(tempFile.exists()){
                    existsLockscreenWidgetNotice(0);
                }else {
                    zip zipFile = new zip();
                    boolean b = zipFile.decompress(lockstyle.getAbsolutePath(), temp);
                    if (b) {
                        mainactivity.root = mainactivity.internalStorage;
                        mainactivity.select_storage.setText("Internal Storage");
                        cont.filemanager(manifest.getParent());
                        mainactivity.drawLayout.closeDrawer(Gravity.START);
                        ld.dismiss();
                    } else {
                        cont.toast("Failed decompressing lockstyle!");
                    }
                }
            }else{
                cont.toast("No lockstyle available!");
            }
        }
    }

    /**
     * The same flow for the weather widget archive, its working folder and notice 1.
     */
    class WeatherEditClickListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            if(weather.exists() && weather.isFile()) {
                if(weathertempFile.exists()) {
                    existsLockscreenWidgetNotice(1);
                }else {
                    zip zipFile = new zip();
                    boolean b = zipFile.decompress(weather.getAbsolutePath(), weathertemp);
                    if (b) {
                        mainactivity.root = mainactivity.internalStorage;
                        mainactivity.select_storage.setText("Internal Storage");
                        cont.filemanager(weathermanifest.getParent());
                        mainactivity.drawLayout.closeDrawer(Gravity.START);
                        ld.dismiss();
                    } else {
                        cont.toast("Failed decompressing weather_4x2!");
                    }
                }
            }else{
                cont.toast("No widget available!");
            }
        }
    }

    /**
     * Shows the typed values on the preview layout that SavingSecurity captures, enables that
     * layout's drawing cache for the capture, and plays the chosen sound if one exists.
     */
    private void le_security_preview_dialog(String ownerText, String messageText, String contactText){
        if (sp != null && sp.isShowing()){
            sp.dismiss();
        }
        sp = new Dialog(cont);
        sp.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sp.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        sp.getWindow().setDimAmount(0.0f);
        sp.setCancelable(true);
        sp.setContentView(R.layout.lockscreen_security_preview);
        sp.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        sp.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
        sp.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        sp.show();

        main = sp.findViewById(R.id.le_prev_main);
        TextView le_security_title_prev = sp.findViewById(R.id.le_security_title_prev),
                le_security_desc_prev = sp.findViewById(R.id.le_security_desc_prev),
                le_owner_title_prev = sp.findViewById(R.id.le_owner_title_prev),
                le_message_title_prev = sp.findViewById(R.id.le_message_title_prev),
                le_contact_title_prev = sp.findViewById(R.id.le_contact_title_prev),
                le_owner_prev = sp.findViewById(R.id.le_owner_prev),
                le_message_prev = sp.findViewById(R.id.le_message_prev),
                le_contact_prev = sp.findViewById(R.id.le_contact_prev),
                le_emergency_prev = sp.findViewById(R.id.le_emergency_prev),
                le_emergency_small_prev = sp.findViewById(R.id.le_emergency_small_prev),
        le_prev_notice_to = sp.findViewById(R.id.le_prev_notice_to);

        le_security_title_prev.setTypeface(font);
        le_security_desc_prev.setTypeface(font);
        le_owner_title_prev.setTypeface(font);
        le_owner_prev.setTypeface(font);
        le_message_title_prev.setTypeface(font);
        le_message_prev.setTypeface(font);
        le_contact_title_prev.setTypeface(font);
        le_contact_prev.setTypeface(font);
        le_emergency_prev.setTypeface(font);
        le_emergency_small_prev.setTypeface(font);
        le_prev_notice_to.setTypeface(font);

        main.setDrawingCacheEnabled(true);
        main.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        le_owner_prev.setText(ownerText);
        le_message_prev.setText(messageText);
        le_contact_prev.setText(contactText);

        // A new player is made for each preview and released by PreviewDismissListener when the
        // dialog closes, even if no source was set.
        MediaPlayer previewPlayer = new MediaPlayer();

        if(!musicTagPath.isEmpty()){
            File f = new File(musicTagPath);
            if(f.exists() && f.isFile()){
                try{
                    previewPlayer.setDataSource(musicTagPath);
                    previewPlayer.prepare();
                    previewPlayer.start();
                }catch (IOException e){
                    cont.toast("Invalid sound file!");
                }
            }
        }

        // A tap anywhere on the preview saves; closing the preview stops the sound through the
        // dismiss listener.
        main.setOnClickListener(new PreviewSaveClickListener(le_prev_notice_to));
        sp.setOnDismissListener(new PreviewDismissListener(previewPlayer));
    }

    class PreviewSaveClickListener implements  View.OnClickListener{
         final private TextView le_prev_notice_to;
         PreviewSaveClickListener(TextView tv){
            le_prev_notice_to = tv;
         }
        @Override
        public void onClick(View view) {
            // The notice view is hidden before the task starts. execute runs onPreExecute on this
            // thread, so the capture taken there leaves the notice out.
            le_prev_notice_to.setVisibility(View.GONE);
            // Set just before the task is built, because the task copies param when it is made.
            param = "0";
            new SavingSecurity().execute("");
        }
    }

    class PreviewDismissListener implements  DialogInterface.OnDismissListener{
        private final MediaPlayer mediaPlayer;
        PreviewDismissListener(MediaPlayer mp){
            mediaPlayer = mp;
        }
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Stops playback only if the sound is still playing when the preview closes, then
            // releases the player, which the next preview makes anew.
            if(mediaPlayer.isPlaying()){
                mediaPlayer.stop();
            }
            mediaPlayer.release();
        }
    }

    /**
     * The security form: six inputs, a sound chooser row and the save and disable buttons.
     */
    private void le_security_dialog()
    {
        if (sd != null && sd.isShowing()){
            sd.dismiss();
        }
        sd = new Dialog(cont);
        sd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sd.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        sd.getWindow().setDimAmount(0.0f);
        sd.setCancelable(true);
        sd.setContentView(R.layout.lockscreen_security_layout);
        sd.getWindow().setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        sd.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
        sd.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        sd.show();

        TextView le_security_title = sd.findViewById(R.id.le_security_title),
                le_security_desc = sd.findViewById(R.id.le_security_desc),
                le_security_owner_title = sd.findViewById(R.id.le_security_owner_title);
        RelativeLayout le_subtitle_holder_music = sd.findViewById(R.id.le_subtitle_holder_music);
        TextView le_security_music_choose = sd.findViewById(R.id.le_security_music_choose),
                le_security_music_choose_desc = sd.findViewById(R.id.le_security_music_choose_desc),
                le_security_message_title = sd.findViewById(R.id.le_security_message_title),
                le_security_contact_title = sd.findViewById(R.id.le_security_contact_title),
                le_security_trigger_title = sd.findViewById(R.id.le_security_trigger_title),
                le_security_resize_title = sd.findViewById(R.id.le_security_resize_title);
        EditText le_security_owner = sd.findViewById(R.id.le_security_owner),
                le_security_message = sd.findViewById(R.id.le_security_message),
                le_security_contact = sd.findViewById(R.id.le_security_contact),
                le_security_trigger_call = sd.findViewById(R.id.le_security_trigger_call),
                le_security_trigger_sms = sd.findViewById(R.id.le_security_trigger_sms),
                le_security_resize = sd.findViewById(R.id.le_security_resize);
        TextView le_security_disable = sd.findViewById(R.id.le_security_disable),
                 le_security_save = sd.findViewById(R.id.le_security_save);

        le_security_title.setTypeface(font);
        le_security_desc.setTypeface(font);
        le_security_owner_title.setTypeface(font);
        le_security_owner.setTypeface(font);
        le_security_music_choose.setTypeface(font);
        le_security_music_choose_desc.setTypeface(font);
        le_security_message_title.setTypeface(font);
        le_security_contact_title.setTypeface(font);
        le_security_trigger_title.setTypeface(font);
        le_security_resize_title.setTypeface(font);
        le_security_message.setTypeface(font);
        le_security_contact.setTypeface(font);
        le_security_trigger_call.setTypeface(font);
        le_security_trigger_sms.setTypeface(font);
        le_security_resize.setTypeface(font);
        le_security_disable.setTypeface(font);
        le_security_save.setTypeface(font);

        tmusic = le_security_music_choose;
        // The tag starts empty for each new form, so a save without a chosen sound stores an empty
        // musicTagPath.
        tmusic.setTag(tmusic.getId(), "");

        le_subtitle_holder_music.setOnClickListener(new MusicChooseClickListener());

        le_security_disable.setOnClickListener(new DisableSecurityClickListener());

        le_security_save.setOnClickListener(new SecuritySaveClickListener(le_security_owner,le_security_message,le_security_contact,
                                                   le_security_trigger_call,le_security_trigger_sms,le_security_resize));

    }

    /**
     * Sets the shared rfilereader_tag value to 25, then opens the app's file chooser through the
     * context.
     */
    class MusicChooseClickListener implements  View.OnClickListener {
        @Override
        public void onClick(View view) {
            mainactivity.rfilereader_tag = 25;
            cont.r_dialog();
        }
    }

    /**
     * Starts a disable run; the spinner and the result toast come from SavingSecurity.
     */
    class DisableSecurityClickListener implements  View.OnClickListener{
        @Override
        public void onClick(View view) {
            param = "1";
            new SavingSecurity().execute("");
        }
    }

    /**
     * Holds the six form fields, so each click reads their text at that moment and not when the
     * form was built.
     */
    class SecuritySaveClickListener implements  View.OnClickListener{
         final private EditText owner,msg,contact,call,sms,resize;
         SecuritySaveClickListener(EditText ownerEdit, EditText messageEdit, EditText contactEdit, EditText callEdit, EditText smsEdit, EditText resizeEdit){
             owner = ownerEdit;
             msg = messageEdit;
             contact = contactEdit;
             call = callEdit;
             sms = smsEdit;
             resize =resizeEdit;
         }
        @Override
        public void onClick(View view) {
            String tagText = tmusic.getTag(tmusic.getId()).toString();
            String ownerText = owner.getText().toString();
            String messageText = msg.getText().toString();
            String contactText = contact.getText().toString();
            String callText = call.getText().toString();
            String smsText = sms.getText().toString();
            String widthText = resize.getText().toString();
            // Any field that is blank after trimming stops the save with one toast; nothing is
            // parsed or stored.
            if(ownerText.trim().isEmpty() || messageText.trim().isEmpty() || contactText.trim().isEmpty() || callText.trim().isEmpty() || smsText.trim().isEmpty() || widthText.trim().isEmpty()){
                cont.toast("All fields are important!");
            }else{
                try {
                    // The call and SMS counts must be whole numbers above zero, read from the trimmed
                    // text. Text that is no int, or too large for one, is refused.
                    if(Integer.parseInt(callText.trim()) > 0 && Integer.parseInt(smsText.trim()) > 0) {
                        // Reached only when both counts are above zero; the width must also be
                        // above zero, or a hint toast is shown.
                        if(Integer.parseInt(widthText.trim()) > 0){
                            // Counts are stored minus one, so an entry of 3 becomes 2 in the
                            // templates and an entry of 1 becomes 0.
                            smsCond = Integer.parseInt(smsText.trim());
                            smsCond--;
                            callCond = Integer.parseInt(callText.trim());
                            callCond--;
                            reSized=Integer.parseInt(widthText.trim());
                            // The sound path is stored before the preview opens, since the preview
                            // plays from musicTagPath.
                            musicTagPath = tagText;
                            le_security_preview_dialog(ownerText.trim(),messageText.trim(),contactText.trim());
                        }else{
                            cont.toast("1080 is the default screen width!");
                        }
                    }else{
                        cont.toast("Calls and sms must be higher than 0!");
                    }
                } catch (NumberFormatException e) {
                    cont.toast("Calls, sms and width must be whole numbers!");
                }
            }
        }
    }
}
