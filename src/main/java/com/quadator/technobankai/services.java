/*
 * Runs file-manager jobs on a background worker, one intent at a time, choosing the job by the
 * string in the key extra: theme diagnostics, saving text, extracting and creating zip archives,
 * building a theme archive, searching by name, and copying, moving, deleting and duplicating.
 * Paths that start with internalStorage are written with plain java.io streams. Other destinations
 * go through the DocumentFile tree held in documentfile, which folderGrantPermission walks down to
 * the folder needed. The branches report their outcome by broadcasting through result or
 * searchresult, keep it in the static bool, and leave the text in lastDetails for the toast that
 * onDestroy shows. Folder paths and helpers are read from mainactivity fields when the service
 * object is built, so those fields must be set before the service starts.
 */
package com.quadator.technobankai;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.provider.DocumentFile;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

/**
 * IntentService queues intents and runs onHandleIntent for them one after another on one worker
 * thread, so no two intents use these fields at once. Instance fields such as diagnosticsResults
 * and toast still carry over between intents handled by the same instance.
 */
public class services extends IntentService {

    /* VARIABLE AREA */

    // HOME AREA //
    // GENERAL
    public static final String app_package = "com.quadator.technobankai";
    /**
     * Extra names shared by the incoming intents and the outgoing broadcast. key, result,
     * returnpath and details are used in both directions, and arrays carries the paths and values
     * a job works on.
     */
    public final static String key = "key";
    public final static String result = "result";
    public final static String details = "details";
    public final static String returnpath = "returnpath";
    public final static String arrays = "arrays";
    /**
     * Compressing reads the full target archive path from this extra, and the password from
     * passwordzip. A null password leaves the archive unencrypted.
     */
    public final static String czfullpath = "createzipfullpath";
    public final static String passwordzip = "passwordzip";

    /**
     * Outcome of the most recent job. It is static, so it outlives this service object.
     * Diagnostics and Building theme also store an outcome in the preferences under the job's key.
     */
    public static boolean bool = false;
    /**
     * Text of the last broadcast. onDestroy shows it as a toast.
     */
    private String lastDetails = "";
    /**
     * When false, onDestroy shows no toast. Diagnostics and Building theme set it to false, and
     * nothing in this class sets it back to true.
     */
    private boolean toast = true;

    // OTHERS
    private boolean refused = false;

    /**
     * These values are copied from mainactivity when this object is constructed. A later
     * reassignment of those fields is not seen by this instance.
     */
    SharedPreferences prefs = mainactivity.prefs;
    SharedPreferences.Editor editor = mainactivity.editor;
    String my_settings = mainactivity.my_settings;
    String slash = mainactivity.slash;
    String root = mainactivity.root;
    String main_folder = mainactivity.main_folder;
    String theme_folder = mainactivity.theme_folder;
    String data_folder = mainactivity.data_folder;
    String mythemes_folder = mainactivity.mythemes_folder;
    /**
     * Switches read by Building theme: whether to delete the folders listed there after a build,
     * and whether to copy the finished theme into the inner theme folder.
     */
    boolean auto_delete_themestore = mainactivity.auto_delete_themestore;
    boolean auto_copy_theme = mainactivity.auto_copy_theme;
    /**
     * Root of the granted external tree. externalWithPermissions is the filesystem path that
     * matches this root, and folderGrantPermission strips that path to find documents under it.
     */
    DocumentFile documentfile = mainactivity.documentfile;
    String externalWithPermissions = mainactivity.externalWithPermissions;
    String internalStorage = mainactivity.internalStorage;

    /**
     * Used only by toast() to inflate and style the custom toast view.
     */
    LayoutInflater inflater = mainactivity.inflater;
    Typeface font_regular = mainactivity.font_regular;

    // SEARCH AREA
    public static final String search_code = "search_code"; // intent key value
    /**
     * Search hits as absolute paths. Searching clears the list at its start, and
     * searchresultchecker keeps it free of duplicates. Being static, it still holds the hits after
     * this service object is gone.
     */
    public static ArrayList<String> catched = new ArrayList<>();

    // GENERAL VARIABLES
    String g_path = mainactivity.g_path;

    // DIAGNOSTIC AREA
    File dfolder = mainactivity.diagfolder;
    /**
     * Diagnostics working folders. searchThemes extracts each .theme into dfolderm and each inner
     * archive into dfolderd, and deletes dfolder before every theme. dResultsFile receives the
     * findings.
     */
    File dfolderm = mainactivity.diagfolderm;
    File dfolderd = mainactivity.diagfolderd;
    File dResultsFile = mainactivity.dResultsFile;

    /**
     * One <result> element per theme that has findings, each on its own line. searchThemes appends
     * to it and the Diagnostics branch writes it out.
     */
    private StringBuilder diagnosticsResults =  new StringBuilder();

    /* VARIABLE AREA ENDS */

