/*
 * Validates an unpacked theme on disk and runs the dialogs used to edit it. checkDiagnostics and
 * checkRebuild read a project folder and a modules folder, check required files, themeInfo.xml
 * fields and colors.xml parsing, and return one bullet list of findings; checkRebuild also deletes
 * what it flags. colorsXml builds rows from DOM nodes and stores each row's name, value and a 0 to
 * 4 type code as view tags. colorsEditor and its listeners change, add or remove rows, and
 * SaveColorsListener writes them back as XML. Dialogs and the row list live in shared fields, so
 * each dialog method dismisses the previous one first.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader.TileMode;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.provider.DocumentFile;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class checkers {

    /**
     * These initializers copy mainactivity's static values once, when a checkers object is
     * constructed. A later change to those statics, such as in_app or mp, is not seen by this
     * instance, so mainactivity's statics have to be set before any checkers is created.
     */
    int screenwidth = mainactivity.screenwidth;
    LayoutInflater inflater = mainactivity.inflater;
    String slash = mainactivity.slash;
    Typeface font_regular = mainactivity.font_regular;
    /**
     * Each dialog kind has one field, and every method that opens a dialog first dismisses the one
     * still showing in its field, so at most one of each kind is open. viewerDialog is shared by
     * colorsXml and htmlViewer, so opening either closes the other. Listeners dismiss whichever
     * dialog the field holds at the moment they run.
     */
    Dialog addDialog, fontDialog, colorEditorDialog, viewerDialog, albumDialog, rebuildDialog;
    private Dialog imageDialog;
    /**
     * colorAddButton, colorList and colorScroll are assigned only in colorsXml. select_add_dialog
     * and the add, remove and save listeners then use them, so calling any of those before
     * colorsXml has run finds them null.
     */
    TextView colorAddButton;
    misc miscHelper = new misc();
    LinearLayout colorList;
    ScrollView colorScroll;
    /**
     * These fields are static, so every checkers instance and any outside code share the same
     * ImageView and album files. default_album overwrites all of them each time it runs.
     */
    public static ImageView art;
    public static File art_file, art_fileA, art_fileB, art_fileC, art_fileD, art_fileE;
    /**
     * This value is read once at construction. SaveColorsListener plays clickSound after a
     * successful save only when this copy is true.
     */
    boolean in_app = mainactivity.in_app;
    MediaPlayer clickSound = mainactivity.mp;
    /**
     * This is the base folder for the per-theme paths that default_album builds as data_folder +
     * slash + name + a module path.
     */
    String data_folder = mainactivity.data_folder;

    /**
     * Collects findings for a theme without changing any file; themeFile is the project folder and
     * modulesFile the unpacked modules folder. Each finding is appended as a newline plus a
     * bullet, and the checks run in a fixed order: resources, thumbnail, wallpaper, launcher info,
     * themeInfo.xml fields, stray files and folders, colors.xml parsing, then battery strings.
     * That is also the order of the returned lines.
     */
    public String checkDiagnostics(String themeFile, String modulesFile) {
        String text = "";
        // A thumbnail counts as present in either png or jpg form, so the thumbnail finding below
        // needs both files to be missing. The wallpaper pair works the same way.
        File t_fileA = new File(themeFile + "/picture/res/drawable-xxhdpi/thumbnail.png");
        File t_fileB = new File(themeFile + "/picture/res/drawable-xxhdpi/thumbnail.jpg");
        File w_fileA = new File(modulesFile + "/wallpaper/res/drawable-xxhdpi/oppo_default_wallpaper.png");
        File w_fileB = new File(modulesFile + "/wallpaper/res/drawable-xxhdpi/oppo_default_wallpaper.jpg");
        File w_folder = new File(themeFile + "/wallpaper");
        File oppo_frame_colors = new File(modulesFile + "/oppo-framework-res/assets/colors.xml");
        File theme_key = new File(themeFile + "/key");
        File media = new File(themeFile + "/media.xml");
        File themeInfo = new File(themeFile + "/themeInfo.xml");
        File colorosFile = new File(modulesFile + "/com.android.systemui/assets/colors.xml");
        File launcherInfo = new File(modulesFile + "/com.oppo.launcher/themeInfo.xml");

        File theme = new File(themeFile);
        File modules = new File(modulesFile);

        // This finding is added only when both folders are missing. The later checks still run and
        // add their own missing-file findings as well.
        if (!theme.exists() && !modules.exists()) {
            text += "\n\u2022 Theme has no resources.";
        }

        if (!t_fileA.exists() && !t_fileB.exists()) {
            text += "\n\u2022 Theme has no thumbnail.png.";
        }

        if (!w_fileA.exists() && !w_fileB.exists()) {
            text += "\n\u2022 Theme has no wallpaper in wallpaper module.";
        }

        if (!w_folder.exists()) {
            text += "\n\u2022 Theme has no wallpaper module.";
        }

        if (!launcherInfo.exists()) {
            text += "\n\u2022 Theme has no themeInfo.xml in com.oppo.launcher folder.";
        }

        // The whole file is read into one string and each field is pulled out by plain text
        // search, not by XML parsing. Only the first occurrence of each tag is examined, and
        // comments or attributes around the tags are not understood.
        if (themeInfo.exists()) {
            try {
                String line, tag, tag1;
                int startPos, endPos;
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(themeInfo));

                // readLine strips line endings, so a \n is appended after each line to keep the
                // line breaks inside values such as the description. A file with \r\n endings
                // therefore also ends up joined with \n only.
                while ((line = br.readLine()) != null) {
                    sb.append(line); // read line by line
                    sb.append("\n"); // append new line
                }

                br.close();

                line = sb.toString(); // save all lines into line variable
                line = line.trim();

                // ========================= check author ============================

                if (line.contains("<Author>") && line.contains("</Author>")) {
                    tag = "</Author>";
                    tag1 = "<Author>";
                    // The value runs from the start of the opening tag to the start of the closing
                    // tag, and then the opening tag text is removed. Example: <Author>Abc
                    // 12</Author> gives the substring <Author>Abc 12 and then Abc 12.
                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String a_line = line.substring(startPos, endPos);
                    String author = a_line.replace(tag1, "");

                    // The emptiness test trims, but the character test below runs on the untrimmed
                    // value. A value placed on its own line, with a line break before Abc, is
                    // therefore reported as having invalid characters, because a line break is not
                    // in the allowed set.
                    if (author.trim().isEmpty()) {
                        text += "\n\u2022 Theme has no Author info.";
                    }

                    else {
                        // The class with a leading ^ matches any character that is not a letter,
                        // digit or space, and CASE_INSENSITIVE lets a-z cover upper case too. find
                        // succeeds on the first such character, so Abc-12 is flagged for its
                        // hyphen. Non-ASCII letters such as an accented e are flagged as well.
                        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(author);
                        if (m.find()) {
                            text += "\n\u2022 Theme has invalid characters in Author info.";
                        }
                    }
                }

                else {
                    text += "\n\u2022 Theme has no Author info.";
                }

                // ========================= ending check author ============================

                if (line.contains("<Summary>") && line.contains("</Summary>")) {
                    tag = "</Summary>";
                    tag1 = "<Summary>";
                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    // The title named in these findings comes from the Summary tag. It uses the
                    // same extraction and the same letters, digits and spaces rule as Author.
                    String s_line = line.substring(startPos, endPos);
                    String title = s_line.replace(tag1, "");

                    if (title.trim().isEmpty()) {
                        text += "\n\u2022 Theme has no Title info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(title);
                        if (m.find()) {
                            text += "\n\u2022 Theme has invalid characters in Title info.";
                        }
                    }
                }

                else {
                    text += "\n\u2022 Theme has no Title info.";
                }

                // ========================= ending check title ============================

                if (line.contains("<Description>") && line.contains("</Description>")) {
                    tag = "</Description>";
                    tag1 = "<Description>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String d_line = line.substring(startPos, endPos);
                    String description = d_line.replace(tag1, "");

                    if (description.trim().isEmpty()) {
                        text += "\n\u2022 Theme has no Description info.";
                    }

                    else {
                        // Description allows a wider set than the other fields: letters, digits,
                        // space, period, comma, line break, * + - _ / = @ ! ? : ( ) # % [ ] and
                        // the bullet character. Multi-line text therefore passes, while anything
                        // else, such as an apostrophe, is flagged.
                        Pattern p = Pattern.compile("[^a-z0-9 .,\\n*+\\-_/=@!?:)(#%\\]\\[\u2022]",
                                Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(description);
                        if (m.find()) {
                            text += "\n\u2022 Theme has invalid characters in Description info.";
                        }
                    }
                }

                else {
                    text += "\n\u2022 Theme has no Description info.";
                }

                // ========================= ending check description
                // ============================

                if (line.contains("<EditorVersion>") && line.contains("</EditorVersion>")) {
                    tag = "</EditorVersion>";
                    tag1 = "<EditorVersion>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String v_line = line.substring(startPos, endPos);
                    String version = v_line.replace(tag1, "");

                    // The version must consist of digits only. It is not trimmed before the digit
                    // test, so a surrounding space counts as an invalid character. A digits-only
                    // value other than 6 produces an advisory line quoting it; for example, 5
                    // gives a line that begins with 5.
                    if (version.trim().isEmpty()) {
                        text += "\n\u2022 Theme has no editor version.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^0-9]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(version);
                        if (m.find()) {
                            text += "\n\u2022 Theme has invalid characters in editor version.";
                        }

                        else {
                            if (!version.equals("6")) {
                                text += "\n\u2022 " + version + " value for EditorVersion is not advisable to permanent a modified theme.";
                            }
                        }
                    }
                }

                else {
                    text += "\n\u2022 Theme has no editor version.";
                }

                // ============================== ending check editor version
                // ===========================

                if (line.contains("<IsGlobalTheme>") && line.contains("</IsGlobalTheme>")) {
                    tag = "</IsGlobalTheme>";
                    tag1 = "<IsGlobalTheme>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String global_line = line.substring(startPos, endPos);
                    String value = global_line.replace(tag1, "");

                    // IsGlobalTheme follows the same digits-only rule as EditorVersion, but the
                    // expected value is 0. Any other digit string, such as 1, is quoted back in an
                    // advisory line.
                    if (value.trim().isEmpty()) {
                        text += "\n\u2022 Theme has no IsGlobalTheme info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^0-9]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(value);
                        if (m.find()) {
                            text += "\n\u2022 Theme has invalid characters in IsGlobalTheme info.";
                        }

                        else {
                            if (!value.equals("0")) {
                                text += "\n\u2022 " + value + " value for IsGlobalTheme is not advisable to permanent a modified theme.";
                            }
                        }
                    }
                }

                else {
                    text += "\n\u2022 Theme has no IsGlobalTheme info.";
                }

                // ================= ending check IsGlobalTheme ================

                if (line.contains("<LanguageType>") && line.contains("</LanguageType>")) {
                    tag = "</LanguageType>";
                    tag1 = "<LanguageType>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String language_line = line.substring(startPos, endPos);
                    String value = language_line.replace(tag1, "");

                    // LanguageType follows the same digits-only rule, and the expected value is 1.
                    // A value such as 2 is quoted back in an advisory line.
                    if (value.trim().isEmpty()) {
                        text += "\n\u2022 Theme has no LanguageType info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^0-9]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(value);
                        if (m.find()) {
                            text += "\n\u2022 Theme has invalid characters in LanguageType info.";
                        }

                        else {
                            if (!value.equals("1")) {
                                text += "\n\u2022 " + value + " value for LanguageType is not advisable to permanent a modified theme.";
                            }
                        }
                    }
                }

                else {
                    text += "\n\u2022 Theme has no LanguageType info.";
                }

                // ================= ending check LanguageType ================

                if (line.contains("<UUID>") && line.contains("</UUID>")) {
                    tag = "</UUID>";
                    tag1 = "<UUID>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String uuid_line = line.substring(startPos, endPos);
                    // Unlike the fields above, UUID and PackageName are trimmed before both tests,
                    // so surrounding whitespace is accepted. Only letters, digits and hyphens may
                    // remain after trimming.
                    String uuid = uuid_line.replace(tag1, "").trim();

                    if (uuid.isEmpty()) {
                        text += "\n\u2022 Theme has no UUID info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^a-z0-9-]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(uuid);
                        if (m.find()) {
                            text += "\n\u2022 Theme has invalid characters in UUID info.";
                        }
                    }
                }

                else {
                    text += "\n\u2022 Theme has no UUID info.";
                }

                // ================= ending check UUID ================

                if (line.contains("<PackageName>") && line.contains("</PackageName>")) {
                    tag = "</PackageName>";
                    tag1 = "<PackageName>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String package_line = line.substring(startPos, endPos);
                    // PackageName uses the UUID rule: it is trimmed, must not be empty, and is
                    // checked against letters, digits and hyphens only.
                    String packagename = package_line.replace(tag1, "").trim();

                    if (packagename.isEmpty()) {
                        text += "\n\u2022 Theme has no PackageName info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^a-z0-9-]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(packagename);
                        if (m.find()) {
                            text += "\n\u2022 Theme has invalid characters in PackageName info.";
                        }
                    }
                }

                else {
                    text += "\n\u2022 Theme has no PackageName info.";
                }

                // ================= ending check PackageName ================

            } catch (IOException e) {
                // Reading finishes before any field is checked, so a read failure produces this
                // one line and no field findings. Only an IOException is turned into a finding
                // here.
                text += "\n\u2022 Theme has errors in themeInfo.xml file.";
            }
        }

        else {
            text += "\n\u2022 Theme has no themeInfo.xml file.";
        }

        // These three files are only reported in this method. checkRebuild deletes the same paths
        // instead of reporting them.
        if (oppo_frame_colors.exists()) {
            text += "\n\u2022 Unnecessary file colors.xml in oppo-framework-res module. Please delete it.";
        }

        if (theme_key.exists()) {
            text += "\n\u2022 Unnecessary file key. Please delete it.";
        }

        if (media.exists()) {
            text += "\n\u2022 Unnecessary file media.xml. Please delete it.";
        }

        // Every directory directly under the project folder other than lockscreen, widget, picture
        // and sound is reported. Names are lower-cased before the comparison, so Picture is kept,
        // and plain files are never reported.
        if (theme.exists()) {
            File[] files = theme.listFiles();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String folder_name = files[i].getName().toLowerCase();

                    if (!folder_name.equals("lockscreen") && !folder_name.equals("widget") && !folder_name.equals("picture") && !folder_name.equals("sound")) {
                        text += "\n\u2022 Unnecessary folder " + files[i].getName() + ". Please delete it.";
                    }
                }
            }
        }

        File folder = new File(modulesFile);

        // Each entry of the modules folder is probed at two paths: its own assets/colors.xml, and
        // a framework-res assets/colors.xml nested inside it. An entry that is a plain file gives
        // paths that do not exist, so it is skipped.
        if (folder.exists()) {
            File[] files = folder.listFiles();

            for (int i = 0; i < files.length; i++) {
                File file_folder = files[i];
                String assets_path = file_folder.getAbsolutePath() + "/assets/colors.xml";
                File oppo_assets = new File(assets_path);

                String assets_path_framework = file_folder.getAbsolutePath() + "/oppo-framework-res/assets/colors.xml";
                File oppo_assets_framework = new File(assets_path_framework);

                String assets = "";

                // Parsing is done only to prove that each file is well-formed, and the Document is
                // discarded. assets names the file being parsed so the catch can say which one
                // failed. If the first parse throws, the second file is not tried for that entry.
                try {
                    if (oppo_assets.exists()) {
                        assets = "assets folder.";
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        dbFactory.setValidating(false);

                        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                        documentBuilder.parse(oppo_assets);
                    }

                    if (oppo_assets_framework.exists()) {
                        assets = "oppo-framework-res assets folder.";
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        dbFactory.setValidating(false);

                        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                        documentBuilder.parse(oppo_assets_framework);
                    }
                } catch (Exception e) {
                    // The exception text decides the wording. A message containing END_TAG gives
                    // the missing end tag line, and any other failure gives the general error
                    // line; both name the module folder.
                    if (e.getMessage().contains("END_TAG")) {
                        text += "\n\u2022 Module " + file_folder.getName() + " has no end tag in colors.xml in " + assets;
                    }

                    else {
                        text += "\n\u2022 Module " + file_folder.getName() + " has error in colors.xml in " + assets;
                    }
                }
            }
        }

        // Only the systemui module's colors.xml is inspected here. Four named string entries must
        // each have a non-empty trimmed value containing %d%%, which is an integer format followed
        // by a literal percent sign. For example, Battery %d%% passes and Battery %d fails, and
        // all other string entries are ignored.
        if (colorosFile.exists()) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setValidating(false);

            try {
                DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(colorosFile);
                NodeList colors = document.getElementsByTagName("string");

                int colors_num = colors.getLength();

                if (colors_num != 0) {
                    boolean hasError = false;

                    // hasError only collects results. Every entry is scanned, and a single finding
                    // is added after the loop no matter how many entries fail.
                    for (int i = 0; i < colors_num; i++) {
                        // For an entry without a name attribute, getAttributeNode returns null and
                        // the call on it throws. That exception is caught for this entry alone and
                        // counted as an error, and the loop moves on.
                        try {
                            String string_name = ((Element) colors.item(i)).getAttributeNode("name").getNodeValue();
                            String string_value = getValue(colors.item(i)).trim();

                            if (string_name.equals("low_battery_warnning_head")) {
                                if (string_value.isEmpty()) {
                                    hasError = true;
                                }

                                else {
                                    if (!string_value.contains("%d%%")) {
                                        hasError = true;
                                    }
                                }
                            }

                            else if (string_name.equals("low_battery_warnning_power_save")) {
                                if (string_value.isEmpty()) {
                                    hasError = true;
                                }

                                else {
                                    if (!string_value.contains("%d%%")) {
                                        hasError = true;
                                    }
                                }
                            }

                            else if (string_name.equals("low_battery_warnning_charger_plug")) {
                                if (string_value.isEmpty()) {
                                    hasError = true;
                                }

                                else {
                                    if (!string_value.contains("%d%%")) {
                                        hasError = true;
                                    }
                                }
                            }

                            else if (string_name.equals("critical_battery_warnning_charger_plug")) {
                                if (string_value.isEmpty()) {
                                    hasError = true;
                                }

                                else {
                                    if (!string_value.contains("%d%%")) {
                                        hasError = true;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            hasError = true;
                        }
                    }

                    if (hasError) {
                        text += "\n\u2022 Theme has error in battery warning. This may cause phone lags and untouchable for coloros 5 and above.";
                    }
                }

            } catch (Exception e) {
                // If the whole file fails to parse, the same battery warning text is added as for
                // a bad entry.
                text += "\n\u2022 Theme has error in battery warning. This may cause phone lags and untouchable for coloros 5 and above.";
            }
        }

        // Trimming removes the leading newline of the first bullet. With no findings the result is
        // the empty string.
        return text.trim();
    }

    /**
     * Shows the findings text from checkRebuild in a full-screen dialog with one button that
     * continues the build; file and array are passed unchanged to that button's listener. The
     * dialog is cancelable and has no cancel listener, so a back press only closes it.
     */
    public void rebuildNotice(mainactivity context, String text, ArrayList<String> array, File file) {
        if (rebuildDialog != null && rebuildDialog.isShowing()) {
            rebuildDialog.dismiss();
        }

        rebuildDialog = new Dialog(context);
        // Android requires window features to be requested before content is set. This call must
        // therefore stay ahead of setContentView, or it throws.
        rebuildDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rebuildDialog.setCancelable(true);
        rebuildDialog.getWindow().setDimAmount(0.2f);
        rebuildDialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;

        // A transparent window background means only the inflated layout is drawn, with no default
        // dialog frame behind it.
        rebuildDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rebuildDialog.setContentView(R.layout.rebuild_notice);
        rebuildDialog.getWindow().setGravity(Gravity.CENTER);
        rebuildDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The views are looked up after show. This works because setContentView has already
        // inflated the layout, so findViewById can find them.
        rebuildDialog.show();

        TextView title = (TextView) rebuildDialog.findViewById(R.id.rnTitle);
        TextView desc = (TextView) rebuildDialog.findViewById(R.id.rnMessage);
        TextView ignore = (TextView) rebuildDialog.findViewById(R.id.ignoreRebuildNoticeMessage);
        TextView button = (TextView) rebuildDialog.findViewById(R.id.ignoreRebuildNotice);

        title.setTypeface(font_regular);
        desc.setTypeface(font_regular);
        ignore.setTypeface(font_regular);
        button.setTypeface(font_regular);

        title.setText("Detected Errors");
        desc.setText(text);
        ignore.setText("Note:\nIgnoring these errors may cause phone lags. Please fix these errors or contact the theme developer.");
        button.setText("Ignore & Rebuild");

        button.setOnClickListener(new RebuildNoticeClickListener(context, file, array));
    }

    /**
     * On click, either hands the array to third_dialog when file already exists, or starts a build
     * in services with the array. In both cases the notice is closed afterwards.
     */
    class RebuildNoticeClickListener implements View.OnClickListener {
        private final mainactivity context;
        private final File file;
        private final ArrayList<String> array;

        @Override
        public void onClick(View v) {
            // loading_dialog(String) is opened first in both branches. In the branch where the
            // file exists, the static mainactivity.loading_dialog is cancelled again right away,
            // before third_dialog(2, array) runs.
            context.loading_dialog("Rebuilding theme");

            if (file.exists()) {
                mainactivity.loading_dialog.cancel();
                context.third_dialog(2, array);
            }

            else {
                // pmanager runs before the service is started. The compress_theme_service flag and
                // the service Intent are set as statics on mainactivity. The Intent carries the
                // progress text under key, the list under arrays and mythemes_folder under
                // returnpath.
                context.pmanager();

                mainactivity.compress_theme_service = true;
                mainactivity.service = new Intent(context, services.class);
                mainactivity.service.putExtra("key", "Building theme");
                mainactivity.service.putStringArrayListExtra("arrays", array);
                mainactivity.service.putExtra("returnpath", mainactivity.mythemes_folder);
                context.startService(mainactivity.service);
            }

            // rebuildDialog is read at click time, so this closes whichever notice the field holds
            // at that moment.
            rebuildDialog.dismiss();
        }

        RebuildNoticeClickListener(mainactivity mainactivity, File file, ArrayList<String> arrayList) {
            this.context = mainactivity;
            this.file = file;
            this.array = arrayList;
        }
    }

    /**
     * Runs the same checks as checkDiagnostics with findings separated by blank lines, adds a
     * package list check, and deletes stray files and folders instead of reporting them. It
     * returns "ok" when nothing is found and otherwise the trimmed list, so callers compare with
     * "ok" rather than test for empty. Deletion happens even when other findings are returned.
     */
    public String checkRebuild(String themeFile, String modulesFile) {
        String text = "";
        String tag, tag1;
        File t_fileA = new File(themeFile + "/picture/res/drawable-xxhdpi/thumbnail.png");
        File t_fileB = new File(themeFile + "/picture/res/drawable-xxhdpi/thumbnail.jpg");
        File w_fileA = new File(modulesFile + "/wallpaper/res/drawable-xxhdpi/oppo_default_wallpaper.png");
        File w_fileB = new File(modulesFile + "/wallpaper/res/drawable-xxhdpi/oppo_default_wallpaper.jpg");
        File w_folder = new File(themeFile + "/wallpaper");

        File oppo_frame_colors = new File(modulesFile + "/oppo-framework-res/assets/colors.xml");
        File theme_key = new File(themeFile + "/key");
        File media = new File(themeFile + "/media.xml");
        File themeInfo = new File(themeFile + "/themeInfo.xml");
        File colorosFile = new File(modulesFile + "/com.android.systemui/assets/colors.xml");
        File launcherInfo = new File(modulesFile + "/com.oppo.launcher/themeInfo.xml");

        File theme = new File(themeFile);
        File modules = new File(modulesFile);

        if (!theme.exists() && !modules.exists()) {
            // Each finding here starts with two newlines, so entries are separated by a blank line
            // when shown. The final trim removes the leading pair.
            text += "\n\n\u2022 Theme has no resources.";
        }

        if (!t_fileA.exists() && !t_fileB.exists()) {
            text += "\n\n\u2022 Theme has no thumbnail in picture folder in project themes.";
        }

        if (!w_fileA.exists() && !w_fileB.exists()) {
            text += "\n\n\u2022 Theme has no wallpaper in wallpaper folder in decompressed modules.";
        }

        if (!w_folder.exists()) {
            text += "\n\n\u2022 Theme has no wallpaper main file in project themes. Ignore this error if your theme is a new project.";
        }

        if (!launcherInfo.exists()) {
            text += "\n\n\u2022 Theme has no themeInfo.xml in com.oppo.launcher folder.";
        }

        // The themeInfo.xml field checks below mirror checkDiagnostics field for field: the same
        // tags, the same character classes and the same expected values 6, 0 and 1. A rule changed
        // in one method must be changed in the other to keep both reports in agreement.
        if (themeInfo.exists()) {
            try {
                String line;
                int startPos, endPos;
                StringBuilder sb = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(themeInfo));

                while ((line = br.readLine()) != null) {
                    sb.append(line); // read line by line
                    sb.append("\n"); // append new line
                }

                br.close();

                line = sb.toString(); // save all lines into line variable
                line = line.trim();

                // ========================= check author ============================

                if (line.contains("<Author>") && line.contains("</Author>")) {
                    tag = "</Author>";
                    tag1 = "<Author>";
                    // The extraction is the same as in checkDiagnostics: from the opening tag
                    // start to the closing tag start, with the opening tag text removed. Only the
                    // first pair of tags is used.
                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String a_line = line.substring(startPos, endPos);
                    String author = a_line.replace(tag1, "");

                    if (author.trim().isEmpty()) {
                        text += "\n\n\u2022 Theme has no Author info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(author);
                        if (m.find()) {
                            text += "\n\n\u2022 Theme has invalid characters in Author info.";
                        }
                    }
                }

                else {
                    text += "\n\n\u2022 Theme has no Author info.";
                }

                // ========================= ending check author ============================

                if (line.contains("<Summary>") && line.contains("</Summary>")) {
                    tag = "</Summary>";
                    tag1 = "<Summary>";
                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String s_line = line.substring(startPos, endPos);
                    String title = s_line.replace(tag1, "");

                    if (title.trim().isEmpty()) {
                        text += "\n\n\u2022 Theme has no Title info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^a-z0-9 ]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(title);
                        if (m.find()) {
                            text += "\n\n\u2022 Theme has invalid characters in Title info.";
                        }
                    }
                }

                else {
                    text += "\n\n\u2022 Theme has no Title info.";
                }

                // ========================= ending check title ============================

                if (line.contains("<Description>") && line.contains("</Description>")) {
                    tag = "</Description>";
                    tag1 = "<Description>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String d_line = line.substring(startPos, endPos);
                    String description = d_line.replace(tag1, "");

                    if (description.trim().isEmpty()) {
                        text += "\n\n\u2022 Theme has no Description info.";
                    }

                    else {
                        // This is the same description character set as in checkDiagnostics,
                        // including line breaks and the bullet character.
                        Pattern p = Pattern.compile("[^a-z0-9 .,\\n*+\\-_/=@!?:)(#%\\]\\[\u2022]",
                                Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(description);
                        if (m.find()) {
                            text += "\n\n\u2022 Theme has invalid characters in Description info.";
                        }
                    }
                }

                else {
                    text += "\n\n\u2022 Theme has no Description info.";
                }

                // ========================= ending check description
                // ============================

                if (line.contains("<EditorVersion>") && line.contains("</EditorVersion>")) {
                    tag = "</EditorVersion>";
                    tag1 = "<EditorVersion>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String v_line = line.substring(startPos, endPos);
                    String version = v_line.replace(tag1, "");

                    if (version.trim().isEmpty()) {
                        text += "\n\n\u2022 Theme has no editor version.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^0-9]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(version);
                        if (m.find()) {
                            text += "\n\n\u2022 Theme has invalid characters in editor version.";
                        }

                        else {
                            if (!version.equals("6")) {
                                text += "\n\n\u2022 " + version + " value for EditorVersion is not advisable to permanent a modified theme.";
                            }
                        }
                    }
                }

                else {
                    text += "\n\n\u2022 Theme has no editor version.";
                }

                // ============================== ending check editor version
                // ===========================

                if (line.contains("<IsGlobalTheme>") && line.contains("</IsGlobalTheme>")) {
                    tag = "</IsGlobalTheme>";
                    tag1 = "<IsGlobalTheme>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String global_line = line.substring(startPos, endPos);
                    String value = global_line.replace(tag1, "");

                    if (value.trim().isEmpty()) {
                        text += "\n\n\u2022 Theme has no IsGlobalTheme info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^0-9]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(value);
                        if (m.find()) {
                            text += "\n\n\u2022 Theme has invalid characters in IsGlobalTheme info.";
                        }

                        else {
                            if (!value.equals("0")) {
                                text += "\n\n\u2022 " + value + " value for IsGlobalTheme is not advisable to permanent a modified theme.";
                            }
                        }
                    }
                }

                else {
                    text += "\n\n\u2022 Theme has no IsGlobalTheme info.";
                }

                // ================= ending check IsGlobalTheme ================

                if (line.contains("<LanguageType>") && line.contains("</LanguageType>")) {
                    tag = "</LanguageType>";
                    tag1 = "<LanguageType>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String language_line = line.substring(startPos, endPos);
                    String value = language_line.replace(tag1, "");

                    if (value.trim().isEmpty()) {
                        text += "\n\n\u2022 Theme has no LanguageType info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^0-9]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(value);
                        if (m.find()) {
                            text += "\n\n\u2022 Theme has invalid characters in LanguageType info.";
                        }

                        else {
                            if (!value.equals("1")) {
                                text += "\n\n\u2022 " + value + " value for LanguageType is not advisable to permanent a modified theme.";
                            }
                        }
                    }
                }

                else {
                    text += "\n\n\u2022 Theme has no LanguageType info.";
                }

                // ================= ending check LanguageType ================

                if (line.contains("<UUID>") && line.contains("</UUID>")) {
                    tag = "</UUID>";
                    tag1 = "<UUID>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String uuid_line = line.substring(startPos, endPos);
                    String uuid = uuid_line.replace(tag1, "").trim();

                    if (uuid.isEmpty()) {
                        text += "\n\n\u2022 Theme has no UUID info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^a-z0-9-]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(uuid);
                        if (m.find()) {
                            text += "\n\n\u2022 Theme has invalid characters in UUID info.";
                        }
                    }
                }

                else {
                    text += "\n\n\u2022 Theme has no UUID info.";
                }

                // ================= ending check UUID ================

                if (line.contains("<PackageName>") && line.contains("</PackageName>")) {
                    tag = "</PackageName>";
                    tag1 = "<PackageName>";

                    startPos = line.indexOf(tag1);
                    endPos = line.indexOf(tag);

                    String package_line = line.substring(startPos, endPos);
                    String packagename = package_line.replace(tag1, "").trim();

                    if (packagename.isEmpty()) {
                        text += "\n\n\u2022 Theme has no PackageName info.";
                    }

                    else {
                        Pattern p = Pattern.compile("[^a-z0-9-]", Pattern.CASE_INSENSITIVE);
                        Matcher m = p.matcher(packagename);
                        if (m.find()) {
                            text += "\n\n\u2022 Theme has invalid characters in PackageName info.";
                        }
                    }
                }

                else {
                    text += "\n\n\u2022 Theme has no PackageName info.";
                }

                // ================= ending check PackageName ================

            } catch (IOException e) {
                text += "\n\n\u2022 Theme has errors in themeInfo.xml file.";
            }
        }

        else {
            text += "\n\n\u2022 Theme has no themeInfo.xml file.";
        }

        // modules.checks is a static list, and each of its entries is compared exactly and
        // case-sensitively with package name attributes. If the list is empty, the whole package
        // check is skipped, including the themeInfo.xml presence message below.
        ArrayList<String> array = com.quadator.technobankai.modules.checks;

        if (array.size() > 0) {
            if (themeInfo.exists()) {
                try {
                    String line, temp, final_string = "";
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(new FileReader(themeInfo));

                    while ((line = br.readLine()) != null) {
                        sb.append(line); // read line by line
                        sb.append("\n"); // append new line
                    }

                    br.close();

                    line = sb.toString(); // save all lines into line variable
                    line = line.trim();

                    // ===================== check packageInfo in themeInfo.xml =============================

                    if (line.contains("<packageInfo>") && line.contains("</packageInfo>")) {
                        tag = "</packageInfo>";
                        tag1 = "<packageInfo>";

                        int startPos = line.indexOf(tag1);
                        // endPos is moved past the closing tag, so info holds the whole
                        // packageInfo element including both tags. The package names themselves
                        // come from the DOM parse below, not from this substring.
                        int endPos = line.indexOf(tag) + tag.length();

                        String info = line.substring(startPos, endPos).trim();

                        if (info.isEmpty()) {
                            text += "\n\n\u2022 Theme has no package list in themeInfo.xml file. The modules will not work properly if it is not listed in package list in themeInfo.xml";
                        }

                        else {
                            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                            dbFactory.setValidating(false);

                            DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                            // The full file is parsed again with DOM, and every package element
                            // anywhere in the document is collected, not only those inside
                            // packageInfo. Each one needs a name attribute; otherwise the null
                            // node throws and the outer catch reports the file with the exception
                            // message appended.
                            Document document = documentBuilder.parse(themeInfo);
                            NodeList packages = document.getElementsByTagName("package");
                            ArrayList<String> packageString = new ArrayList<>();

                            for (int i = 0; i < packages.getLength(); i++) {
                                String package_name = ((Element) packages.item(i)).getAttributeNode("name").getNodeValue();
                                packageString.add(package_name);
                            }

                            // Example: with checks a, b, c and package names a and c, final_string
                            // becomes b followed by a space. The finding then reads Module(s) b
                            // is/are not listed, with the trailing space sitting before is/are.
                            for (int i = 0; i < array.size(); i++) {
                                temp = array.get(i);

                                if (!packageString.contains(temp)) {
                                    final_string += temp + " ";
                                }
                            }

                            if (!final_string.trim().isEmpty()) {
                                text += "\n\n\u2022 " + "Module(s) " + final_string + "is/are not listed in themeInfo.xml package list." + " The modules will not work properly if it is not listed in package list in themeInfo.xml";
                            }
                        }

                    }

                    else {
                        text += "\n\n\u2022 Theme has no packageInfo in themeInfo.xml file. The modules will not work properly if it is not listed in package list in themeInfo.xml";
                    }

                    // ===================== end check packageInfo in themeInfo.xml
                    // =============================

                } catch (Exception e) {
                    text += "\n\n\u2022 Theme has error in themeInfo.xml file. The modules will not work properly if it is not listed in package list in themeInfo.xml\n\n" + e.getMessage();
                }
            }

            else {
                text += "\n\n\u2022 Theme has no themeInfo.xml file. The modules will not work properly if it is not listed in package list in themeInfo.xml";
            }
        }

        // From this point the method changes the disk: the framework-res colors.xml in the modules
        // folder, the key file and media.xml are deleted if present. This runs before the
        // colors.xml parse loop below, so that framework-res file is already gone when the loop
        // reaches it and is never parsed or reported here.
        if (oppo_frame_colors.exists()) {
            oppo_frame_colors.delete();
        }

        if (theme_key.exists()) {
            theme_key.delete();
        }

        if (media.exists()) {
            media.delete();
        }

        // Directories other than lockscreen, widget, picture and sound are passed to
        // misc.delete_folders by absolute path. Names are lower-cased before the comparison, so a
        // folder called Sound is kept.
        if (theme.exists()) {
            File[] files = theme.listFiles();
            misc deleteHelper = new misc();

            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    String folder_name = files[i].getName().toLowerCase();

                    if (!folder_name.equals("lockscreen") && !folder_name.equals("widget") && !folder_name.equals("picture") && !folder_name.equals("sound")) {
                        deleteHelper.delete_folders(files[i].getAbsolutePath());
                    }
                }
            }
        }

        // The colors.xml parsing and the battery string check below match checkDiagnostics except
        // for the double newline prefix on each finding.
        File folder = new File(modulesFile);

        if (folder.exists()) {
            File[] files = folder.listFiles();

            for (int i = 0; i < files.length; i++) {
                File file_folder = files[i];
                String assets_path = file_folder.getAbsolutePath() + "/assets/colors.xml";
                File oppo_assets = new File(assets_path);

                String assets_path_framework = file_folder.getAbsolutePath() + "/oppo-framework-res/assets/colors.xml";
                File oppo_assets_framework = new File(assets_path_framework);

                String assets = "";

                try {
                    if (oppo_assets.exists()) {
                        assets = "assets folder.";
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        dbFactory.setValidating(false);

                        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                        documentBuilder.parse(oppo_assets);
                    }

                    if (oppo_assets_framework.exists()) {
                        assets = "oppo-framework-res assets folder.";
                        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
                        dbFactory.setValidating(false);

                        DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                        documentBuilder.parse(oppo_assets_framework);
                    }
                } catch (Exception e) {
                    if (e.getMessage().contains("END_TAG")) {
                        text += "\n\n\u2022 Module " + file_folder.getName() + " has no end tag in colors.xml in " + assets;
                    }

                    else {
                        text += "\n\n\u2022 Module " + file_folder.getName() + " has error in colors.xml in " + assets;
                    }
                }
            }
        }

        if (colorosFile.exists()) {
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            dbFactory.setValidating(false);

            try {
                DocumentBuilder documentBuilder = dbFactory.newDocumentBuilder();
                Document document = documentBuilder.parse(colorosFile);
                NodeList colors = document.getElementsByTagName("string");

                int colors_num = colors.getLength();

                if (colors_num != 0) {
                    boolean hasError = false;

                    for (int i = 0; i < colors_num; i++) {
                        try {
                            String string_name = ((Element) colors.item(i)).getAttributeNode("name").getNodeValue();
                            String string_value = getValue(colors.item(i)).trim();

                            if (string_name.equals("low_battery_warnning_head")) {
                                if (string_value.isEmpty()) {
                                    hasError = true;
                                }

                                else {
                                    if (!string_value.contains("%d%%")) {
                                        hasError = true;
                                    }
                                }
                            }

                            else if (string_name.equals("low_battery_warnning_power_save")) {
                                if (string_value.isEmpty()) {
                                    hasError = true;
                                }

                                else {
                                    if (!string_value.contains("%d%%")) {
                                        hasError = true;
                                    }
                                }
                            }

                            else if (string_name.equals("low_battery_warnning_charger_plug")) {
                                if (string_value.isEmpty()) {
                                    hasError = true;
                                }

                                else {
                                    if (!string_value.contains("%d%%")) {
                                        hasError = true;
                                    }
                                }
                            }

                            else if (string_name.equals("critical_battery_warnning_charger_plug")) {
                                if (string_value.isEmpty()) {
                                    hasError = true;
                                }

                                else {
                                    if (!string_value.contains("%d%%")) {
                                        hasError = true;
                                    }
                                }
                            }

                        } catch (Exception e) {
                            hasError = true;
                        }
                    }

                    if (hasError) {
                        text += "\n\n\u2022 Theme has error in battery warning. This may cause phone lags and untouchable for coloros 5 and above.";
                    }
                }

            } catch (Exception e) {
                text += "\n\n\u2022 Theme has error in battery warning. This may cause phone lags and untouchable for coloros 5 and above.";
            }
        }

        // The first trim decides whether anything was found and the second gives the returned
        // text. An all-whitespace result also maps to ok.
        return text.trim().isEmpty() ? "ok" : text.trim();
    }

    /**
     * Shows a dialog whose title and sample text are drawn in the font loaded from file. The
     * dialog is shown before the font is loaded, so for a file Typeface cannot load, the dialog
     * opens briefly, then a toast appears and the dialog is dismissed.
     */
    public void fontPreview(mainactivity mainactivity, File file) {
        if (fontDialog != null && fontDialog.isShowing()) {
            fontDialog.dismiss();
        }

        fontDialog = new Dialog(mainactivity);
        fontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        fontDialog.setCancelable(true);
        fontDialog.getWindow().setDimAmount(0.2f);
        fontDialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;

        fontDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        fontDialog.setContentView(R.layout.font_preview_layout);
        fontDialog.getWindow().setGravity(Gravity.CENTER);
        fontDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        fontDialog.show();

        TextView title = (TextView) fontDialog.findViewById(R.id.font_preview_title);
        TextView preview = (TextView) fontDialog.findViewById(R.id.font_preview);

        try {
            // createFromFile throws a RuntimeException for a missing or unusable font file, and
            // the catch below turns that into the toast.
            Typeface typeface = Typeface.createFromFile(file.getAbsolutePath());
            title.setTypeface(typeface);
            preview.setTypeface(typeface);

            title.setText(file.getName());
            preview.setText(mainactivity.getResources().getString(R.string.fontPreview));
        }

        catch (Exception e) {
            toast(mainactivity, "Font has no preview!");
            fontDialog.dismiss();
        }
    }

    /**
     * Decodes the file at full size into the ImageView. decodeFile returns null when the file
     * cannot be decoded, which clears the image. System.gc only requests a collection after the
     * decode.
     */
    public void default_album_add(File f, ImageView a) {
        a.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
        System.gc();
    }

    /**
     * Opens the album dialog for the theme folder name under data_folder and fills the six static
     * album file paths for that theme. Only the first path is previewed, and only if the file
     * exists. The add button leaves the actual choice to mainactivity.r_dialog.
     */
    public void default_album(mainactivity mainactivity, String name) {
        if (albumDialog != null && albumDialog.isShowing()) {
            albumDialog.dismiss();
        }

        albumDialog = new Dialog(mainactivity);
        albumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        albumDialog.setCancelable(true);
        albumDialog.getWindow().setDimAmount(0.0f);
        albumDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        albumDialog.setContentView(R.layout.default_album_dialog);
        albumDialog.getWindow().setGravity(Gravity.CENTER);
        albumDialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
        albumDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        albumDialog.show();

        TextView main_title = (TextView) albumDialog.findViewById(R.id.da_main_title);
        TextView main_desc = (TextView) albumDialog.findViewById(R.id.da_main_desc);
        // art is kept in the static field so that code outside this method can set a new image on
        // the same view while the dialog is open.
        art = (ImageView) albumDialog.findViewById(R.id.da_wallpaper);
        ImageView add = (ImageView) albumDialog.findViewById(R.id.da_wallpaper_add);

        main_title.setTypeface(font_regular);
        main_desc.setTypeface(font_regular);

        // All six paths share data_folder + slash + name + the music module's drawable-xxhdpi
        // folder and differ only in file name. They are rebuilt on every call, so they always
        // refer to the most recently opened theme.
        art_file = new File(data_folder + slash + name + "/com.oppo.music/res/drawable-xxhdpi/play_view_album_default.png");

        art_fileA = new File(data_folder + slash + name + "/com.oppo.music/res/drawable-xxhdpi/play_view_back.png");

        art_fileB = new File(data_folder + slash + name + "/com.oppo.music/res/drawable-xxhdpi/status_bar_icon_default.png");

        art_fileC = new File(data_folder + slash + name + "/com.oppo.music/res/drawable-xxhdpi/local_default_album.png");

        art_fileD = new File(data_folder + slash + name + "/com.oppo.music/res/drawable-xxhdpi/default_album_notification.png");

        art_fileE = new File(data_folder + slash + name + "/com.oppo.music/res/drawable-xxhdpi/control_bar_default_album.png");

        // Without a default image file, the view keeps whatever the layout gives it.
        if (art_file.exists()) {
            default_album_add(art_file, art);
        }

        add.setOnClickListener(new AlbumAddListener(mainactivity));
    }

    /**
     * Sets the static rfilereader_tag before calling r_dialog, so the tag is already in place when
     * r_dialog reads shared state. If the two lines were swapped, r_dialog would see the previous
     * tag.
     */
    class AlbumAddListener implements View.OnClickListener {
        private final mainactivity mainactivity;

        @Override
        public void onClick(View v) {
            mainactivity.rfilereader_tag = 17;
            mainactivity.r_dialog();
        }

        AlbumAddListener(mainactivity mainactivity) {
            this.mainactivity = mainactivity;
        }
    }

    /**
     * Shows the type chooser next to the add button of the resources viewer. It reads
     * colorAddButton, which only colorsXml assigns, so it must run while that viewer exists.
     */
    public void select_add_dialog(mainactivity mainactivity) {
        if (addDialog != null && addDialog.isShowing()) {
            addDialog.dismiss();
        }

        addDialog = new Dialog(mainactivity);
        addDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        addDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        addDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        addDialog.setCancelable(true);
        addDialog.getWindow().setDimAmount(0.2f);
        addDialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;

        int[] viewLocation = new int[2];
        colorAddButton.getLocationOnScreen(viewLocation);
        int pos_x = viewLocation[0];
        int pos_y = viewLocation[1];

        addDialog.setContentView(R.layout.options_dialog);
        addDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.LEFT);
        // Width is half the screen plus an eighth of it, using integer division. For a screenwidth
        // of 1080 that is 540 + 135 = 675 pixels.
        addDialog.getWindow().setLayout((screenwidth / 2)
                + ((screenwidth / 2) / 2 / 2), LayoutParams.WRAP_CONTENT);
        // With gravity BOTTOM|LEFT, x is an offset from the left edge, so the dialog's left side
        // starts at the add button's screen x. Only the horizontal position is taken from the
        // button.
        addDialog.getWindow().getAttributes().x = pos_x;
        addDialog.show();

        String[] title_combined = mainactivity.getResources().getStringArray(
                R.array.color_add_chooser_titles);
        LinearLayout list = (LinearLayout) addDialog.findViewById(R.id.options_holder);
        // The freshly inflated holder is cleared before one row is added per title.
        list.removeAllViews();

        for (int i = 0; i < title_combined.length; i++) {
            // The row is inflated without a parent, so its size comes from the MATCH_PARENT and
            // WRAP_CONTENT values passed to addView.
            View v = inflater.inflate(R.layout.longclick_row, null, false);
            list.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            RelativeLayout row = (RelativeLayout) v.findViewById(R.id.longclick_btn_holder);
            TextView text = (TextView) v.findViewById(R.id.longclick_btn);
            ImageView imageView = (ImageView) v.findViewById(R.id.longclick_icon);

            imageView.setVisibility(View.GONE);
            text.setTypeface(font_regular);
            text.setText(title_combined[i]);
            // The row index becomes the type code. The order of color_add_chooser_titles therefore
            // has to follow 0 color, 1 string, 2 bool, 3 integer, 4 dimen.
            row.setOnClickListener(new AddChooserOptionListener(i, mainactivity));
        }
    }

    /**
     * Opens colorsEditor in add mode (mode 1) with the chosen type and no row views. Any index of
     * 4 or more is treated as dimen, type 4, and the chooser is dismissed after the editor opens.
     */
    class AddChooserOptionListener implements View.OnClickListener {
        private final int i;
        private final mainactivity mainactivity;

        @Override
        public void onClick(View v) {
            if (i == 0) {
                colorsEditor(1, 0, mainactivity, null, null, null, null);
            }

            else if (i == 1) {
                colorsEditor(1, 1, mainactivity, null, null, null, null);
            }

            else if (i == 2) {
                colorsEditor(1, 2, mainactivity, null, null, null, null);
            }

            else if (i == 3) {
                colorsEditor(1, 3, mainactivity, null, null, null, null);
            }

            else {
                colorsEditor(1, 4, mainactivity, null, null, null, null);
            }

            addDialog.dismiss();
        }

        AddChooserOptionListener(int i, mainactivity mainactivity) {
            this.i = i;
            this.mainactivity = mainactivity;
        }
    }

    /**
     * Shows a short custom toast built from the toast layout, placed 150 pixels above the bottom
     * edge and using the shared regular font.
     */
    private void toast(mainactivity mainactivity, String text) {
        View toast_layout = inflater.inflate(R.layout.toast, null, false);
        Toast toast = new Toast(mainactivity);
        toast.setView(toast_layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 150);

        TextView message = (TextView) toast_layout.findViewById(R.id.toast_title);
        message.setTypeface(font_regular);
        message.setText(text);
        toast.show();
    }

    /**
     * Builds one row per node in a fixed order: colors, strings, bools, integers, dimens. Each row
     * keeps the raw name in title's tag and the raw value in hex's tag, each keyed by that view's
     * own id, and the type code 0 to 4 on the color view; colorsEditor and SaveColorsListener read
     * these back. The visible Name: and Hexcode: texts are display only. All five lists must be
     * non-null.
     */
    public void colorsXml(mainactivity mainactivity, NodeList color_names,
                          NodeList string_names, NodeList bool_names, NodeList integer_names,
                          NodeList dimen_names) {
        if (viewerDialog != null && viewerDialog.isShowing()) {
            viewerDialog.dismiss();
        }

        viewerDialog = new Dialog(mainactivity);
        viewerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewerDialog.setCancelable(true);
        viewerDialog.getWindow().setDimAmount(0.0f);
        viewerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        viewerDialog.setContentView(R.layout.colors_viewer_dialog);
        viewerDialog.getWindow().setGravity(Gravity.CENTER);
        viewerDialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
        viewerDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewerDialog.show();

        TextView main_title = (TextView) viewerDialog.findViewById(R.id.cviewer_main_title);
        TextView main_desc = (TextView) viewerDialog.findViewById(R.id.cviewer_main_desc);
        colorScroll = (ScrollView) viewerDialog.findViewById(R.id.cviewer_scrollview);
        colorList = (LinearLayout) viewerDialog.findViewById(R.id.cviewer_listview);
        TextView cviewer_source = (TextView) viewerDialog.findViewById(R.id.cviewer_source);
        colorAddButton = (TextView) viewerDialog.findViewById(R.id.cviewer_add);
        TextView save = (TextView) viewerDialog.findViewById(R.id.cviewer_save);

        main_title.setTypeface(font_regular);
        main_desc.setTypeface(font_regular);
        cviewer_source.setTypeface(font_regular);
        colorAddButton.setTypeface(font_regular);
        save.setTypeface(font_regular);

        String hexcode, text, colorName;
        int node_number_colors = color_names.getLength();
        int node_number_string = string_names.getLength();
        int node_number_bool = bool_names.getLength();
        int node_number_integer = integer_names.getLength();
        int node_number_dimen = dimen_names.getLength();

        if (node_number_colors != 0) {
            for (int index = 0; index < node_number_colors; index++) {
                // Each node has its own try, so a node without a name attribute is skipped and the
                // rest still load. The name is read before the row is inflated, so a skipped node
                // leaves no half-built row behind.
                try {
                    colorName = ((Element) color_names.item(index)).getAttributeNode("name").getNodeValue();
                    // getValue returns the node's first text child or an empty string. The value
                    // is kept as it is, untrimmed, and that is what gets saved back.
                    hexcode = getValue(color_names.item(index));

                    View c = inflater.inflate(R.layout.colors_viewer_row, null);
                    colorList.addView(c, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    RelativeLayout row = (RelativeLayout) c.findViewById(R.id.cviewer_row);
                    LinearLayout colorHolder = (LinearLayout) c.findViewById(R.id.cviewer_color_bg);
                    LinearLayout color = (LinearLayout) c.findViewById(R.id.cviewer_color);
                    TextView title = (TextView) c.findViewById(R.id.cviewer_title);
                    TextView hex = (TextView) c.findViewById(R.id.cviewer_hex);

                    title.setTypeface(font_regular);
                    hex.setTypeface(font_regular);

                    text = "Name: " + colorName;
                    title.setText(text);
                    text = "Hexcode: " + hexcode;
                    hex.setText(text);
                    title.setTag(title.getId(), colorName);
                    hex.setTag(hex.getId(), hexcode);
                    color.setTag(color.getId(), 0);

                    // The tiled drawable fills the holder behind the swatch. REPEAT on both axes
                    // makes the bitmap repeat instead of stretching.
                    BitmapDrawable colorDrawable = (BitmapDrawable) mainactivity.getResources().getDrawable(R.drawable.color_small_tiles);
                    colorDrawable.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                    colorHolder.setBackgroundDrawable(colorDrawable);

                    // Color.parseColor accepts #RRGGBB, #AARRGGBB and a few color names. Anything
                    // else, such as a resource reference or an empty value, throws; the swatch
                    // then keeps its layout background, but the row is still added.
                    try {
                        color.setBackgroundColor(Color.parseColor(hexcode));
                    }

                    catch (Exception e) {
                        // invalid hexcode
                    }

                    row.setOnClickListener(new ColorItemClickListener(mainactivity, c, color, title, hex));
                }

                catch (Exception e) {
                    // error reading xml node
                }
            }
        }

        // String, bool, integer and dimen rows reuse the same row layout. They differ only in
        // label and type code, and they get no swatch color or tiles.
        if (node_number_string != 0) {
            for (int index = 0; index < node_number_string; index++) {
                try {
                    colorName = ((Element) string_names.item(index)).getAttributeNode("name").getNodeValue();
                    hexcode = getValue(string_names.item(index));

                    View c = inflater.inflate(R.layout.colors_viewer_row, null);
                    colorList.addView(c, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    RelativeLayout row = (RelativeLayout) c.findViewById(R.id.cviewer_row);
                    LinearLayout color = (LinearLayout) c.findViewById(R.id.cviewer_color);
                    TextView title = (TextView) c.findViewById(R.id.cviewer_title);
                    TextView hex = (TextView) c.findViewById(R.id.cviewer_hex);

                    title.setTypeface(font_regular);
                    hex.setTypeface(font_regular);

                    text = "Name: " + colorName;
                    title.setText(text);
                    text = "String: " + hexcode;
                    hex.setText(text);
                    title.setTag(title.getId(), colorName);
                    hex.setTag(hex.getId(), hexcode);
                    // Type code 1 marks a string row, so SaveColorsListener writes a string
                    // element for it.
                    color.setTag(color.getId(), 1);

                    row.setOnClickListener(new StringItemClickListener(mainactivity, c, title, hex));
                }

                catch (Exception e) {
                    // error reading xml node
                }
            }
        }

        if (node_number_bool != 0) {
            for (int index = 0; index < node_number_bool; index++) {
                try {
                    colorName = ((Element) bool_names.item(index)).getAttributeNode("name").getNodeValue();
                    hexcode = getValue(bool_names.item(index));

                    View c = inflater.inflate(R.layout.colors_viewer_row, null);
                    colorList.addView(c, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    RelativeLayout row = (RelativeLayout) c.findViewById(R.id.cviewer_row);
                    LinearLayout color = (LinearLayout) c.findViewById(R.id.cviewer_color);
                    TextView title = (TextView) c.findViewById(R.id.cviewer_title);
                    TextView hex = (TextView) c.findViewById(R.id.cviewer_hex);

                    title.setTypeface(font_regular);
                    hex.setTypeface(font_regular);

                    text = "Name: " + colorName;
                    title.setText(text);
                    text = "Boolean: " + hexcode;
                    hex.setText(text);
                    title.setTag(title.getId(), colorName);
                    hex.setTag(hex.getId(), hexcode);
                    color.setTag(color.getId(), 2);

                    row.setOnClickListener(new BooleanItemClickListener(mainactivity, c, title, hex));
                }
                catch (Exception e) {
                    // error reading xml node
                }
            }
        }

        if (node_number_integer != 0) {
            for (int index = 0; index < node_number_integer; index++) {
                try {
                    colorName = ((Element) integer_names.item(index)).getAttributeNode("name").getNodeValue();
                    hexcode = getValue(integer_names.item(index));

                    View c = inflater.inflate(R.layout.colors_viewer_row, null);
                    colorList.addView(c, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    RelativeLayout row = (RelativeLayout) c.findViewById(R.id.cviewer_row);
                    LinearLayout color = (LinearLayout) c.findViewById(R.id.cviewer_color);
                    TextView title = (TextView) c.findViewById(R.id.cviewer_title);
                    TextView hex = (TextView) c.findViewById(R.id.cviewer_hex);

                    title.setTypeface(font_regular);
                    hex.setTypeface(font_regular);

                    text = "Name: " + colorName;
                    title.setText(text);
                    text = "Integer: " + hexcode;
                    hex.setText(text);
                    title.setTag(title.getId(), colorName);
                    hex.setTag(hex.getId(), hexcode);
                    color.setTag(color.getId(), 3);

                    row.setOnClickListener(new IntegerItemClickListener(mainactivity, c, title, hex));
                }

                catch (Exception e) {
                    // error reading xml node
                }
            }
        }

        if (node_number_dimen != 0) {
            for (int index = 0; index < node_number_dimen; index++) {
                try {
                    colorName = ((Element) dimen_names.item(index)).getAttributeNode("name").getNodeValue();
                    hexcode = getValue(dimen_names.item(index));

                    View c = inflater.inflate(R.layout.colors_viewer_row, null);
                    colorList.addView(c, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    RelativeLayout row = (RelativeLayout) c.findViewById(R.id.cviewer_row);
                    LinearLayout color = (LinearLayout) c.findViewById(R.id.cviewer_color);
                    TextView title = (TextView) c.findViewById(R.id.cviewer_title);
                    TextView hex = (TextView) c.findViewById(R.id.cviewer_hex);

                    title.setTypeface(font_regular);
                    hex.setTypeface(font_regular);

                    text = "Name: " + colorName;
                    title.setText(text);
                    text = "Dimen: " + hexcode;
                    hex.setText(text);
                    title.setTag(title.getId(), colorName);
                    hex.setTag(hex.getId(), hexcode);
                    color.setTag(color.getId(), 4);

                    row.setOnClickListener(new DimenItemClickListener(mainactivity, c, title, hex));
                }
                catch (Exception e) {
                    // error reading xml node
                }
            }
        }

        // These listeners are set after all rows exist. Back closes this viewer and calls
        // primary_dialog(12, null, null), add opens the type chooser, and save writes every row
        // that is in colorList at that moment.
        cviewer_source.setOnClickListener(new ColorsBackListener(mainactivity));
        colorAddButton.setOnClickListener(new AddButtonListener(mainactivity));
        save.setOnClickListener(new SaveColorsListener(mainactivity));
    }

    /**
     * Opens colorsEditor in edit mode (0) for a loaded color row. It passes the row view so the
     * row can be removed, and the swatch, title and hex views so they can be updated.
     */
    class ColorItemClickListener implements View.OnClickListener {
        private final mainactivity mainactivity;
        private final View c;
        private final LinearLayout color;
        private final TextView title;
        private final TextView hex;

        @Override
        public void onClick(View v) {
            colorsEditor(0, 0, mainactivity, c, color, title, hex);
        }

        ColorItemClickListener(mainactivity mainactivity, View c, LinearLayout color, TextView title, TextView hex) {
            this.mainactivity = mainactivity;
            this.c = c;
            this.color = color;
            this.title = title;
            this.hex = hex;
        }
    }

    /**
     * Closes the viewer held in viewerDialog and calls primary_dialog(12, null, null). Rows that
     * were never saved are lost with the dialog.
     */
    class ColorsBackListener implements View.OnClickListener {
        private final mainactivity mainactivity;

        @Override
        public void onClick(View v) {
            viewerDialog.dismiss();
            mainactivity.primary_dialog(12, null, null);
        }

        ColorsBackListener(mainactivity mainactivity) {
            this.mainactivity = mainactivity;
        }
    }

    /**
     * Edit mode for a loaded string row. color is passed as null, which is safe only because the
     * editor's non-color branches never touch it.
     */
    class StringItemClickListener implements View.OnClickListener {
        private final mainactivity mainactivity;
        private final View c;
        private final TextView title;
        private final TextView hex;

        @Override
        public void onClick(View v) {
            colorsEditor(0, 1, mainactivity, c, null, title, hex);
        }

        StringItemClickListener(mainactivity mainactivity, View c, TextView title, TextView hex) {
            this.mainactivity = mainactivity;
            this.c = c;
            this.title = title;
            this.hex = hex;
        }
    }

    /**
     * Same as the string listener but with type 2, so the editor labels and saves the row as a
     * boolean.
     */
    class BooleanItemClickListener implements View.OnClickListener {
        private final mainactivity mainactivity;
        private final View c;
        private final TextView title;
        private final TextView hex;

        @Override
        public void onClick(View v) {
            colorsEditor(0, 2, mainactivity, c, null, title, hex);
        }

        BooleanItemClickListener(mainactivity mainactivity, View c, TextView title, TextView hex) {
            this.mainactivity = mainactivity;
            this.c = c;
            this.title = title;
            this.hex = hex;
        }
    }

    /**
     * Same as the string listener but with type 3, for integer rows.
     */
    class IntegerItemClickListener implements View.OnClickListener {
        private final mainactivity mainactivity;
        private final View c;
        private final TextView title;
        private final TextView hex;

        @Override
        public void onClick(View v) {
            colorsEditor(0, 3, mainactivity, c, null, title, hex);
        }

        IntegerItemClickListener(mainactivity mainactivity, View c, TextView title, TextView hex) {
            this.mainactivity = mainactivity;
            this.c = c;
            this.title = title;
            this.hex = hex;
        }
    }

    /**
     * Same as the string listener but with type 4, for dimen rows.
     */
    class DimenItemClickListener implements View.OnClickListener {
        private final mainactivity mainactivity;
        private final View c;
        private final TextView title;
        private final TextView hex;

        @Override
        public void onClick(View v) {
            colorsEditor(0, 4, mainactivity, c, null, title, hex);
        }

        DimenItemClickListener(mainactivity mainactivity, View c, TextView title, TextView hex) {
            this.mainactivity = mainactivity;
            this.c = c;
            this.title = title;
            this.hex = hex;
        }
    }

    /**
     * Opens the type chooser anchored at colorAddButton, the button this listener is attached to.
     */
    class AddButtonListener implements View.OnClickListener {
        private final mainactivity mainactivity;

        @Override
        public void onClick(View v) {
            select_add_dialog(mainactivity);
        }

        AddButtonListener(mainactivity mainactivity) {
            this.mainactivity = mainactivity;
        }
    }

    /**
     * Rebuilds the whole resources file from the rows in colorList, in their current order, and
     * overwrites textfile_tobe_open. Only rows are written, so anything in the original file that
     * did not become a row is gone after saving.
     */
    class SaveColorsListener implements View.OnClickListener {
        private final mainactivity mainactivity;

        @Override
        public void onClick(View v) {
            // An empty list is refused with a toast, so a save never writes a resources file
            // without entries.
            if (colorList.getChildCount() != 0) {
                String textfile_tobe_open = mainactivity.textfile_tobe_open;
                String internalPath = mainactivity.internalStorage;
                String externalPath = mainactivity.externalWithPermissions;

                File file = new File(textfile_tobe_open);
                String name, hex, text = "";

                for (int i = 0; i < colorList.getChildCount(); i++) {
                    View c = colorList.getChildAt(i);
                    LinearLayout color = (LinearLayout) c.findViewById(R.id.cviewer_color);
                    TextView title = (TextView) c.findViewById(R.id.cviewer_title);
                    TextView hex_text = (TextView) c.findViewById(R.id.cviewer_hex);

                    // Every row must carry the name, value and type tags set when it was built. A
                    // row missing any of them would throw here and the whole save would fail.
                    name = title.getTag(title.getId()).toString();
                    hex = hex_text.getTag(hex_text.getId()).toString();
                    int tag = (Integer) color.getTag(color.getId());
                    // The DOM gave the values unescaped, so & and < are escaped again for the file.
                    hex = hex.replace("&", "&amp;").replace("<", "&lt;");
                    // Escaping & before < keeps the &lt; just added from being escaped a second
                    // time. The name also escapes double quotes because it is written inside a
                    // double-quoted attribute; a name such as a"b becomes a&quot;b.
                    name = name.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");

                    // Type codes 0 to 3 become color, string, bool and integer elements. Every
                    // other code, normally 4, becomes dimen.
                    if (tag == 0) {
                        text += "    <color name=\"" + name + "\">" + hex + "</color>\n";
                    }

                    else if (tag == 1) {
                        text += "    <string name=\"" + name + "\">" + hex + "</string>\n";
                    }

                    else if (tag == 2) {
                        text += "    <bool name=\"" + name + "\">" + hex + "</bool>\n";
                    }

                    else if (tag == 3) {
                        text += "    <integer name=\"" + name + "\">" + hex + "</integer>\n";
                    }

                    else {
                        text += "    <dimen name=\"" + name + "\">" + hex + "</dimen>\n";
                    }
                }

                // text.trim() removes the first row's four leading spaces and the last row's
                // newline, so both are added back around it. With two rows the result is the
                // header, <resources>, each row indented by four spaces on its own line, then
                // </resources>.
                String finalText = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n    " + text.trim() + "\n</resources>";

                // Paths under internalStorage are written directly with FileWriter, which replaces
                // the file. Paths under the granted external location go through DocumentFile. Any
                // other path opens the permission guide and writes nothing.
                if (textfile_tobe_open.startsWith(internalPath)) {
                    try {
                        FileWriter fw = new FileWriter(file);
                        fw.append(finalText);
                        fw.flush();
                        fw.close();
                        toast(mainactivity, "Saved");

                        if (in_app) {
                            clickSound.start();
                        }

                    } catch (IOException e) {
                        toast(mainactivity, "Error saving!");
                    }
                }

                else {
                    // An empty externalWithPermissions means no external location has been
                    // granted, so the guide is shown for every non-internal path.
                    if (!externalPath.isEmpty()) {
                        if (textfile_tobe_open.startsWith(externalPath)) {
                            try {
                                // misc.folderGrantPermission supplies the DocumentFile for the
                                // parent folder. Any existing document with this name is deleted
                                // first, and then a new one with the same name is created and
                                // written.
                                DocumentFile parentFolder = new misc().folderGrantPermission(file.getParent());

                                if (file.exists()) {
                                    parentFolder.findFile(file.getName()).delete();
                                }

                                DocumentFile target = parentFolder.createFile(null, file.getName());

                                // try-with-resources closes the stream even if the write fails.
                                // getBytes uses the platform default charset, UTF-8 on Android,
                                // which matches the utf-8 header.
                                try (OutputStream out = mainactivity.getContentResolver().openOutputStream(target.getUri())) {
                                    out.write(finalText.getBytes());
                                }
                                toast(mainactivity, "Saved");

                                if (in_app) {
                                    clickSound.start();
                                }

                            } catch (IOException e) {
                                toast(mainactivity, "Error saving!");
                            }
                        }

                        else {
                            mainactivity.permissions_guide_dialog();
                            toast(mainactivity, mainactivity.getResources().getString(R.string.no_permission));
                        }
                    }

                    else {
                        mainactivity.permissions_guide_dialog();
                        toast(mainactivity, mainactivity.getResources().getString(R.string.no_permission));
                    }
                }
            }

            else {
                toast(mainactivity, "No data to save!");
            }
        }

        SaveColorsListener(mainactivity mainactivity) {
            this.mainactivity = mainactivity;
        }
    }

    /**
     * Opens the resource editor. Mode 1 adds a new row of the given type and ignores c, color,
     * title and hex, which callers pass as null. Any other mode edits the row whose views are
     * passed, reading its stored name and value from the title and hex tags. Type 0 shows a color
     * preview and picker, and other types hide them.
     */
    public void colorsEditor(int mode, final int type, mainactivity mainactivity, View c, LinearLayout color, TextView title, TextView hex) {
        if (colorEditorDialog != null && colorEditorDialog.isShowing()) {
            colorEditorDialog.dismiss();
        }

        colorEditorDialog = new Dialog(mainactivity);
        colorEditorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        colorEditorDialog.setCancelable(true);
        colorEditorDialog.getWindow().setDimAmount(0.2f);
        colorEditorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        colorEditorDialog.setContentView(R.layout.colors_viewer_editor);
        colorEditorDialog.getWindow().setGravity(Gravity.CENTER);
        colorEditorDialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
        colorEditorDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        colorEditorDialog.show();

        TextView e_title = (TextView) colorEditorDialog.findViewById(R.id.cv_editor_title);
        LinearLayout bg = (LinearLayout) colorEditorDialog.findViewById(R.id.cv_a_bg);
        LinearLayout color_preview = (LinearLayout) colorEditorDialog.findViewById(R.id.cv_a);
        ImageView picker = (ImageView) colorEditorDialog.findViewById(R.id.color_picker);
        EditText nameEdit = (EditText) colorEditorDialog.findViewById(R.id.cv_b);
        EditText valueEdit = (EditText) colorEditorDialog.findViewById(R.id.cv_c);
        TextView update = (TextView) colorEditorDialog.findViewById(R.id.cv_d);
        TextView cancel = (TextView) colorEditorDialog.findViewById(R.id.cv_e);

        e_title.setTypeface(font_regular);
        nameEdit.setTypeface(font_regular);
        valueEdit.setTypeface(font_regular);
        update.setTypeface(font_regular);
        cancel.setTypeface(font_regular);

        // mode 1 adds a new entry, any other mode edits an existing row
        if (mode == 1) {
            e_title.setText("Add Resources");
            cancel.setText("Cancel");
            update.setText("Add");

            cancel.setOnClickListener(new CancelEditorListener());
            update.setOnClickListener(new AddEntryListener(nameEdit, valueEdit, mainactivity, type));

            if (type == 0) {
                BitmapDrawable bitmap = (BitmapDrawable) mainactivity.getResources().getDrawable(R.drawable.color_small_tiles);
                bitmap.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                bg.setBackgroundDrawable(bitmap);

                valueEdit.addTextChangedListener(new HexWatcherAdd(color_preview, mainactivity));
                picker.setOnClickListener(new PickColorListener(mainactivity, valueEdit));
            }

            else {
                picker.setVisibility(View.GONE);
                bg.setVisibility(View.GONE);
                color_preview.setVisibility(View.GONE);
            }
        }

        else {
            e_title.setText("Edit Resources");
            update.setText("Ok");

            // In edit mode the second button removes the row instead of cancelling, and its text
            // is left as the layout sets it.
            cancel.setOnClickListener(new RemoveRowListener(c));
            update.setOnClickListener(new EditEntryListener(nameEdit, valueEdit, mainactivity, type, color, title, hex));

            // The values come from the tags, not the visible labels, so the Name: and Hexcode:
            // prefixes never reach the edit fields.
            String title_temp = title.getTag(title.getId()).toString();
            String hex_temp = hex.getTag(hex.getId()).toString();

            if (type == 0) {
                BitmapDrawable bitmap = (BitmapDrawable) mainactivity.getResources().getDrawable(R.drawable.color_small_tiles);
                bitmap.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                bg.setBackgroundDrawable(bitmap);

                try {
                    // The preview is set once from the stored value, so an invalid stored color
                    // gives exactly one toast here.
                    color_preview.setBackgroundColor(Color.parseColor(hex_temp));
                } catch (Exception e) {
                    toast(mainactivity, "Invalid hexcode!");
                }

                // The fields are filled before the TextWatcher is attached, so this initial fill
                // does not trigger the watcher. Attaching it first would parse the loaded value
                // again and could toast a second time.
                nameEdit.setText(title_temp);
                valueEdit.setText(hex_temp);

                valueEdit.addTextChangedListener(new HexWatcherEdit(color_preview, mainactivity));
                picker.setOnClickListener(new PickColorEditListener(mainactivity, valueEdit));
            }

            else {
                picker.setVisibility(View.GONE);
                bg.setVisibility(View.GONE);
                color_preview.setVisibility(View.GONE);

                nameEdit.setText(title_temp);
                valueEdit.setText(hex_temp);
            }
        }
    }

    /**
     * Closes the editor without touching colorList; it is used only in add mode.
     */
    class CancelEditorListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            colorEditorDialog.dismiss();
        }
    }

    /**
     * Hands the value field to save().color_selector_dialog, passing null as the third argument.
     * Any text later set in valueEdit goes through the add-mode watcher like typed text.
     */
    class PickColorListener implements View.OnClickListener {
        private final mainactivity mainactivity;
        private final EditText valueEdit;

        @Override
        public void onClick(View v) {
            new save().color_selector_dialog(mainactivity, valueEdit, null);
        }

        PickColorListener(mainactivity mainactivity, EditText et) {
            this.mainactivity = mainactivity;
            this.valueEdit = et;
        }
    }

    /**
     * Re-parses the whole field after every change and recolors the preview. Each intermediate
     * text that is not a valid color shows a toast: typing #FF0000 one character at a time toasts
     * for #, #F, and so on up to #FF000, and stops once the text parses.
     */
    class HexWatcherAdd implements TextWatcher {
        private final LinearLayout color_preview;
        private final mainactivity mainactivity;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                color_preview.setBackgroundColor(Color.parseColor(s.toString()));
            }

            catch (Exception e) {
                toast(mainactivity, "Invalid hexcode!");
            }
        }

        HexWatcherAdd(LinearLayout color_preview, mainactivity mainactivity) {
            this.color_preview = color_preview;
            this.mainactivity = mainactivity;
        }
    }

    /**
     * Validates the two fields and appends a new row to colorList with the same three tags
     * colorsXml sets. The new row is therefore saved and edited like a loaded one.
     */
    class AddEntryListener implements View.OnClickListener {
        private final EditText nameEdit;
        private final mainactivity mainactivity;
        private final int type;
        private final EditText valueEdit;

        @Override
        public void onClick(View v) {
            String name = nameEdit.getText().toString();
            String hex = valueEdit.getText().toString();

            // Only emptiness after trimming is checked, and the values are stored untrimmed. A
            // color value that does not parse still produces a row, with its swatch left
            // unpainted.
            if (name.trim().isEmpty() || hex.trim().isEmpty()) {
                toast(mainactivity, "All fields must not be empty!");
            }

            else {
                String text;

                View c = inflater.inflate(R.layout.colors_viewer_row, null);
                // New rows go at the end of colorList, so they follow all loaded rows and are
                // written last by SaveColorsListener.
                colorList.addView(c, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                RelativeLayout row = (RelativeLayout) c.findViewById(R.id.cviewer_row);
                TextView title = (TextView) c.findViewById(R.id.cviewer_title);
                TextView hex_holder = (TextView) c.findViewById(R.id.cviewer_hex);

                title.setTypeface(font_regular);
                hex_holder.setTypeface(font_regular);

                text = "Name: " + name;
                title.setText(text);
                title.setTag(title.getId(), name);
                hex_holder.setTag(hex_holder.getId(), hex);

                if (type == 0) {
                    LinearLayout colorHolder = (LinearLayout) c.findViewById(R.id.cviewer_color_bg);
                    LinearLayout color_preview = (LinearLayout) c.findViewById(R.id.cviewer_color);

                    text = "Hexcode: " + hex;
                    hex_holder.setText(text);
                    // The type code goes on the swatch view for every type, as in colorsXml,
                    // because SaveColorsListener reads it from cviewer_color.
                    color_preview.setTag(color_preview.getId(), 0);

                    BitmapDrawable bitmap = (BitmapDrawable) mainactivity.getResources().getDrawable(R.drawable.color_small_tiles);
                    bitmap.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
                    colorHolder.setBackgroundDrawable(bitmap);

                    try {
                        color_preview.setBackgroundColor(Color.parseColor(hex));
                    }

                    catch (Exception e) {
                        // invalid hexcode
                    }

                    // Clicks on added rows reopen the editor through the nested listeners below.
                    // These pass the swatch view for every type, unlike the listeners used for
                    // loaded string to dimen rows.
                    row.setOnClickListener(new ColorEntryClickListener(mainactivity, c, color_preview, title, hex_holder));
                    // The scroll and toast are posted 500 ms later on colorScroll, so the new row
                    // has been laid out before fullScroll moves to the bottom.
                    colorScroll.postDelayed(new ColorAddedRunnable(mainactivity), 500);
                }

                else if (type == 1) {
                    LinearLayout color_preview = (LinearLayout) c.findViewById(R.id.cviewer_color);

                    text = "String: " + hex;
                    hex_holder.setText(text);
                    color_preview.setTag(color_preview.getId(), 1);

                    row.setOnClickListener(new StringEntryClickListener(mainactivity, c, color_preview, title, hex_holder));
                    colorScroll.postDelayed(new StringAddedRunnable(mainactivity), 500);
                }

                else if (type == 2) {
                    LinearLayout color_preview = (LinearLayout) c.findViewById(R.id.cviewer_color);

                    text = "Boolean: " + hex;
                    hex_holder.setText(text);
                    color_preview.setTag(color_preview.getId(), 2);

                    row.setOnClickListener(new BooleanEntryClickListener(mainactivity, c, color_preview, title, hex_holder));
                    colorScroll.postDelayed(new BooleanAddedRunnable(mainactivity), 500);
                }

                else if (type == 3) {
                    LinearLayout color_preview = (LinearLayout) c.findViewById(R.id.cviewer_color);

                    text = "Integer: " + hex;
                    hex_holder.setText(text);
                    color_preview.setTag(color_preview.getId(), 3);

                    row.setOnClickListener(new IntegerEntryClickListener(mainactivity, c, color_preview, title, hex_holder));
                    colorScroll.postDelayed(new IntegerAddedRunnable(mainactivity), 500);
                }

                else {
                    LinearLayout color_preview = (LinearLayout) c.findViewById(R.id.cviewer_color);

                    text = "Dimen: " + hex;
                    hex_holder.setText(text);
                    color_preview.setTag(color_preview.getId(), 4);

                    row.setOnClickListener(new DimenEntryClickListener(mainactivity, c, color_preview, title, hex_holder));
                    colorScroll.postDelayed(new DimenAddedRunnable(mainactivity), 500);
                }

                // The editor closes only after a row has been added. An empty field keeps it open.
                colorEditorDialog.dismiss();
            }
        }

        AddEntryListener(EditText nameEdit, EditText valueEdit, mainactivity mainactivity, int type) {
            this.nameEdit = nameEdit;
            this.valueEdit = valueEdit;
            this.mainactivity = mainactivity;
            this.type = type;
        }

        /**
         * Reopens the editor in edit mode, type 0, for a color row added in this session.
         */
        class ColorEntryClickListener implements View.OnClickListener {
            private final mainactivity mainactivity;
            private final View c;
            private final LinearLayout color_preview;
            private final TextView title;
            private final TextView hex_holder;

            @Override
            public void onClick(View v) {
                colorsEditor(0, 0, mainactivity, c, color_preview, title, hex_holder);
            }

            ColorEntryClickListener(mainactivity mainactivity, View c, LinearLayout color_preview, TextView title, TextView hex_holder) {
                this.mainactivity = mainactivity;
                this.c = c;
                this.color_preview = color_preview;
                this.title = title;
                this.hex_holder = hex_holder;
            }
        }

        /**
         * Edit mode for an added string row. The remaining nested listeners below do the same for
         * types 2, 3 and 4.
         */
        class StringEntryClickListener implements View.OnClickListener {
            private final mainactivity mainactivity;
            private final View c;
            private final LinearLayout color_preview;
            private final TextView title;
            private final TextView hex_holder;

            @Override
            public void onClick(View v) {
                colorsEditor(0, 1, mainactivity, c, color_preview, title, hex_holder);
            }

            StringEntryClickListener(mainactivity mainactivity, View c, LinearLayout color_preview, TextView title, TextView hex_holder) {
                this.mainactivity = mainactivity;
                this.c = c;
                this.color_preview = color_preview;
                this.title = title;
                this.hex_holder = hex_holder;
            }
        }

        class BooleanEntryClickListener implements View.OnClickListener {
            private final mainactivity mainactivity;
            private final View c;
            private final LinearLayout color_preview;
            private final TextView title;
            private final TextView hex_holder;

            @Override
            public void onClick(View v) {
                colorsEditor(0, 2, mainactivity, c, color_preview, title, hex_holder);
            }

            BooleanEntryClickListener(mainactivity mainactivity, View c, LinearLayout color_preview, TextView title, TextView hex_holder) {
                this.mainactivity = mainactivity;
                this.c = c;
                this.color_preview = color_preview;
                this.title = title;
                this.hex_holder = hex_holder;
            }
        }

        class IntegerEntryClickListener implements View.OnClickListener {
            private final mainactivity mainactivity;
            private final View c;
            private final LinearLayout color_preview;
            private final TextView title;
            private final TextView hex_holder;

            @Override
            public void onClick(View v) {
                colorsEditor(0, 3, mainactivity, c, color_preview, title, hex_holder);
            }

            IntegerEntryClickListener(mainactivity mainactivity, View c, LinearLayout color_preview, TextView title, TextView hex_holder) {
                this.mainactivity = mainactivity;
                this.c = c;
                this.color_preview = color_preview;
                this.title = title;
                this.hex_holder = hex_holder;
            }
        }

        class DimenEntryClickListener implements View.OnClickListener {
            private final mainactivity mainactivity;
            private final View c;
            private final LinearLayout color_preview;
            private final TextView title;
            private final TextView hex_holder;

            @Override
            public void onClick(View v) {
                colorsEditor(0, 4, mainactivity, c, color_preview, title, hex_holder);
            }

            DimenEntryClickListener(mainactivity mainactivity, View c, LinearLayout color_preview, TextView title, TextView hex_holder) {
                this.mainactivity = mainactivity;
                this.c = c;
                this.color_preview = color_preview;
                this.title = title;
                this.hex_holder = hex_holder;
            }
        }

        /**
         * Scrolls the row list to its end and confirms the add. The four runnables below differ
         * only in their message.
         */
        class ColorAddedRunnable implements Runnable {
            private final mainactivity mainactivity;

            @Override
            public void run() {
                colorScroll.fullScroll(ScrollView.FOCUS_DOWN);
                toast(mainactivity, "Color added in the list");
            }

            ColorAddedRunnable(mainactivity mainactivity) {
                this.mainactivity = mainactivity;
            }
        }

        class StringAddedRunnable implements Runnable {
            private final mainactivity mainactivity;

            @Override
            public void run() {
                colorScroll.fullScroll(ScrollView.FOCUS_DOWN);
                toast(mainactivity, "String added in the list");
            }

            StringAddedRunnable(mainactivity mainactivity) {
                this.mainactivity = mainactivity;
            }
        }

        class BooleanAddedRunnable implements Runnable {
            private final mainactivity mainactivity;

            @Override
            public void run() {
                colorScroll.fullScroll(ScrollView.FOCUS_DOWN);
                toast(mainactivity, "Boolean added in the list");
            }

            BooleanAddedRunnable(mainactivity mainactivity) {
                this.mainactivity = mainactivity;
            }
        }

        class IntegerAddedRunnable implements Runnable {
            private final mainactivity mainactivity;

            @Override
            public void run() {
                colorScroll.fullScroll(ScrollView.FOCUS_DOWN);
                toast(mainactivity, "Integer added in the list");
            }

            IntegerAddedRunnable(mainactivity mainactivity) {
                this.mainactivity = mainactivity;
            }
        }

        class DimenAddedRunnable implements Runnable {
            private final mainactivity mainactivity;

            @Override
            public void run() {
                colorScroll.fullScroll(ScrollView.FOCUS_DOWN);
                toast(mainactivity, "Dimension added in the list");
            }

            DimenAddedRunnable(mainactivity mainactivity) {
                this.mainactivity = mainactivity;
            }
        }
    }

    /**
     * Edit-mode counterpart of HexWatcherAdd: recolors the editor's preview on every change and
     * toasts for text that does not parse. It changes only the dialog preview; the row's swatch
     * changes only when EditEntryListener accepts the edit.
     */
    class HexWatcherEdit implements TextWatcher {
        private final LinearLayout color_preview;
        private final mainactivity mainactivity;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                color_preview.setBackgroundColor(Color.parseColor(s.toString()));
            } catch (Exception e) {
                toast(mainactivity, "Invalid hexcode!");
            }
        }

        HexWatcherEdit(LinearLayout color_preview, mainactivity mainactivity) {
            this.color_preview = color_preview;
            this.mainactivity = mainactivity;
        }
    }

    /**
     * Makes the same picker call as PickColorListener, used in edit mode.
     */
    class PickColorEditListener implements View.OnClickListener {
        private final mainactivity mainactivity;
        private final EditText valueEdit;

        @Override
        public void onClick(View v) {
            new save().color_selector_dialog(mainactivity, valueEdit, null);
        }

        PickColorEditListener(mainactivity mainactivity, EditText et) {
            this.mainactivity = mainactivity;
            this.valueEdit = et;
        }
    }

    /**
     * Removes the row from colorList, so the next save leaves it out, and closes the editor.
     */
    class RemoveRowListener implements View.OnClickListener {
        private final View c;

        @Override
        public void onClick(View v) {
            colorList.removeView(c);
            colorEditorDialog.dismiss();
        }

        RemoveRowListener(View c) {
            this.c = c;
        }
    }

    /**
     * Writes the edited name and value back into the row's labels and tags. For type 0 the value
     * must parse as a color before anything changes. On failure a toast appears, the method
     * returns early, and the editor stays open with the row untouched.
     */
    class EditEntryListener implements View.OnClickListener {
        private final EditText nameEdit;
        private final mainactivity mainactivity;
        private final int type;
        private final EditText valueEdit;
        private final LinearLayout color;
        private final TextView title;
        private final TextView hex;

        @Override
        public void onClick(View v) {
            String name = nameEdit.getText().toString();
            String text = valueEdit.getText().toString();

            if (name.trim().isEmpty() || text.trim().isEmpty()) {
                toast(mainactivity, "All fields must not be empty!");
            }

            else {
                // Only type 0 uses color. For rows of types 1 to 4 opened from colorsXml, color is
                // null and is never reached.
                if (type == 0) {
                    try {
                        // parseColor runs first, so if it throws, the labels and tags stay
                        // unchanged.
                        color.setBackgroundColor(Color.parseColor(text));
                        String v_oppo = "Name: " + name;
                        title.setText(v_oppo);
                        v_oppo = "Hexcode: " + text;
                        hex.setText(v_oppo);
                        title.setTag(title.getId(), name);
                        hex.setTag(hex.getId(), text);
                    } catch (Exception e) {
                        toast(mainactivity, "Invalid hexcode!");
                        return;
                    }
                }

                else if (type == 1) {
                    String v_oppo = "Name: " + name;
                    title.setText(v_oppo);
                    v_oppo = "String: " + text;
                    hex.setText(v_oppo);
                    title.setTag(title.getId(), name);
                    hex.setTag(hex.getId(), text);
                }

                else if (type == 2) {
                    String v_oppo = "Name: " + name;
                    title.setText(v_oppo);
                    v_oppo = "Boolean: " + text;
                    hex.setText(v_oppo);
                    title.setTag(title.getId(), name);
                    hex.setTag(hex.getId(), text);
                }

                else if (type == 3) {
                    String v_oppo = "Name: " + name;
                    title.setText(v_oppo);
                    v_oppo = "Integer: " + text;
                    hex.setText(v_oppo);
                    title.setTag(title.getId(), name);
                    hex.setTag(hex.getId(), text);
                }

                else {
                    String v_oppo = "Name: " + name;
                    title.setText(v_oppo);
                    v_oppo = "Dimen: " + text;
                    hex.setText(v_oppo);
                    title.setTag(title.getId(), name);
                    hex.setTag(hex.getId(), text);
                }

                colorEditorDialog.dismiss();
            }
        }

        EditEntryListener(EditText nameEdit, EditText valueEdit, mainactivity mainactivity, int type, LinearLayout color, TextView title, TextView hex) {
            this.nameEdit = nameEdit;
            this.valueEdit = valueEdit;
            this.mainactivity = mainactivity;
            this.type = type;
            this.color = color;
            this.title = title;
            this.hex = hex;
        }
    }

    /**
     * Shows the file at path as HTML in a full-screen WebView, sharing viewerDialog with
     * colorsXml. The whole file is loaded as one string with a null base URL, so relative links
     * and image paths are not resolved against the file's folder. If the file cannot be read, the
     * page stays blank while the dialog remains open.
     */
    public void htmlViewer(mainactivity mainactivity, String path) {
        if (viewerDialog != null && viewerDialog.isShowing()) {
            viewerDialog.dismiss();
        }

        viewerDialog = new Dialog(mainactivity);
        viewerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        viewerDialog.setCancelable(true);
        viewerDialog.getWindow().setDimAmount(0.0f);
        viewerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        viewerDialog.setContentView(R.layout.html_viewer);
        viewerDialog.getWindow().setGravity(Gravity.CENTER);
        viewerDialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
        viewerDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        viewerDialog.show();

        WebView webView = (WebView) viewerDialog.findViewById(R.id.html_viewer);
        ImageView back = (ImageView) viewerDialog.findViewById(R.id.html_viewer_edit);

        // Images load automatically, JavaScript runs, and pinch zoom works without showing the
        // on-screen zoom buttons.
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);

        String line, final_text = "";
        try {
            StringBuilder sb = new StringBuilder();
            BufferedReader br = new BufferedReader(new FileReader(path));

            while ((line = br.readLine()) != null) {
                sb.append(line); // read line by line
                sb.append("\n"); // append new line
            }

            br.close();

            // The lines were rejoined with \n and the result trimmed, so leading and trailing
            // blank lines are dropped before loading.
            line = sb.toString(); // save all lines into line variable
            line = line.trim();
            final_text = line;

            webView.loadDataWithBaseURL(null, final_text, "text/html", "UTF-8", null);
        }

        catch (IOException e) {
            // file could not be read, nothing is shown
        }

        back.setOnClickListener(new HtmlBackListener(mainactivity));
    }

    /**
     * Closes whatever dialog viewerDialog holds and calls primary_dialog(12, null, null), the same
     * target as ColorsBackListener.
     */
    class HtmlBackListener implements View.OnClickListener {
        private final mainactivity mainactivity;

        @Override
        public void onClick(View v) {
            viewerDialog.dismiss();
            mainactivity.primary_dialog(12, null, null);
        }

        HtmlBackListener(mainactivity mainactivity) {
            this.mainactivity = mainactivity;
        }
    }

    /**
     * Returns the value of the first direct text child of n. It returns an empty string when n is
     * null, has no children or has no text child. For <a>x<b/>y</a> the result is x, and a value
     * held only in a CDATA section gives an empty string, because CDATA is a different node type.
     */
    public String getValue(Node n) {
        String final_text = "";

        if (n != null) {
            if (n.hasChildNodes()) {
                Node child;

                for (child = n.getFirstChild(); child != null; child = child
                        .getNextSibling()) {
                    if (child.getNodeType() == Node.TEXT_NODE) {
                        final_text = child.getNodeValue();
                        break;
                    }
                }
            }
        }

        return final_text;
    }

    /**
     * Shows the image paths in array in a ViewPager over a repeating tiled background, then moves
     * to position. The pages come from an ImagePreview adapter built from the same list.
     */
    public void imageViewer(mainactivity mainactivity, ArrayList<String> array, int position) {
        if (imageDialog != null && imageDialog.isShowing()) {
            imageDialog.dismiss();
        }

        imageDialog = new Dialog(mainactivity);
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        imageDialog.setCancelable(true);
        imageDialog.getWindow().setDimAmount(0.0f);
        imageDialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
        imageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        imageDialog.setContentView(R.layout.image_preview_dialog);
        imageDialog.getWindow().setGravity(Gravity.CENTER);
        imageDialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
        imageDialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imageDialog.getWindow().setDimAmount(0.0f);
        imageDialog.show();

        LinearLayout layout = (LinearLayout) imageDialog.findViewById(R.id.image_preview_viewer_holder);
        ViewPager vfCenter = (ViewPager) imageDialog.findViewById(R.id.image_preview_vp);

        BitmapDrawable tile = (BitmapDrawable) mainactivity.getResources().getDrawable(R.drawable.image_preview_tiles);
        tile.setTileModeXY(TileMode.REPEAT, TileMode.REPEAT);
        layout.setBackgroundDrawable(tile);

        ImagePreview mCustomPagerAdapter = new ImagePreview(mainactivity, array);
        vfCenter.setAdapter(mCustomPagerAdapter);
        // setCurrentItem is posted 100 ms later, after the pager has its adapter and a layout
        // pass. ViewPager clamps the index, so an out-of-range position ends on the first or last
        // page, and the true flag animates the move.
        vfCenter.postDelayed(new PagerScrollRunnable(vfCenter, position), 100);
    }

    class PagerScrollRunnable implements Runnable {
        private final ViewPager vfCenter;
        private final int position;

        @Override
        public void run() {
            vfCenter.setCurrentItem(position, true);
        }

        PagerScrollRunnable(ViewPager vfCenter, int position) {
            this.vfCenter = vfCenter;
            this.position = position;
        }
    }

    /**
     * Picks a power-of-two decode divisor. It starts at 2, or 32 when bytes exceeds 1024000, then
     * doubles while half the height and half the width divided by it still reach the requested
     * size. Example: a 4000x3000 image with reqWidth 1000, reqHeight 750 and small bytes has
     * halves 2000 and 1500; 1500/2 = 750 and 2000/2 = 1000, so it doubles to 4, and 1500/4 = 375
     * is too small, so it returns 4.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight, long bytes) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 2;

        if (bytes > 1024000) {
            inSampleSize = 32;
        }

        // options must already hold outWidth and outHeight from a bounds-only decode; with zeros
        // the loop is skipped. An image no larger than requested also skips the loop and gets the
        // starting value, 2 or 32, so the result is never 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Keep doubling the sample size while both halved dimensions still reach the requested size.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Deletes every entry directly in folder_parent whose name is not an exact line of
     * list_string, then returns true. For example, lines a.png and b.png keep those two files and
     * delete c.png. A non-empty subfolder stays, since File.delete does not remove directory
     * contents. Any exception, including the one a missing folder causes when listFiles returns
     * null, makes it return false, and files deleted before that stay deleted.
     */
    public boolean icons_cleaner(String folder_parent, String list_string) {
        boolean toReturn = false;

        try {
            // Trimming before the split removes a trailing newline, so the list does not end with
            // an empty name.
            String[] array = list_string.trim().split("\n");
            File folder = new File(folder_parent);
            File[] files = folder.listFiles();

            for (int i = 0; i < files.length; i++) {
                File file = files[i];

                if (!icons_checker(file.getName(), array)) {
                    file.delete();
                }
            }

            toReturn = true;
        } catch (Exception e) {

        }

        return toReturn;
    }

    /**
     * Does a linear, case-sensitive exact match of file_name against array and returns true on the
     * first match.
     */
    public boolean icons_checker(String file_name, String[] array) {
        boolean toReturn = false;

        for (int i = 0; i < array.length; i++) {
            if (file_name.equals(array[i])) {
                toReturn = true;
                break;
            }
        }

        return toReturn;
    }

    /**
     * Returns true when path exactly equals one line of the EditText's text. Only the whole text
     * is trimmed, not each line, so a line with a trailing space does not match.
     */
    public boolean module_checker(EditText et, String path) {
        boolean toReturn = false;
        String selected_packages = et.getText().toString().trim();
        String[] checks = selected_packages.split("\n");

        for (int i = 0; i < checks.length; i++) {
            if (checks[i].equals(path)) {
                toReturn = true;
                break;
            }
        }

        return toReturn;
    }
}
