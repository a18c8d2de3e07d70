/*
 * Does the app's file work on fonts, APKs and zip archives. It copies font files out of an
 * unpacked folder tree into one folder, shows a dialog with details read from an APK archive, and
 * copies drawable resource folders into a target folder. It also checks, builds and unpacks zip
 * archives with zip4j. The folder paths come from static fields of mainactivity, and every copy
 * streams through a 10 KB buffer. The font walk and the resource copy keep running state in
 * instance fields (fontCount, refused), so their results depend on earlier calls on the same
 * instance.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class zip {

    /**
     * Read from mainactivity when the instance is built, so a later change there is not seen by
     * this instance.
     */
    String mythemes_folder = mainactivity.mythemes_folder;
    String slash = mainactivity.slash;

    /**
     * Set by the recursive copy when an item would be copied onto its own path. It is shared
     * across nested calls, so a refusal deep in the tree still fails the top call, and only
     * importApkResourcesToModule resets it.
     */
    private boolean refused = false;

    Typeface font = mainactivity.font_regular;

    /**
     * Running total of copied fonts. Nothing resets it, so a second extractFontFromApk call on the
     * same instance returns the sum of both walks.
     */
    int fontCount = 0;

    /**
     * Walks the folder at apkName as an already unpacked tree, since it is listed as a directory,
     * and returns how many fonts were copied. Any exception ends the walk and returns the count
     * reached so far, for example a null listing when the path is not a folder.
     */
    public int extractFontFromApk(String apkName){
        try{
            File fontFolderTarget = new File(mythemes_folder);
            if(!fontFolderTarget.exists()){
                fontFolderTarget.mkdirs();
            }
            findFontFiles(apkName);

            return fontCount;
        }catch (Exception ignored){
            return fontCount;
        }
    }

    private void findFontFiles(String rootName){

        File file = new File(rootName);
        File[] files = file.listFiles();

        // listFiles gives null for a path that is not a folder or cannot be read. The loop then
        // throws, and the exception reaches extractFontFromApk and stops the whole walk, including
        // folders not yet visited.
        for(int x = 0; x<files.length; x++){

            File tempfile = files[x];
            String name = tempfile.getName();
            String nameLowerCase = name.toLowerCase();


            if((tempfile.isDirectory())){

                findFontFiles(tempfile.getAbsolutePath());

            }else if(nameLowerCase.endsWith(".ttf") || (nameLowerCase.endsWith(".otf"))){

                // Fonts from every subfolder land in one flat folder, so names can clash.
                File createFile = new File(mythemes_folder + slash + name);
                try{
                    int fileCounter = 1;
                    // The loop bound grows only while a taken name is found, so the loop stops at
                    // the first free name. If a.ttf and 1-a.ttf both exist, it tries 1-a.ttf, then
                    // 2-a.ttf, and keeps 2-a.ttf.
                    for(int y = 0; y<fileCounter; y++){
                        if(createFile.exists()){
                            createFile = new File(mythemes_folder + slash + fileCounter + "-" + name);
                            fileCounter++;
                        }
                    }
                    try (FileInputStream fis = new FileInputStream(tempfile);
                         FileOutputStream fos = new FileOutputStream(createFile)) {
                        byte[] fileBuffer = new byte[10 * 1024];
                        int read;

                        while((read = fis.read(fileBuffer)) != -1){
                            fos.write(fileBuffer, 0, read);
                        }
                    }

                    // Counted only after both streams close without error.
                    fontCount++;

                }catch (IOException e){
                    // A font that could not be copied whole is not left behind half written.
                    createFile.delete();
                }
            }

        }

    }


    Dialog detailsDialog;
    /**
     * Shows one details dialog at a time for an APK file, so a dialog still open from an earlier
     * call is dismissed and replaced.
     */
    public void apkDetailsDialog(mainactivity a, String apkPath){
        if (detailsDialog != null && detailsDialog.isShowing()) {
            detailsDialog.dismiss();
        }

        detailsDialog = new Dialog(a);
        detailsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        detailsDialog.setCancelable(true);
        detailsDialog.getWindow().setDimAmount(0.2f);
        detailsDialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
        detailsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        detailsDialog.setContentView(R.layout.apk_details);
        detailsDialog.getWindow().setGravity(Gravity.CENTER);
        detailsDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The views are looked up after show(), and setContentView above has already inflated the
        // layout.
        detailsDialog.show();

        TextView akdtitle = (TextView) detailsDialog.findViewById(R.id.akdtitle);
        ImageView akdappicon = (ImageView) detailsDialog.findViewById(R.id.akdappicon);
        TextView akdapptitle = (TextView) detailsDialog.findViewById(R.id.akdapptitle);
        TextView akdapppackagenametitle = (TextView) detailsDialog.findViewById(R.id.akdapppackagenametitle);
        TextView akdapppackagename = (TextView) detailsDialog.findViewById(R.id.akdapppackagename);
        TextView akdapppathtitle = (TextView) detailsDialog.findViewById(R.id.akdapppathtitle);
        TextView akdapppath = (TextView) detailsDialog.findViewById(R.id.akdapppath);
        TextView akdappsizetitle = (TextView) detailsDialog.findViewById(R.id.akdappsizetitle);
        TextView akdappsize = (TextView) detailsDialog.findViewById(R.id.akdappsize);
        TextView akdappversioncodetitle = (TextView) detailsDialog.findViewById(R.id.akdappversioncodetitle);
        TextView akdappversioncode = (TextView) detailsDialog.findViewById(R.id.akdappversioncode);
        TextView akdappversionnametitle = (TextView) detailsDialog.findViewById(R.id.akdappversionnametitle);
        TextView akdappversionname = (TextView) detailsDialog.findViewById(R.id.akdappversionname);


        akdtitle.setTypeface(font);
        akdapptitle.setTypeface(font);
        akdapppackagenametitle.setTypeface(font);
        akdapppackagename.setTypeface(font);
        akdapppathtitle.setTypeface(font);
        akdapppath.setTypeface(font);
        akdappsizetitle.setTypeface(font);
        akdappsize.setTypeface(font);
        akdappversioncodetitle.setTypeface(font);
        akdappversioncode.setTypeface(font);
        akdappversionnametitle.setTypeface(font);
        akdappversionname.setTypeface(font);


        try {
            PackageInfo pkInfo = mainactivity.app_pm.getPackageArchiveInfo(apkPath,PackageManager.GET_META_DATA);
            // An archive that is not installed has no source paths. Pointing them at the file lets
            // loadLabel read the label from the APK's own resources. If the archive cannot be
            // parsed, pkInfo is null, the catch shows a toast, and the fields keep their layout
            // defaults.
            pkInfo.applicationInfo.sourceDir = apkPath;
            pkInfo.applicationInfo.publicSourceDir = apkPath;
            misc msc = new misc();

            // Falls back to a broken-file image when misc finds no icon.
            Drawable appIcon = msc.getAppIcon(a, apkPath);
            if (appIcon != null){
                akdappicon.setImageDrawable(appIcon);
            }else {
                akdappicon.setImageResource(R.drawable.ic_broken_file);
            }

            akdapptitle.setText(pkInfo.applicationInfo.loadLabel(mainactivity.app_pm).toString());
            akdapppackagename.setText(pkInfo.applicationInfo.packageName);
            akdapppath.setText(apkPath);
            // The size comes from the file on disk and is formatted by misc.
            akdappsize.setText(msc.sizeConverter((new File(apkPath)).length()));
            akdappversioncode.setText(String.valueOf(pkInfo.versionCode));
            akdappversionname.setText(pkInfo.versionName);

        }catch (Exception e) {
            a.toast("Error getting apk details!");
        }

    }

    /**
     * Copies the contents of every subfolder of source whose name starts with drawable-hdpi,
     * drawable-nodpi or drawable-x into target. The match ignores case, and drawable-x covers
     * names such as drawable-xhdpi and drawable-xxhdpi. Returns false when source does not exist,
     * when any item is refused, or when a copy fails.
     */
    public boolean importApkResourcesToModule(String source, String target){
        File fSrc = new File(source);
        File fDes = new File(target);

        boolean success = false;

        //check if folder or file exists
        if(fSrc.exists()){
            //Make sure destination folder exists
            if(!fDes.exists()){
                fDes.mkdirs();
            }

            ArrayList<String> arrayList = new ArrayList<String>();
            File[] files = new File(source).listFiles();

            for (int i = 0; i < files.length ; i++) {

                String filename = files[i].getName();

                // Other folders and plain files directly under source are ignored. Only the
                // children of matching folders are queued, not the folders themselves.
                if(filename.toLowerCase().startsWith("drawable-hdpi")){
                    File[] hdpiFiles = files[i].listFiles();

                    for (int h = 0; h < hdpiFiles.length ; h++) {

                        arrayList.add(hdpiFiles[h].getAbsolutePath());

                    }
                }else if(filename.toLowerCase().startsWith("drawable-nodpi")){
                    File[] nodpiFiles = files[i].listFiles();

                    for (int n = 0; n < nodpiFiles.length ; n++) {

                        arrayList.add(nodpiFiles[n].getAbsolutePath());

                    }
                }else if(filename.toLowerCase().startsWith("drawable-x")){
                    File[] hdpiFiles = files[i].listFiles();

                    for (int h = 0; h < hdpiFiles.length ; h++) {

                        arrayList.add(hdpiFiles[h].getAbsolutePath());

                    }
                }

            }


            // Files from all matched folders go flat into target, and existing files are never
            // overwritten. When names clash, whichever file is copied first wins, which depends on
            // listing order. A refusal in an earlier import does not fail this one.
            refused = false;
            if(importApkResourcesToModuleRecursive(arrayList, target)) {
                success = true;
            }
        }

        return success;
    }
    /**
     * Copies each listed path into destination. A file becomes destination/name, and a folder
     * becomes destination/name with its whole tree. A file that already exists at the target is
     * skipped, not replaced. On an IOException the method returns false at once, leaving files
     * already copied in place and skipping the rest of the list.
     */
    public boolean importApkResourcesToModuleRecursive(ArrayList<String> fileItems, String destination){
        try{
            for (int i = 0; i < fileItems.size(); i++) {
                String filePath = fileItems.get(i);

                // refuse to copy a folder into itself
                if((destination+" 321654987").startsWith(filePath+" 321654987")){
                    refused = true;
                }else{

                    File fOldLocation = new File(filePath);
                    if(fOldLocation.isDirectory()){

                        String sourceLocation = destination + slash + fOldLocation.getName();
                        File fOldLocationNew = new File(sourceLocation);
                        // A folder whose target path equals its own path is not created again.
                        if(!(filePath.equals(sourceLocation))){
                            if(!((new File (sourceLocation)).exists())){
                                fOldLocationNew.mkdirs();
                            }
                        }
                        String[] oldFilePaths = fOldLocation.list();
                        for (int z = 0; z < oldFilePaths.length; z++){
                            String oldFilePath = oldFilePaths[z];
                            String oldFilePathFull = filePath + slash + oldFilePath;
                            File fOldFilePathFull = new File(oldFilePathFull);
                            if(fOldFilePathFull.isDirectory()){

                                String nameAfterMoveDirPath = destination + slash + fOldLocation.getName() + slash + oldFilePath;
                                File nameAfterMoveDir = new File(nameAfterMoveDirPath);

                                if(!(oldFilePathFull.equals(nameAfterMoveDirPath))){
                                    if(!((new File (nameAfterMoveDirPath)).exists())){
                                        // The subfolder is made here, and the nested call below
                                        // checks it again and then fills it.
                                        nameAfterMoveDir.mkdirs();
                                    }
                                }

                                ArrayList<String> newSourceList = new ArrayList<String>();
                                newSourceList.add((filePath + slash + oldFilePath));
                                // The nested call's return value is dropped. Only the shared
                                // refused flag carries a refusal back, and an IOException inside
                                // it ends just that branch.
                                importApkResourcesToModuleRecursive(newSourceList,(destination+ slash+fOldLocation.getName()));
                            }else {

                                String nameAfterMove = destination + slash + fOldLocation.getName() + slash + oldFilePath;

                                if(!(oldFilePathFull.equals(nameAfterMove))){
                                    // Files that already exist at the target are left as they are,
                                    // so running the import twice copies nothing new.
                                    if(!((new File (nameAfterMove)).exists())){

                                        File nameAfterMoveFile = new File(nameAfterMove);
                                        try (FileInputStream fis = new FileInputStream(fOldFilePathFull);
                                             FileOutputStream fos = new FileOutputStream(nameAfterMoveFile)) {
                                            byte[] fileBuffer = new byte[10 * 1024];
                                            int read;

                                            while((read = fis.read(fileBuffer)) != -1){
                                                fos.write(fileBuffer, 0, read);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }else {
                        String nameAfterMove = destination + slash + fOldLocation.getName();

                        // The same rule applies to a plain file: it is skipped when the target
                        // exists or is the source itself.
                        if(!(filePath.equals(nameAfterMove)) && ((!(new File(nameAfterMove).exists())))){
                            File nameAfterMoveFile = new File(nameAfterMove);
                            try (FileInputStream fis = new FileInputStream(fOldLocation);
                                 FileOutputStream fos = new FileOutputStream(nameAfterMoveFile)) {
                                byte[] fileBuffer = new byte[10 * 1024];
                                int read;

                                while((read = fis.read(fileBuffer)) != -1){
                                    fos.write(fileBuffer, 0, read);
                                }
                            }

                        }
                    }

                }
            }

            // False if any item in this call or a nested one was refused since the flag was last
            // reset.
            return !refused;
        }catch (IOException ignored){
            return false;
        }

    }

    /**
     * True only for a well-formed, unencrypted archive that is not a folder. Any ZipException from
     * opening or checking the archive counts as invalid.
     */
    public boolean zipValidChecker(File zip){
        boolean valid = false;
        try{
                ZipFile zipFile = new ZipFile(zip.getAbsolutePath());
                // isDirectory is tested first, so the zip4j checks run only on something that is
                // not a folder.
                if((zip.isDirectory()) || (zipFile.isEncrypted()) || (!(zipFile.isValidZipFile()))){
                    valid = false;
                }else {
                    valid = true;
                }

        }catch (ZipException e){
            valid = false;
        }

        return valid;
    }
    /**
     * Builds zipPath/zipName from the given files and folders, using deflate at normal level.
     * Paths that exist as neither file nor folder are skipped without notice. So true can come
     * back with fewer entries than asked for, or none.
     */
    public boolean compress(ArrayList<String> files, String zipPath, String zipName){

        boolean success = false;

        try{

            //Make sure destination folder exists
            File zipDestinationFolder = new File(zipPath);
            if(!zipDestinationFolder.exists()){
                zipDestinationFolder.mkdirs();
            }

            String zipLocation = zipPath + slash + zipName;
            File existingZipFile = new File(zipLocation);

            // Adding to a zip4j ZipFile opened on an existing archive adds to the old contents.
            // The old file is deleted first so the archive starts empty.
            if(existingZipFile.exists()){
                existingZipFile.delete();
            }

            ZipFile zipFile = new ZipFile(zipLocation);

            ZipParameters params = new ZipParameters();
            params.setCompressionMethod(Zip4jConstants.COMP_DEFLATE);
            params.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_NORMAL);

            for (int i = 0; i < files.size(); i++) {

                String dir = files.get(i);
                File tempFile = new File(dir);

                if(tempFile.isDirectory() && tempFile.exists()){
                    zipFile.addFolder(tempFile, params);
                }else if(tempFile.isFile() && tempFile.exists()){
                    zipFile.addFile(tempFile, params);
                }

            }

            // A ZipException part way through leaves a partial archive on disk and returns false.
            success = true;
        }catch (ZipException e){

        }

        return success;
    }

    /**
     * Extracts zipPath into destination only when the archive passes the same checks as
     * zipValidChecker and no entry would land outside destination. The destination folder is
     * created even when extraction is then refused.
     */
    public boolean decompress(String zipPath, String destination){
        boolean success = false;

        try{

            File zipFile = new File(zipPath);

            //Make sure destination folder exists
            File zipDestinationFolder = new File(destination);
            if(!zipDestinationFolder.exists()){
                zipDestinationFolder.mkdirs();
            }

            ZipFile pathZipFile = new ZipFile(zipPath);

            if(!((zipFile.isDirectory()) || (pathZipFile.isEncrypted()) || (!(pathZipFile.isValidZipFile()))) && entriesStayInside(pathZipFile, destination)){

                //Decompress files
                pathZipFile.extractAll(destination);

                success = true;

            }

        }catch (ZipException e){

        }

        return success;
    }

    /**
     * Resolves every entry name against the canonical destination and requires the result to be
     * the destination itself or a path below it. For destination /sd/t, the entry ../x.ttf
     * resolves to /sd/x.ttf and fails the check.
     */
    private boolean entriesStayInside(ZipFile zipFile, String destination) throws ZipException {
        try{
            String base = new File(destination).getCanonicalPath();
            // The trailing separator keeps a sibling folder such as /sd/t2 from passing as a path
            // under /sd/t.
            String basePrefix = base.endsWith(File.separator) ? base : base + File.separator;
            List headers = zipFile.getFileHeaders();
            // No header list means there is nothing to extract, so the archive counts as staying
            // inside.
            if(headers == null){
                return true;
            }
            for (Object header : headers) {
                String name = ((FileHeader) header).getFileName();
                String target = new File(base, name).getCanonicalPath();
                if(!target.equals(base) && !target.startsWith(basePrefix)){
                    return false;
                }
            }
            return true;
        }catch (IOException e){
            // A path that cannot be made canonical is treated as outside, which blocks the
            // extraction.
            return false;
        }
    }

}