    // A default constructor is needed for the Service to instantiate this class
    public services() {
        // IntentService uses this name for its worker thread.
        super("services");
    }
    // this method is called automatically and runs on a separate thread, so no need for another background thread here
    @Override
    protected void onHandleIntent(Intent intent) {
        // A missing key extra makes intent_key null, and the equals call below then throws outside
        // every try block.
        String intent_key = intent.getStringExtra(key);
        // A copy refused by an earlier intent does not fail this one.
        refused = false;
        if (intent_key.equals("Diagnostics")) {
            try {
                // Diagnostics scans the folder tree under mainactivity.rg_path for .theme files.
                String rootpath = mainactivity.rg_path;

                // The caller is told through the broadcast, so no toast follows when the service
                // stops.
                toast = false;
                // searchThemes recurses through every readable folder and appends findings to
                // diagnosticsResults.
                searchThemes(rootpath);
                // Removes the extraction folders left by the last theme checked.
                if (dfolder.exists()) {
                    new misc().delete_unwanted_folders(dfolder, null);
                    dfolder.delete();
                }

                // An old results file is removed first, so a run that finds nothing leaves no
                // stale findings behind.
                if (dResultsFile.exists()) {
                    dResultsFile.delete();
                }
                // The stored preference is true when no findings were collected and false when
                // errors were detected or the run failed. The broadcast result is true in both
                // of the first two cases.
                if(diagnosticsResults.toString().trim().isEmpty())
                {
                    bool = true;
                    // Stores true under the key "Diagnostics", meaning the last run found nothing.
                    editor.putBoolean(intent_key, bool);
                    editor.apply();
                    result(intent_key, bool, "", "Your theme files are good");
                }
                else {
                    if(!dResultsFile.getParentFile().exists())
                    {
                        dResultsFile.getParentFile().mkdirs();
                    }
                    // The file holds the trimmed findings, one <result> line per theme.
                    FileWriter fileWriter = new FileWriter(dResultsFile);
                    fileWriter.append(diagnosticsResults.toString().trim());
                    fileWriter.flush();
                    fileWriter.close();
                    // The job itself worked, so the broadcast result is true. The stored
                    // preference is false because errors were found.
                    bool = true;
                    editor.putBoolean(intent_key, false);
                    editor.apply();
                    result(intent_key, bool, "", "Errors detected");
                }

            } catch (Exception e) {
                // Any exception from the scan or the file writing ends up here, including a
                // NullPointerException from listing an unreadable folder.
                bool = false;
                editor.putBoolean(intent_key, false);
                editor.apply();
                result(intent_key, bool, "", "Encountered an error during diagnostics!");
            }
        }

        else if (intent_key.equals("Saving text")) {
            try {

                // Saving text expects arrays[0] to be the target file path and arrays[1] the full
                // new text.
                String rtpath = intent.getStringExtra(returnpath);
                ArrayList<String> arrays = intent.getStringArrayListExtra(services.arrays);
                File file_src = new File(arrays.get(0));
                String text = arrays.get(1);
                FileWriter fileWriter;
                // Outside internal storage the file is replaced as a document. The old document is
                // deleted, a new one is created with the same name, and the text is written
                // through the content resolver.
                if (!file_src.getAbsolutePath().startsWith(internalStorage)) {
                    DocumentFile sdCardFile = folderGrantPermission(file_src.getParent());
                    if (file_src.exists()) {
                        // findFile looks the name up among the children of the parent document
                        // found by folderGrantPermission.
                        sdCardFile.findFile(file_src.getName()).delete();
                    }
                    DocumentFile sdFile = sdCardFile.createFile(null, file_src.getName());
                    try (OutputStream out = getContentResolver().openOutputStream(sdFile.getUri())) {
                        // String.getBytes uses the platform default charset, which is UTF-8 on
                        // Android.
                        out.write(text.getBytes());
                    }
                    bool = true;
                    result(intent_key, bool, rtpath, getResources().getString(R.string.saved));
                } else {
                    // FileWriter opens without append mode, so the file is emptied first and
                    // append only writes the new text into it.
                    fileWriter = new FileWriter(file_src);
                    fileWriter.append(text);
                    fileWriter.flush();
                    fileWriter.close();
                    bool = true;
                    result(intent_key, bool, rtpath, getResources().getString(R.string.saved));
                }
            } catch (IOException e) {
                // Only IOException is caught here. A missing arrays extra or a missing element
                // throws past this branch.
                bool = false;
                result(intent_key, bool, "", getResources().getString(R.string.error_saving));
            }
        }

        else if (intent_key.equals("Decompressing")) {

            try {

                // For a plain archive the extracted folder goes into rtpath, the folder the caller
                // is showing.
                String rtpath = intent.getStringExtra(returnpath);
                String source_file = "";
                String source_file_extracted = "";
                String source_file_datafolder = "";

                String passkey = "";

                ArrayList<String> arrays = intent.getStringArrayListExtra(services.arrays);

                // arrays holds the archive path and, when a second element is present, the
                // password.
                if(arrays.size() > 1)
                {

                    source_file = arrays.get(0);
                    passkey = arrays.get(1);

                }
                else
                {
                    source_file = arrays.get(0);
                }

                File fromFile = new File(source_file);
                String source_filename = fromFile.getName();

                // A .theme file goes into theme_folder under its own name, and its inner archives
                // later go into data_folder under the same name.
                if (source_filename.toLowerCase().endsWith(".theme")) {
                    source_file_extracted = theme_folder + slash + source_filename;
                    source_file_datafolder = data_folder + slash + source_filename;
                } else {

                    // DO THE FIRST DECOMPRESS //
                    if (!rtpath.startsWith(internalStorage)) {
                        // The temporary folder is the app's own files folder on the external
                        // volume, where plain java.io can write. For a.zip the output goes to that
                        // folder under "a.zip (extracted)" and is copied to rtpath afterwards.
                        String temp_path = externalWithPermissions + "/Android/data/" + getPackageName() + "/files";
                        source_file_extracted = temp_path + slash + source_filename + " (extracted)";
                    } else {
                        // For example, with rtpath /x/Download and a.zip, the archive extracts
                        // into /x/Download/a.zip (extracted).
                        source_file_extracted = rtpath + slash + source_filename + " (extracted)";
                    }
                }
                // DO THE FIRST DECOMPRESS ENDS HERE //
                File destDir = new File(source_file_extracted);
                File fileSource = new File(source_file);
                ZipFile zipFile = new ZipFile(source_file);

                // A folder is rejected before any zip call runs on it.
                if (fileSource.isDirectory()) {

                    bool = false;
                    result(intent_key, bool, "", getResources().getString(R.string.is_directory));

                } else if (zipFile.isEncrypted() && passkey.isEmpty()) {

                    // The archive path goes back as the return path, together with the
                    // protected_file message.
                    bool = false;
                    result(intent_key, bool, source_file, getResources().getString(R.string.protected_file));

                } else {

                    if (zipFile.isValidZipFile()) {

                        if (zipFile.isEncrypted() && !passkey.isEmpty()) {
                            // The password is set only for encrypted archives. A password sent for
                            // a plain archive is ignored.
                            zipFile.setPassword(passkey);
                        }
                        // Every entry is checked before anything is written. An entry that would
                        // land outside the destination throws ZipException, which the catch below
                        // reports as decompress_error.
                        checkEntriesInside(zipFile, source_file_extracted);
                        if (destDir.exists()) {
                            // An earlier extraction in the same place is removed, so no old files
                            // mix with the new ones.
                            new misc().delete_folders(source_file_extracted);
                        }
                        zipFile.extractAll(source_file_extracted);

                        if (source_filename.toLowerCase().endsWith(".theme")) {

                            // DO THE SECOND LOOP //

                            File destFolder = new File(source_file_datafolder);

                            if (destFolder.exists()) {
                                // Old inner extractions for this theme are cleared before the loop
                                // fills them again.
                                new misc().delete_folders(destFolder.getAbsolutePath());
                            }

                            // Each top-level item of the extracted theme is treated as a possible
                            // inner archive.
                            String[] files = destDir.list();

                            for (int x = 0; x < files.length; x++) {

                                // Each inner archive has its own try, so a ZipException from one
                                // of them, including a rejection by checkEntriesInside, skips that
                                // item and the loop goes on.
                                try {

                                    String filename = files[x];

                                    File toFile = new File(source_file_extracted + slash + filename);
                                    ZipFile zinner = new ZipFile(source_file_extracted + slash + filename);

                                    // Folders, encrypted inner archives and files that are not
                                    // valid zips are all skipped without any message.
                                    if (!toFile.isDirectory()) {

                                        if (!zinner.isEncrypted()) {

                                            if (zinner.isValidZipFile()) {

                                                String new_location = source_file_datafolder + slash + filename;
                                                checkEntriesInside(zinner, new_location);
                                                // For theme t.theme with inner archive icons, the
                                                // contents go to data_folder/t.theme/icons.
                                                zinner.extractAll(new_location);

                                            }
                                        }
                                    }
                                } catch (ZipException zex) {
                                }
                            }

                            // DO THE SECOND LOOP ENDS HERE //
                            bool = true;
                            // The return path is theme_folder rather than rtpath, where the
                            // extracted theme now lies.
                            result(intent_key, bool, theme_folder, getResources().getString(R.string.success));
                        }
                        else
                        {
                            if(!source_file_extracted.startsWith(internalStorage))
                            {
                                // dst is where the copy will put the folder, under rtpath with the
                                // same "(extracted)" name. An existing one is deleted first
                                // through delete, which works through the DocumentFile tree for
                                // this path.
                                File dst = new File(rtpath + slash + destDir.getName());
                                if(dst.exists())
                                {
                                    ArrayList<String> a = new ArrayList<>();
                                    a.add(dst.getAbsolutePath());
                                    delete(a);
                                }
                                ArrayList<String> arf = new ArrayList<>();
                                arf.add(source_file_extracted);

                                // The folder is copied into rtpath through DocumentFile. The
                                // temporary copy is then removed with plain java.io, because it
                                // lies in the app's own files folder.
                                if (copyFromExternal(arf, rtpath)) {

                                    if (deleteFromFilesExternal(arf)) {
                                        bool = true;
                                        result(intent_key, bool, rtpath, getResources().getString(R.string.success));

                                    } else {
                                        bool = false;
                                        result(intent_key, bool, rtpath, getResources().getString(R.string.decompress_error));

                                    }
                                } else {
                                    bool = false;
                                    result(intent_key, bool, rtpath, getResources().getString(R.string.decompress_error));

                                }
                            }
                            else
                            {
                                // On internal storage the extraction already sits in rtpath, so
                                // nothing remains to copy.
                                bool = true;
                                result(intent_key, bool, rtpath, getResources().getString(R.string.success));
                            }
                        }
                    }
                }
            } catch (ZipException ze) {
                bool = false;
                // String.valueOf turns a null message into "null", so the contains check never
                // throws.
                if (String.valueOf(ze.getMessage()).toLowerCase().contains("password")) {
                    result(intent_key, bool, "", "Incorrect password!");
                } else {
                    result(intent_key, bool, "", getResources().getString(R.string.decompress_error));
                }
            } catch (Exception e) {
                // Other failures, such as a null extra, an I/O error or a SecurityException, end
                // here with the generic message.
                bool = false;
                result(intent_key, bool, "", getResources().getString(R.string.decompress_error));
            }
        }

        else if (intent_key.equals("Compressing")) {
            try {

                String rtpath = intent.getStringExtra(returnpath);
                ArrayList<String> arrays = intent.getStringArrayListExtra(services.arrays);
                // full_path is the archive to create. pass is null when no password was given.
                String full_path = intent.getStringExtra(czfullpath);
                String pass = intent.getStringExtra(passwordzip);

                // An archive for a DocumentFile destination is first built in the app's files
                // folder, then streamed into a new document in the real destination folder.
                if (!rtpath.startsWith(internalStorage)) {
                    String temp_path = externalWithPermissions + slash + "Android/data" + slash + getPackageName() + slash + "files";

                    File file = new File(full_path);
                    // Only the name is kept. For a target /ext/dir/out.zip the archive is built as
                    // out.zip in the temporary folder, and file still points at /ext/dir/out.zip
                    // for the final write.
                    full_path = temp_path + slash + file.getName();

                    File z = new File(full_path);
                    // A leftover temporary archive is deleted, so zip4j starts a new file instead
                    // of adding entries to the old one.
                    if (z.exists()) {
                        z.delete();
                    }
                    ZipFile zipFile = new ZipFile(full_path);
                    ZipParameters zipParameters = new ZipParameters();
                    zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                    zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

                    // With a password, every entry is AES-encrypted with a 256-bit key strength.
                    if (pass != null) {
                        zipParameters.setEncryptFiles(true);
                        zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                        zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                        zipParameters.setPassword(pass);
                    }

                    // Folders are added with addFolder and files with addFile, so a mixed
                    // selection lands in one archive.
                    for (String x : arrays) {
                        File file1 = new File(x);
                        if (file1.isDirectory()) {
                            zipFile.addFolder(file1, zipParameters);
                        } else {
                            zipFile.addFile(file1, zipParameters);
                        }
                    }

                    // The destination folder document is found from the original target's parent.
                    DocumentFile sdCardFile = folderGrantPermission(file.getParent());
                    if (file.exists()) {
                        // The existing document is looked up by the same name and deleted, and the
                        // new document takes that name.
                        sdCardFile.findFile(z.getName()).delete();
                    }
                    DocumentFile sdFile = sdCardFile.createFile(null, z.getName());

                    // The temporary archive goes whether or not the copy succeeds.
                    try (FileInputStream fis = new FileInputStream(z);
                         OutputStream out = getContentResolver().openOutputStream(sdFile.getUri())) {
                        // The finished archive is copied in 10240-byte chunks through the content
                        // resolver.
                        byte[] buf = new byte[10240];
                        int len;
                        while ((len = fis.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        if(z.exists())
                        {
                            z.delete();
                        }
                    }
                    bool = true;
                    result(intent_key, bool, rtpath, getResources().getString(R.string.success));

                }
                else
                {

                    // On internal storage zip4j writes straight to full_path. Unlike the external
                    // branch, nothing is deleted here first.
                    ZipFile zipFile = new ZipFile(full_path);
                    ZipParameters zipParameters = new ZipParameters();
                    zipParameters.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                    zipParameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

                    if (pass != null) {
                        zipParameters.setEncryptFiles(true);
                        zipParameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_AES);
                        zipParameters.setAesKeyStrength(Zip4jConstants.AES_STRENGTH_256);
                        zipParameters.setPassword(pass);
                    }
                    for (String x : arrays) {
                        File file = new File(x);
                        if (file.isDirectory()) {
                            zipFile.addFolder(file, zipParameters);
                        } else {
                            zipFile.addFile(file, zipParameters);
                        }
                    }
                    bool = true;
                    result(intent_key, bool, rtpath, getResources().getString(R.string.success));

                }


            } catch (ZipException | FileNotFoundException ze) {
                // A missing source file or any zip4j error gives compress_error.
                bool = false;
                result(intent_key, bool, "", getResources().getString(R.string.compress_error));

            } catch (IOException ie) {
                bool = false;
                result(intent_key, bool, "", getResources().getString(R.string.compress_error));

            }

        } else if (intent_key.equals("Building theme")) {
            try {

                // Building theme expects arrays[0] as the build folder, arrays[1] as the folder of
                // per-package folders, and arrays[2] as the theme name.
                String rtpath = intent.getStringExtra(returnpath);

                ArrayList<String> arrays = intent.getStringArrayListExtra(services.arrays);

                File f = new File(mythemes_folder);

                if (!f.exists()) {
                    // The output folder for finished themes is created when missing.
                    f.mkdirs();
                }

                File packageListFile = new File(mainactivity.packageList);

                // Only subfolders whose names appear in this list are packed.
                ArrayList<String> packagesArrays = new misc().getPackageListFromFile(getApplicationContext(), packageListFile);

                File packagesFolder = new File(arrays.get(1));

                // Each listed, non-empty subfolder is zipped without its root folder into an
                // archive in the build folder that has the subfolder's name and no extension. For
                // example, packages/icons/res/x.png becomes the entry res/x.png inside
                // build/icons.
                if (packagesFolder.isDirectory() && packagesFolder.exists()) {

                    File[] subfolder_list = packagesFolder.listFiles();

                    if (subfolder_list.length > 0) {

                        for (int x = 0; x < subfolder_list.length; x++) {

                            File themes_folder_file = subfolder_list[x];
                            String themes_folder_file_name = themes_folder_file.getName();

                            String fp = arrays.get(0);

                            if(packagesArrays.contains(themes_folder_file_name))
                            {
                                ZipFile build_file = new ZipFile(fp + slash + themes_folder_file_name);

                                ZipParameters zpp = new ZipParameters();
                                zpp.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                                zpp.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);
                                // Without the root folder, entries are relative to the subfolder's
                                // contents.
                                zpp.setIncludeRootFolder(false);


                                if (themes_folder_file.isDirectory()) {

                                    // An empty subfolder gives no archive, and any older archive
                                    // with its name is kept.
                                    if (itemsCountReader(themes_folder_file) > 0) {

                                        File oldArchive = new File(fp + slash + themes_folder_file_name);
                                        // The previous archive is deleted, so addFolder builds a
                                        // new one instead of adding onto the last build.
                                        if (oldArchive.exists()) {
                                            oldArchive.delete();
                                        }

                                        build_file.addFolder(themes_folder_file, zpp);
                                    }
                                }
                            }
                        }
                    }
                }

                // LOCKSCREEN

                ArrayList<String> arrays_lockscreen = new ArrayList<>();

                // When the package list contains "lockscreen", every item in the theme's
                // .lockscreen folder is passed to zip's compress with build/lockscreen as the
                // folder and lockstyle as the name.
                File lockstyleFile = new File(arrays.get(0) + "/lockscreen/" + "lockstyle");

                String lockscreen_path = mainactivity.main_folder + "/.lockscreen/" + arrays.get(2);

                File lockscreen_folder = new File(lockscreen_path);



                if(lockscreen_folder.exists() && packagesArrays.contains("lockscreen"))
                {
                    File[] lockscreens = lockscreen_folder.listFiles();

                    // listFiles returns null for a path that exists but is not a folder, and the
                    // length check then throws NullPointerException, which neither catch below
                    // handles.
                    if(lockscreens.length > 0)
                    {
                        for(int b = 0; b < lockscreens.length; b++)
                        {
                            arrays_lockscreen.add(lockscreens[b].getAbsolutePath());
                        }
                        new zip().compress(arrays_lockscreen, lockstyleFile.getParent(), lockstyleFile.getName());
                    }
                }

                ArrayList<String> arrays_weather = new ArrayList<>();

                // The widget step follows the same pattern: items in the theme's .widget folder go
                // to compress with build/widget and the name weather_4x2.
                File weatherFile = new File(arrays.get(0) + "/widget/" + "weather_4x2");

                String weather_path = mainactivity.main_folder + "/.widget/" + arrays.get(2);

                File weather_folder = new File(weather_path);

                if(weather_folder.exists() && packagesArrays.contains("widget"))
                {
                    File[] weather_list = weather_folder.listFiles();

                    if(weather_list.length > 0)
                    {
                        for(int n = 0; n < weather_list.length; n++)
                        {
                            arrays_weather.add(weather_list[n].getAbsolutePath());
                        }
                        new zip().compress(arrays_weather, weatherFile.getParent(), weatherFile.getName());
                    }
                }

                File buildFolder = new File(arrays.get(0));
                String theme_name = arrays.get(2);
                // The finished theme is written to mythemes_folder under the theme name, with the
                // build folder's contents at its root. An earlier build of that name is deleted so
                // that new entries are not added onto it.
                new File(mythemes_folder + slash + theme_name).delete();
                // The archive name is the theme name with no extension added, for example
                // mythemes_folder/MyTheme.
                ZipFile main_build_file = new ZipFile(mythemes_folder + slash + theme_name);

                ZipParameters main_zpp = new ZipParameters();
                main_zpp.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
                main_zpp.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

                // The build folder's contents, including the per-package archives made above,
                // become the root entries of the theme.
                main_zpp.setIncludeRootFolder(false);

                if (buildFolder.isDirectory()) {
                    if (buildFolder.exists()) {
                        // An empty build folder adds nothing to the theme archive.
                        if (itemsCountReader(buildFolder) > 0) {
                            main_build_file.addFolder(buildFolder, main_zpp);
                        }
                    }
                }

                if(auto_delete_themestore)
                {
                    // These four folders from mainactivity are deleted through delete. Its result
                    // is ignored, so a failed delete does not fail the build.
                    ArrayList<String> darr = new ArrayList<>();
                    darr.add(mainactivity.colorosFolder);
                    darr.add(mainactivity.themeStoreFolder);
                    darr.add(mainactivity.themeStoreCacheFolder);
                    darr.add(mainactivity.heytapCacheFolder);
                    delete(darr);
                }

                if(auto_copy_theme)
                {

                    // The theme is copied into the InnerTheme folder under internal storage with
                    // the same name, overwriting any file there.
                    String theme_inner_folder_path = internalStorage+"/ColorOS/ThemeStore/InnerTheme/" + theme_name;
                    File theme_inner_folder = new File(theme_inner_folder_path);
                    if(!theme_inner_folder.getParentFile().exists())
                    {
                        theme_inner_folder.getParentFile().mkdirs();
                    }
                    File theme_src = new File(mythemes_folder + slash + theme_name);


                    // The copy uses the same 10240-byte buffer loop as the other plain file
                    // copies.
                    try (FileInputStream fileIn = new FileInputStream(theme_src);
                         FileOutputStream fileOut = new FileOutputStream(theme_inner_folder)) {
                        byte[] bytesIn = new byte[10240];
                        int read;
                        while ((read = fileIn.read(bytesIn)) != -1) {
                            fileOut.write(bytesIn, 0, read);
                        }
                    }

                }
                toast = false;
                bool = true;
                // The preference under "Building theme" records whether the last build succeeded.
                editor.putBoolean(intent_key, bool);
                editor.apply();
                result(intent_key, bool, rtpath, getResources().getString(R.string.success));


            } catch (ZipException | IOException ze) {
                // Only zip and I/O errors reach this handler. Other exceptions leave the
                // preference unchanged and send no broadcast.
                bool = false;
                editor.putBoolean(intent_key, false);
                editor.apply();
                result(intent_key, bool, "", getResources().getString(R.string.compress_error));
            }


        } else if (intent_key.equals("Searching")) {
            try {

                // The query text. Matching rules are described in search.
                String scode = intent.getStringExtra(search_code);
                if (catched != null) {
                    if (catched.size() > 0) {
                        // Hits from a previous search are dropped first.
                        catched.clear();
                    }
                }

                // For "/" only the fixed folders in searchRoot are scanned. Any other path is
                // searched recursively from g_path.
                if (g_path.equals("/")) {
                    searchRoot(scode, g_path);
                } else {
                    search(scode, g_path);
                }

                if (catched != null) {

                    if (catched.size() > 0) {

                        bool = true;
                        // With three hits the details read "3 " followed by the resultsfound
                        // string, and the hits themselves stay in catched.
                        String final_result = catched.size() + " " + getResources().getString(R.string.resultsfound);
                        searchresult(intent_key, bool, final_result);
                    } else {
                        bool = false;
                        result(intent_key, bool, "", getResources().getString(R.string.no_result));
                    }

                } else {
                    bool = false;
                    result(intent_key, bool, "", getResources().getString(R.string.no_result));
                }

            } catch (Exception e) {

                bool = false;
                // A failure anywhere in the search, such as an unreadable start folder, is
                // reported the same as finding nothing.
                result(intent_key, bool, "", getResources().getString(R.string.no_result));
            }

        } else if (intent_key.equals("Copying")) {

            String rtpath = intent.getStringExtra(returnpath);
            ArrayList<String> arrays = intent.getStringArrayListExtra(services.arrays);
            try {

                // The choice depends only on the destination. Sources are always read with
                // java.io, and writes go through DocumentFile when rtpath is outside internal
                // storage.
                if (rtpath.startsWith(internalStorage)) {
                    // copy returns false on an I/O error or when a folder would be copied into
                    // itself. Items copied before the failure stay in place.
                    if (copy(arrays, rtpath)) {
                        bool = true;
                        result(intent_key, bool, rtpath, getResources().getString(R.string.success));
                    } else {
                        bool = false;
                        result(intent_key, bool, rtpath, getResources().getString(R.string.copy_error));
                    }
                } else {
                    if (copyFromExternal(arrays, rtpath)) {
                        bool = true;
                        result(intent_key, bool, rtpath, getResources().getString(R.string.success));
                    } else {
                        bool = false;
                        result(intent_key, bool, rtpath, getResources().getString(R.string.copy_error));
                    }
                }


            } catch (Exception e) {
                bool = false;
                result(intent_key, bool, rtpath, getResources().getString(R.string.copy_error));
            }


        } else if (intent_key.equals("Moving")) {

            String rtpath = intent.getStringExtra(returnpath);
            ArrayList<String> arrays = intent.getStringArrayListExtra(services.arrays);
            try {

                if (rtpath.startsWith(internalStorage)) {

                    // The sources are deleted only after the copy reports success, so a failed
                    // copy leaves them in place. Items already in the destination were not copied
                    // and stay.
                    if (copy(arrays, rtpath)) {

                        // movedAway drops items whose parent is already rtpath. copy skipped those
                        // items, so deleting them would lose the only copy.
                        if (delete(movedAway(arrays, rtpath))) {
                            bool = true;
                            result(intent_key, bool, rtpath, getResources().getString(R.string.success));

                        } else {
                            bool = false;
                            result(intent_key, bool, rtpath, getResources().getString(R.string.move_error));
                        }
                    } else {
                        bool = false;
                        result(intent_key, bool, rtpath, getResources().getString(R.string.move_error));
                    }

                } else {

                    // An external move follows the same order: copy through DocumentFile, then
                    // delete only the sources that were not already in rtpath.
                    if (copyFromExternal(arrays, rtpath)) {

                        if (delete(movedAway(arrays, rtpath))) {
                            bool = true;
                            result(intent_key, bool, rtpath, getResources().getString(R.string.success));
                        } else {
                            bool = false;
                            result(intent_key, bool, rtpath, getResources().getString(R.string.move_error));
                        }
                    } else {
                        bool = false;
                        result(intent_key, bool, rtpath, getResources().getString(R.string.move_error));
                    }
                }


            } catch (Exception e) {
                bool = false;
                result(intent_key, bool, rtpath, getResources().getString(R.string.move_error));
            }

        } else if (intent_key.equals("Deleting")) {

            String rtpath = intent.getStringExtra(returnpath);
            ArrayList<String> arrays = intent.getStringArrayListExtra(services.arrays);
            try {
                // Each path is removed recursively. An exception stops the batch, and earlier
                // paths stay deleted.
                if (delete(arrays)) {
                    bool = true;
                    result(intent_key, bool, rtpath, getResources().getString(R.string.success));
                } else {
                    bool = false;
                    result(intent_key, bool, rtpath, getResources().getString(R.string.delete_error));
                }
            } catch (Exception e) {
                bool = false;
                result(intent_key, bool, rtpath, getResources().getString(R.string.delete_error));
            }

        } else if (intent_key.equals("Duplicating")) {

            try {
                String src;
                String dest;
                ArrayList<String> arrays = intent.getStringArrayListExtra(services.arrays);
                String rp = intent.getStringExtra(returnpath);

                // arrays[0] is the file to duplicate and arrays[1] the new path, and rp is sent
                // back on success.
                src = arrays.get(0);
                File src_file = new File(src);
                dest = arrays.get(1);
                File dest_file = new File(dest);

                // Only single files can be duplicated.
                if (src_file.isDirectory()) {
                    bool = false;
                    result(intent_key, bool, "", getResources().getString(R.string.cannot_duplicate_directory));
                } else {
                    // The destination must not exist, so duplicate never overwrites anything.
                    if (dest_file.exists()) {
                        bool = false;
                        result(intent_key, bool, "", getResources().getString(R.string.exist_file));
                    } else {
                        if (duplicate(src, dest)) {
                            bool = true;
                            result(intent_key, bool, rp, getResources().getString(R.string.success));
                        } else {
                            bool = false;
                            result(intent_key, bool, "", getResources().getString(R.string.duplicate_error));
                        }
                    }
                }

            } catch (Exception e) {
                bool = false;
                result(intent_key, bool, "", getResources().getString(R.string.duplicate_error));
            }

        }

        else {
            bool = false;
            // An unknown key is still answered with a broadcast, so the caller gets an answer.
            result(intent_key, bool, "", getResources().getString(R.string.cannot_handle_intent_key));
        }
    }

    /* FUNCTION AREA */

    // SPECIFIC FUNCTIONS //

    private boolean deleteRecursive(File fileOrDirectory) {

        // Children are removed first, so each folder is already empty when its own delete runs.
        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();

            for (int i = 0; i < files.length; i++) {
                deleteRecursive(files[i]);
            }
        }
        // Outside internal storage the item is deleted through its parent document, found by
        // folderGrantPermission, and looked up there by name. A missing document makes findFile
        // return null, and the delete call then throws.
        if (!fileOrDirectory.getAbsolutePath().startsWith(internalStorage)) {
            DocumentFile sdCardFile = folderGrantPermission(fileOrDirectory.getParent());
            sdCardFile.findFile(fileOrDirectory.getName()).delete();
        } else {
            fileOrDirectory.delete();
        }
        // The result is true even when a delete call returns false. Only an exception, caught in
        // delete, turns into a failure.
        return true;
    }

    private void checkEntriesInside(ZipFile zipFile, String destPath) throws ZipException {
        String base;
        try {
            // The trailing separator keeps a sibling such as /d/out2 from passing as inside
            // /d/out.
            base = new File(destPath).getCanonicalPath() + File.separator;
        } catch (IOException e) {
            throw new ZipException("Cannot resolve destination folder");
        }
        for (Object o : zipFile.getFileHeaders()) {
            String name = ((FileHeader) o).getFileName();
            String target;
            try {
                // getCanonicalPath resolves "..", "." and symbolic links. With destPath /d/out,
                // the entry ../x resolves to /d/x, fails the prefix check, and the whole archive
                // is rejected before extraction.
                target = new File(destPath, name).getCanonicalPath();
            } catch (IOException e) {
                throw new ZipException("Cannot resolve entry: " + name);
            }
            // The second test accepts an entry that resolves to the destination folder itself,
            // such as "./".
            if (!target.startsWith(base) && !(target + File.separator).equals(base)) {
                throw new ZipException("Entry outside of destination folder: " + name);
            }
        }
    }

    /**
     * Plain java.io version of deleteRecursive, used for the app's own files folder, where no
     * DocumentFile is needed. Failed deletes are not reported.
     */
    private boolean deleteRecursiveB(File fileOrDirectory) {

        if (fileOrDirectory.isDirectory()) {
            File[] files = fileOrDirectory.listFiles();

            for (int i = 0; i < files.length; i++) {
                deleteRecursiveB(files[i]);
            }
        }
        fileOrDirectory.delete();
        return true;
    }

    /**
     * Copies each path in arrays into folder rd with java.io, keeping its name and overwriting
     * existing files. A folder is copied through recursive calls, one level at a time.
     */
    private boolean copy(ArrayList<String> arrays, String rd) {
        try {

            for (int c = 0; c < arrays.size(); c++) {

                String file_src = arrays.get(c);

                // refuse to copy a folder into itself or one of its subfolders
                if ((rd + slash).startsWith(file_src + slash)) {
                    // Appending the separator to both paths means a sibling that only extends
                    // the source name, such as /a/bc against /a/b, does not match. refused is set
                    // here and never cleared in this method, so a refused entry in this call or
                    // any recursive call makes the outer call return false.
                    refused = true;
                } else {

                    File file_src_file = new File(file_src);

                    if (file_src_file.isDirectory()) {

                        // For source /a/b and rd /c, the folder is created as /c/b.
                        String file_dest = rd + slash + file_src_file.getName();
                        File file_dest_file = new File(file_dest);

                        // The source equals the destination when an item is copied into its own
                        // parent. It is skipped, because opening an output stream on the same file
                        // would empty it before it is read.
                        if (file_src.equals(file_dest)) {

                            // SAME //

                        } else {
                            file_dest_file.mkdirs();
                        }

                        // list returns null for an unreadable folder. Reading its length then
                        // throws NullPointerException, which is not caught in this method.
                        String[] array_sub_files = file_src_file.list();

                        for (int loop = 0; loop < array_sub_files.length; loop++) {

                            String sub_filename = array_sub_files[loop];

                            String sub_file_src = "";
                            String sub_file_dest = "";

                            File sub_file_src_file = new File(file_src + slash + sub_filename);
                            File sub_file_dest_file = null;

                            if (sub_file_src_file.isDirectory()) {
                                sub_file_src = file_src + slash + sub_filename;
                                sub_file_dest = rd + slash + file_src_file.getName() + slash + sub_filename;
                                sub_file_dest_file = new File(sub_file_dest);

                                if (sub_file_src.equals(sub_file_dest)) {
                                    // SAME //
                                } else {
                                    sub_file_dest_file.mkdirs();
                                }

                                ArrayList<String> update = new ArrayList<>();
                                update.add(file_src + slash + sub_filename);

                                // The subfolder is copied by calling copy with the new folder as
                                // the destination. Through the shared refused field, a refusal
                                // deep in the tree still reaches the outer result.
                                copy(update, rd + slash + file_src_file.getName());

                            } else {

                                sub_file_src = file_src + slash + sub_filename;
                                sub_file_dest = rd + slash + file_src_file.getName() + slash + sub_filename;

                                if (sub_file_src.equals(sub_file_dest)) {

                                    // SAME //

                                } else {

                                    sub_file_dest_file = new File(sub_file_dest);

                                    // FileOutputStream replaces any file already at the
                                    // destination.
                                    try (FileInputStream fileIn = new FileInputStream(sub_file_src_file);
                                         FileOutputStream fileOut = new FileOutputStream(sub_file_dest_file)) {
                                        byte[] bytesIn = new byte[10240];
                                        int read;
                                        while ((read = fileIn.read(bytesIn)) != -1) {
                                            fileOut.write(bytesIn, 0, read);
                                        }
                                    }
                                }
                            }


                        }

                    } else {

                        String file_dest = rd + slash + file_src_file.getName();
                        if (file_src.equals(file_dest)) {

                            // SAME //

                        } else {
                            File file_dest_file = new File(file_dest);

                            try (FileInputStream fileIn = new FileInputStream(file_src_file);
                                 FileOutputStream fileOut = new FileOutputStream(file_dest_file)) {
                                byte[] bytesIn = new byte[10240];
                                int read;
                                while ((read = fileIn.read(bytesIn)) != -1) {
                                    fileOut.write(bytesIn, 0, read);
                                }
                            }
                        }
                    }
                }
            }
            // With no I/O error, the result depends only on whether any entry was refused. For rd
            // /a/b/c and source /a/b, "/a/b/c/" starts with "/a/b/", so the copy is refused.
            return !refused;

        } catch (IOException ie) {
            // An I/O error ends the whole batch, and items already copied stay.
            return false;
        }
    }

    /**
     * Same walk as copy, but every folder and file is created through the DocumentFile tree.
     * Existence is still checked on the filesystem path.
     */
    private boolean copyFromExternal(ArrayList<String> arrays, String rd) {
        try {

            for (int c = 0; c < arrays.size(); c++) {

                String file_src = arrays.get(c);

                // refuse to copy a folder into itself or one of its subfolders
                if ((rd + slash).startsWith(file_src + slash)) {
                    // Same rule as in copy: the refusal is recorded in the shared refused field and
                    // turns the final result into false.
                    refused = true;
                } else {

                    File file_src_file = new File(file_src);

                    if (file_src_file.isDirectory()) {

                        String file_dest = rd + slash + file_src_file.getName();
                        File file_dest_file = new File(file_dest);

                        if (file_src.equals(file_dest)) {
                            // SAME //
                        } else {
                            // createDirectory runs only when the folder is missing on disk, so
                            // copying into an existing folder merges into it.
                            if (!file_dest_file.exists()) {
                                DocumentFile sdCardFile = folderGrantPermission(rd);
                                sdCardFile.createDirectory(file_src_file.getName());
                            }
                            // FOLDER CREATED //
                        }

                        String[] array_sub_files = file_src_file.list();

                        for (int loop = 0; loop < array_sub_files.length; loop++) {

                            String sub_filename = array_sub_files[loop];

                            String sub_file_src = "";
                            String sub_file_dest = "";

                            File sub_file_src_file = new File(file_src + slash + sub_filename);
                            File sub_file_dest_file = null;

                            if (sub_file_src_file.isDirectory()) {
                                sub_file_src = file_src + slash + sub_filename;
                                sub_file_dest = rd + slash + file_src_file.getName() + slash + sub_filename;
                                sub_file_dest_file = new File(sub_file_dest);

                                if (sub_file_src.equals(sub_file_dest)) {
                                    // SAME //
                                } else {
                                    if (!sub_file_dest_file.exists()) {
                                        // The parent document is resolved again for every
                                        // subfolder and every file, by walking from the tree root.
                                        DocumentFile sdCardFile = folderGrantPermission(rd + slash + file_src_file.getName());
                                        sdCardFile.createDirectory(sub_filename);
                                    }
                                    // FOLDER CREATED //
                                }

                                ArrayList<String> update = new ArrayList<>();
                                update.add(file_src + slash + sub_filename);
                                copyFromExternal(update, rd + slash + file_src_file.getName());

                            } else {

                                sub_file_src = file_src + slash + sub_filename;
                                sub_file_dest = rd + slash + file_src_file.getName() + slash + sub_filename;

                                if (sub_file_src.equals(sub_file_dest)) {

                                    // SAME //

                                } else {

                                    DocumentFile sdCardFile = folderGrantPermission(rd + slash + file_src_file.getName());
                                    sub_file_dest_file = new File(sub_file_dest);
                                    // An existing file is deleted as a document, and a new one is
                                    // created under its name.
                                    if (sub_file_dest_file.exists()) {
                                        sdCardFile.findFile(sub_filename).delete();
                                    }
                                    // createFile is given a null MIME type and the bare file name.
                                    DocumentFile sdFile = sdCardFile.createFile(null, sub_filename);

                                    try (FileInputStream fis = new FileInputStream(sub_file_src_file);
                                         OutputStream out = getContentResolver().openOutputStream(sdFile.getUri())) {
                                        byte[] buf = new byte[10240];
                                        int len;
                                        while ((len = fis.read(buf)) != -1) {
                                            out.write(buf, 0, len);
                                        }
                                    }
                                }
                            }
                        }

                    } else {

                        String file_dest = rd + slash + file_src_file.getName();
                        File file_dest_file = new File(file_dest);
                        if (file_src.equals(file_dest)) {
                            // SAME //
                        } else {

                            DocumentFile sdCardFile = folderGrantPermission(rd);
                            if (file_dest_file.exists()) {
                                sdCardFile.findFile(file_src_file.getName()).delete();
                            }
                            DocumentFile sdFile = sdCardFile.createFile(null, file_src_file.getName());

                            try (FileInputStream fis = new FileInputStream(file_src_file);
                                 OutputStream out = getContentResolver().openOutputStream(sdFile.getUri())) {
                                byte[] buf = new byte[10240];
                                int len;
                                while ((len = fis.read(buf)) != -1) {
                                    out.write(buf, 0, len);
                                }
                            }

                        }
                    }
                }
            }
            // The result depends only on refusal, as in copy.
            return !refused;

        } catch (IOException ie) {
            return false;
        }
    }

    private boolean duplicate(String src, String dest) {
        try {

            File file_src = new File(src);
            File file_dest = new File(dest);

            // The destination path alone decides the route: java.io for internal storage, a new
            // document in the parent folder otherwise.
            if (file_dest.getAbsolutePath().startsWith(internalStorage)) {
                try (FileInputStream fileIn = new FileInputStream(file_src);
                     FileOutputStream fileOut = new FileOutputStream(file_dest)) {
                    byte[] bytesIn = new byte[10240];
                    int read;
                    while ((read = fileIn.read(bytesIn)) != -1) {
                        fileOut.write(bytesIn, 0, read);
                    }
                }

            } else {

                DocumentFile sdCardFile = folderGrantPermission(file_dest.getParent());

                DocumentFile sdFile = sdCardFile.createFile(null, file_dest.getName());

                try (FileInputStream fis = new FileInputStream(file_src);
                     OutputStream out = getContentResolver().openOutputStream(sdFile.getUri())) {
                    byte[] buf = new byte[10240];
                    int len;
                    while ((len = fis.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                }

            }

            // True means the stream copy ran to the end. An I/O error, including an unresolvable
            // external parent, returns false.
            return true;
        } catch (IOException ie) {
            return false;
        }

    }

    private void searchRoot(String query, String g_path) {

        // Runs of spaces split as one, so no empty word matches every name.
        String[] sq_arr = query.trim().split(" +");

        // The search from "/" covers only these two folders.
        File[] lists = {new File("/sdcard"), new File("/system")};

        for (int c = 0; c < lists.length; c++) {
            File f = lists[c];
            String fp = f.getAbsolutePath();

            if (f.isDirectory() && f.canRead()) {
                // Folders are handed to search, which recurses and adds to catched.
                search(query, fp);
            } else if (f.isFile() && f.canRead()) {
                if (f.getName().toLowerCase().contains(query.toLowerCase())) {
                    if (!searchresultchecker(fp)) {
                        catched.add(fp);
                    }
                }
                for (int x = 0; x < sq_arr.length; x++) {
                    if (f.getName().toLowerCase().contains(sq_arr[x].toLowerCase())) {
                        if (!searchresultchecker(fp)) {
                            catched.add(fp);
                        }
                    }
                }
            }

        }
    }

    // Custom function

    private void search(String query, String g_path) {

        // Matching ignores case. A file matches when its name contains the whole query or any
        // single space-separated word of it. For example, "red icon" matches Red_theme.png through
        // "red".
        // Runs of spaces split as one, so no empty word matches every name.
        String[] sq_arr = query.trim().split(" +");

        // listFiles on an unreadable start folder returns null. The loop then throws, and
        // Searching reports no_result.
        File fd = new File(g_path);

        File f_lists[] = fd.listFiles();

        for (int c = 0; c < f_lists.length; c++) {
            File f = f_lists[c];
            String fp = f.getAbsolutePath();

            // Subfolders are searched depth-first, and only readable ones are entered.
            if (f.isDirectory() && f.canRead()) {
                search(query, fp);
            } else if (f.isFile() && f.canRead()) {
                if (f.getName().toLowerCase().contains(query.toLowerCase())) {
                    if (!searchresultchecker(fp)) {
                        catched.add(fp);
                    }
                }
                // Each word is checked as well, and searchresultchecker adds a path only once even
                // when several words match.
                for (int x = 0; x < sq_arr.length; x++) {
                    if (f.getName().toLowerCase().contains(sq_arr[x].toLowerCase())) {
                        if (!searchresultchecker(fp)) {
                            catched.add(fp);
                        }
                    }
                }
            }
        }
    }

    // Custom function

    private boolean searchresultchecker(String path) {

        String p = "";
        boolean x = false;

        // A linear scan over every hit so far, so each check grows with the number of hits.
        for (int c = 0; c < catched.size(); c++) {
            p = catched.get(c);
            if (p.equals(path)) {
                x = true;
                break;
            }
        }
        return x;
    }

    // Custom function
    private int itemsCountReader(File fpath) {

        // listFiles returns null for a non-folder, so callers pass only folders they have already
        // checked.
        return fpath.listFiles().length;
    }

    /**
     * The paths that do not already stand in the folder dest, which a move copies and removes.
     */
    private ArrayList<String> movedAway(ArrayList<String> arrays, String dest) {
        // For dest /a and paths /a/x and /b/y, only /b/y is kept, because the parent of /a/x
        // equals dest. The comparison is an exact string match, so /a/ would not equal /a.
        ArrayList<String> moved = new ArrayList<>();
        for (String path : arrays)
            if (!dest.equals(new File(path).getParent()))
                moved.add(path);
        return moved;
    }

    // Custom function

    private boolean delete(ArrayList<String> arrays) {
        try {

            for (int c = 0; c < arrays.size(); c++) {
                // The first exception stops the loop, and earlier paths stay deleted.
                deleteRecursive(new File(arrays.get(c)));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Custom function

    private boolean deleteFromFilesExternal(ArrayList<String> arrays) {
        try {

            for (int c = 0; c < arrays.size(); c++) {
                // Used for the temporary extraction folder, which plain java.io can delete.
                deleteRecursiveB(new File(arrays.get(c)));
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private DocumentFile folderGrantPermission(String path) {
        DocumentFile directory = null;
        // The root itself is returned directly, because stripping root plus a slash would not
        // match the bare root path.
        if (path.equals(externalWithPermissions)) {
            directory = documentfile;
        } else {
            directory = documentfile;
            String media_root_path = externalWithPermissions + slash;
            // For root /ext and path /ext/Music/Rock, this leaves Music/Rock, which the loop
            // resolves with findFile("Music") and then findFile("Rock").
            String c = path.replaceFirst(media_root_path, "");
            String[] children = c.split("/");
            for (int w = 0; w < children.length; w++) {
                // findFile returns null for a missing name, so a missing segment makes the next
                // lookup or the caller throw NullPointerException.
                directory = directory.findFile(children[w]);
            }
        }
        return directory;
    }

    private void searchThemes(String rootpath) {

        checkers ch = new checkers();
        zip z = new zip();
        misc m = new misc();

        File f = new File(rootpath);
        File lists[] = f.listFiles();

        // listFiles returns null for an unreadable folder. The resulting exception stops the scan
        // and is reported as a diagnostics error.
        for (int c = 0; c < lists.length; c++) {
            File ff = lists[c];
            String fp = ff.getAbsolutePath();
            String fn = ff.getName();
            String filename = ff.getName().toLowerCase();

            if (ff.isDirectory() && ff.canRead()) {
                searchThemes(fp);
            } else if (ff.isFile() && filename.endsWith(".theme")) {

                // The working folder is cleared before each theme, so findings never mix files
                // from two themes.
                if(dfolder.exists())
                {
                    m.delete_unwanted_folders(dfolder, null);
                    dfolder.delete();
                }

                String theme_file_src = ff.getAbsolutePath();

                // The outer theme archive is extracted into dfolderm. When that step reports
                // false, the theme is skipped with no finding.
                boolean bb = z.decompress(theme_file_src, dfolderm.getAbsolutePath());

                if (bb) {

                    File[] lists_d = dfolderm.listFiles();

                    for (int x = 0; x < lists_d.length; x++) {

                        String filenamed = lists_d[x].getName();

                        // Each inner item is extracted into its own folder under dfolderd, named
                        // after the item.
                        z.decompress(lists_d[x].getAbsolutePath(), dfolderd.getAbsolutePath() + slash + filenamed);

                    }

                    // checkDiagnostics compares the outer and inner extractions and returns its
                    // findings as text. Blank text means no problems.
                    String results = ch.checkDiagnostics(dfolderm.getAbsolutePath(), dfolderd.getAbsolutePath());

                    if(!results.trim().isEmpty())
                    {
                        // Newlines become #br#, so each theme's findings fit on one line of the
                        // results file.
                        results = results.replaceAll("\n", "#br#");

                        // The file name, its full path and the findings are wrapped in tags to
                        // form one result line.
                        diagnosticsResults.append("<result>"
                                +"<name>"+fn+"</name>"
                                +"<path>"+fp+"</path>"
                                +"<findings>"+results.trim()+"</findings>"
                                +"</result>"+"\n");

                    }
                }
            }
        }

    }

    // SPECIFIC FUNCTIONS END //


    // OTHER FUNCTIONS
    private void toast(String detailsText) {

        // The custom layout is inflated without a parent and shown near the bottom, 150 pixels
        // above the edge.
        View layout = inflater.inflate(R.layout.toast, null);

        Toast toast = new Toast(getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 150);

        TextView toast_title = layout.findViewById(R.id.toast_title);
        toast_title.setTypeface(font_regular);
        toast_title.setText(detailsText);

        toast.show();
    }

    /**
     * Broadcasts the outcome with app_package as the action, carrying the key, the result flag,
     * the return path and the details text. lastDetails keeps the text for the toast in onDestroy.
     */
    private void result(String key, boolean result, String returnpath, String detailsText) {
        lastDetails = detailsText;
        // The action is app_package, so any receiver registered for that action gets the
        // broadcast.
        Intent broadcast = new Intent(app_package);
        broadcast.putExtra(services.key, key);
        broadcast.putExtra(services.result, result);
        broadcast.putExtra(services.returnpath, returnpath);
        broadcast.putExtra(details, detailsText);
        sendBroadcast(broadcast);
    }

    /**
     * Same broadcast as result, but the return path is always empty and the details carry the hit
     * count.
     */
    private void searchresult(String key, boolean result, String detailsText) {
        lastDetails = detailsText;
        Intent broadcast = new Intent(app_package);
        broadcast.putExtra(services.key, key);
        broadcast.putExtra(services.result, result);
        broadcast.putExtra(returnpath, "");
        broadcast.putExtra(details, detailsText);
        sendBroadcast(broadcast);
    }


    // OTHER FUNCTIONS ENDS
    @Override
    public void onDestroy() {

        // IntentService stops after its queue is empty and onDestroy runs on the main thread, so
        // the toast can be shown here. Only the last job's text is shown.
        if (toast) {
            toast(lastDetails);
        }
        super.onDestroy();
    }
    /* FUNCTION AREA ENDS */
}
