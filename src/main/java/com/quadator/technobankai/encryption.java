/*
 * Provides the app's reversible text encodings, AES file encryption and a dialog for editing
 * profile values. encdec and encdecsuid put a digit-to-letter substitution (solid_enc and
 * solid_dec) under Base64, and simple_encdec wraps Base64 text in a fixed prefix and suffix and
 * encodes it again. encFile, encdecBorder and the profile-detail methods stream files through a
 * CipherInputStream: encFile keys it with the caller's key joined to mainactivity.skye, and the
 * others use mainactivity.generalKye. generator builds a dialog whose save listener checks the
 * fields, writes tagged text to a temporary file and passes it to encProfileDetails, which
 * encrypts it and deletes the plain file. Fonts and paths are copied from mainactivity's static
 * fields when an instance is built, so those must be set first.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.provider.DocumentFile;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public class encryption {

    /**
     * Read once, when the instance is built; later changes to mainactivity.font_regular are not
     * seen by this object's dialogs.
     */
    Typeface font_regular = mainactivity.font_regular;

    /**
     * Copied at construction like the font. encFile compares g_path with internalStorage to choose
     * between DocumentFile and plain File output.
     */
    String internalStorage = mainactivity.internalStorage;
    String slash = mainactivity.slash;
    /**
     * Suffix that encFile appends to encrypted file names and strips again when decrypting.
     */
    String ext = mainactivity.encExt;
    String g_path = mainactivity.g_path;

    /**
     * Kept so that a second call to generator dismisses a dialog that is still showing before
     * building a new one.
     */
    Dialog generatorDialog;

    /**
     * Decodes each semicolon-separated entry with encdec variant 1 and parses it as an int. The
     * entry's position selects which mainactivity static receives it. encdec returns "" on
     * failure, which makes parseInt throw, so any bad entry yields false. Fields assigned before
     * the failing entry keep their new values.
     */
    public boolean extractCoins(mainactivity activity) {
        try{
            // Fifteen entries, one per index 0 to 14 in the branches below. Adding, removing or
            // reordering an entry shifts every later value into a different field.
            String[] coins = ("Z0pK;aUo=;Z0pK;aUo=;aUpKSg==;ZWFKSg==;aUphSko=;UUphSko=;T0phSko=;TUphSko=;S0pKSko=;UUo=;aUo=;aUpK;aUpK").split(";");

            for (int b = 0; b < coins.length; b++) {
                // Trimming lets the list keep spaces around the semicolons without breaking Base64
                // decoding or parseInt.
                String value = coins[b].trim();
                if (b == 0) {
                    mainactivity.first_coins = Integer.parseInt(encdec(1,value));
                } else if (b == 1) {
                    mainactivity.buildthemecoins = Integer.parseInt(encdec(1,value));
                } else if (b == 2) {
                    mainactivity.first_gems = Integer.parseInt(encdec(1,value));
                } else if (b == 3) {
                    mainactivity.buildtheme_gems = Integer.parseInt(encdec(1,value));
                } else if (b == 4) {
                    mainactivity.amateurcoins = Integer.parseInt(encdec(1,value));
                } else if (b == 5) {
                    mainactivity.elitecoins = Integer.parseInt(encdec(1,value));
                } else if (b == 6) {
                    mainactivity.legendarycoins = Integer.parseInt(encdec(1,value));
                } else if (b == 7) {
                    mainactivity.professionalcoins = Integer.parseInt(encdec(1,value));
                } else if (b == 8) {
                    mainactivity.grandmastercoins = Integer.parseInt(encdec(1,value));
                } else if (b == 9) {
                    mainactivity.contributor = Integer.parseInt(encdec(1,value));
                } else if (b == 10) {
                    mainactivity.veteran = Integer.parseInt(encdec(1,value));
                } else if (b == 11) {
                    mainactivity.level_limit = Integer.parseInt(encdec(1,value));
                } else if (b == 12) {
                    mainactivity.stars_limit = Integer.parseInt(encdec(1,value));
                } else if (b == 13) {
                    mainactivity.stars_add_coins_price = Integer.parseInt(encdec(1,value));
                } else if (b == 14) {
                    mainactivity.stars_add_gems_price = Integer.parseInt(encdec(1,value));
                }
            }

            return true;
        }catch (Exception e){
            return false;
        }
    }

    /**
     * Variant 0 encodes and any other value decodes. Encoding runs solid_enc, prepends "J",
     * Base64-encodes as UTF-8, writes each "=" as "I7" and splits the result into dash-separated
     * groups of four. Decoding undoes these steps in reverse order. Any exception yields "",
     * because result is only set at the end of a branch.
     */
    public String encdecsuid(int variant, String value) {
        String result = "";
        try{
            if (variant == 0) {
                String inter = solid_enc(value);

                // The marker goes on after the substitution, so it is never changed into a digit.
                // On decoding it is stripped before solid_dec runs; otherwise it would come back
                // as a leading "0".
                inter = new StringBuffer().append("J").append(inter).toString();

                // Padding characters are stored as "I7", and decoding turns every "I7" back into
                // "=". The trim removes the newline that Base64.DEFAULT appends.
                value = android.util.Base64.encodeToString(inter.getBytes("UTF-8"), Base64.DEFAULT).replaceAll("=", "I7");
                value = value.trim();

                String done = "";

                // split the encoded value into groups of four separated by dashes
                while (value.length() > 0) {
                    // The last group of up to four characters is appended with no dash after it.
                    // For example, "ABCDEFGHIJ" becomes "ABCD-EFGH-IJ" and "ABCDEFGH" becomes
                    // "ABCD-EFGH".
                    if (value.length() <= 4) {
                        done = new StringBuffer().append(done).append(value).toString();
                        break;
                    } else {
                        String head = value.substring(0, 4);
                        value = value.substring(4);

                        head = new StringBuffer().append(head).append("-").toString();

                        done = new StringBuffer().append(done).append(head).toString();
                    }
                }

                done = done.trim();

                result = done;
            } else {
                // Dashes are removed before "I7" is mapped back, so a pair split across a group
                // boundary, as in "I-7", is still rejoined.
                value = value.replaceAll("-", "").trim();
                value = value.replaceAll("I7", "=");

                byte[] data = Base64.decode(value, Base64.DEFAULT);
                String text = new String(data, "UTF-8");

                // Only the first "J" is removed. That is the marker at the front; any later "J"
                // came from a 0 digit and solid_dec restores it.
                text = text.replaceFirst("J", "");
                text = solid_dec(text);

                result = text;
            }

            result = result.trim();
        }catch (Exception e){

        }
        return result;
    }

    /**
     * Same scheme as encdecsuid, but without the "J" marker, the padding swap or the dash
     * grouping. Variant 0 runs solid_enc and then Base64. Any other variant runs Base64 decoding,
     * then solid_dec, then trim. Exceptions yield "", and extractCoins depends on that to fail.
     */
    public String encdec(int variant, String value) {
        String result = "";
        try{
            if (variant == 0) {
                String inter = solid_enc(value);

                value = android.util.Base64.encodeToString(inter.getBytes("UTF-8"), Base64.DEFAULT);
                value = value.trim();

                result = value;
            } else {
                byte[] data = Base64.decode(value, Base64.DEFAULT);
                String text = new String(data, "UTF-8");

                value = solid_dec(text);
                value = value.trim();

                result = value;
            }
        }catch (Exception ignored){
        }
        return result;
    }

    /**
     * Maps each digit to its own letter and leaves other characters unchanged. For example, "2024"
     * becomes "QJQO". The order of the replacements does not matter, because no produced letter is
     * a digit that a later rule would match.
     */
    private String solid_enc(String value) {

        value = value.replaceAll("0", "J");
        value = value.replaceAll("1", "i");
        value = value.replaceAll("2", "Q");
        value = value.replaceAll("3", "g");
        value = value.replaceAll("4", "O");
        value = value.replaceAll("5", "e");
        value = value.replaceAll("6", "M");
        value = value.replaceAll("7", "c");
        value = value.replaceAll("8", "K");
        value = value.replaceAll("9", "a");

        return value;
    }

    /**
     * Maps the ten letters back to digits, so "QJQO" returns to "2024". Every J, i, Q, g, O, e, M,
     * c, K or a in the input becomes a digit. A round trip is exact only for text without those
     * letters, such as the numeric strings that extractCoins reads.
     */
    private String solid_dec(String value) {

        value = value.replaceAll("J", "0");
        value = value.replaceAll("i", "1");
        value = value.replaceAll("Q", "2");
        value = value.replaceAll("g", "3");
        value = value.replaceAll("O", "4");
        value = value.replaceAll("e", "5");
        value = value.replaceAll("M", "6");
        value = value.replaceAll("c", "7");
        value = value.replaceAll("K", "8");
        value = value.replaceAll("a", "9");

        return value;
    }

    /**
     * simple_encdec strips these by length alone, without checking them. Changing either one makes
     * values encoded earlier decode wrongly.
     */
    String prefix = "mZ";
    String suffix = "Hy";

    /**
     * Variant 0 Base64-encodes the UTF-8 text, wraps it as prefix + inner + suffix and
     * Base64-encodes that again. Decoding reverses the steps. Blank input returns "" without
     * encoding. Any exception, such as a decoded string shorter than prefix plus suffix, also
     * yields "".
     */
    public String simple_encdec(int variant, String value) {

        String result = "";

        if (value.trim().isEmpty()) {
            return result;
        } else {
            try {

                if (variant == 0) {
                    String interim = android.util.Base64.encodeToString(value.getBytes("UTF-8"), Base64.DEFAULT);
                    interim = new StringBuffer().append(prefix).append(interim).toString();
                    interim = new StringBuffer().append(interim).append(suffix).toString();
                    interim = android.util.Base64.encodeToString(interim.getBytes("UTF-8"), Base64.DEFAULT);
                    interim = interim.trim();

                    result = interim;
                } else {
                    byte[] data1 = Base64.decode(value, Base64.DEFAULT);
                    String data = new String(data1, "UTF-8");

                    // Removes two characters from each end by position. For example, "mZabcHy"
                    // leaves "abc", whatever those end characters actually are.
                    data = data.substring(prefix.length(), (data.length() - suffix.length()));
                    data1 = Base64.decode(data, Base64.DEFAULT);
                    data = new String(data1, "UTF-8");

                    data = data.trim();

                    result = data;
                }

            } catch (Exception e) {

            }
        }

        return result;
    }

    /**
     * Variant 0 encrypts each path to the same name plus ext and deletes the original. Any other
     * variant decrypts a name ending in ext back to the name without it and deletes the encrypted
     * file. Returns true only if every path is done. An exception stops at that file, leaves the
     * earlier files already converted and returns false.
     */
    public boolean encFile(mainactivity activity, int variant, ArrayList<String> paths, String key) {
        boolean result = false;
        try{
            // The key bytes come from key followed by mainactivity.skye in the platform charset.
            // AES accepts only 16, 24 or 32 bytes, so any other total length makes cipher.init
            // throw, and the method returns false.
            byte[] rawKey = new StringBuffer().append(key).append(mainactivity.skye).toString().getBytes();
            SecretKeySpec keySpec = new SecretKeySpec(rawKey, "AES");
            Cipher cipher = Cipher.getInstance("AES");

            // Outside internalStorage, output files are created and deleted through the
            // DocumentFile folder and the content resolver, while input is still read with
            // FileInputStream. findFile looks names up directly in that folder, and it returns
            // null when a name is missing, which ends up as a false result.
            if (!g_path.startsWith(internalStorage)){
                DocumentFile folder = new misc().folderGrantPermission(g_path);
                if (variant == 0) {
                    for (int c = 0; c < paths.size(); c++) {
                        File inputFile = new File(paths.get(c));
                        String finName = inputFile.getName();
                        String outp = inputFile.getParent() + slash + finName;

                        outp += ext;

                        File outFile = new File(outp);
                        if (outFile.exists()) {
                            DocumentFile file_g = folder.findFile(outFile.getName());
                            file_g.delete();
                        }

                        DocumentFile documentFile = folder.createFile(null, outFile.getName());

                        // The cipher is reinitialised for every file, so each output starts a
                        // fresh encryption rather than continuing the previous file's state.
                        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

                        // CipherInputStream encrypts as it is read. It emits the final padded
                        // block only when the source reaches its end, so the loop must read until
                        // -1.
                        try (FileInputStream inputStream = new FileInputStream(inputFile);
                             CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                             OutputStream outputStream = activity.getContentResolver().openOutputStream(documentFile.getUri())) {
                            byte[] buf = new byte[10 * 1024];
                            for (int ch = cipherInputStream.read(buf); ch != -1; ch = cipherInputStream.read(buf)) {
                                outputStream.write(buf, 0, ch);
                            }
                        }

                        // Runs only after try-with-resources has closed the output, so the
                        // original is removed only once the encrypted copy is fully written.
                        DocumentFile file_g = folder.findFile(finName);
                        file_g.delete();
                    }
                    result = true;
                } else {
                    for (int c = 0; c < paths.size(); c++) {
                        File inputFile = new File(paths.get(c));
                        String finName = inputFile.getName();

                        // Only a name ending in the extension is decrypted, to that name without it.
                        if (!finName.endsWith(ext))
                            throw new IOException(finName + " is not encrypted");
                        // For example, "a.jpg" with ext appended decrypts back to "a.jpg", by
                        // cutting exactly ext.length() characters from the end.
                        finName = finName.substring(0, finName.length() - ext.length());

                        String outp = inputFile.getParent() + slash + finName;

                        File outFile = new File(outp);
                        if (outFile.exists()) {
                            DocumentFile file_g = folder.findFile(outFile.getName());
                            file_g.delete();
                        }

                        DocumentFile documentFile = folder.createFile(null, outFile.getName());

                        // Decrypting with a key other than the one used to encrypt usually fails
                        // at the final block. The exception is caught below, so the method returns
                        // false, and the encrypted file is not deleted.
                        cipher.init(Cipher.DECRYPT_MODE, keySpec);

                        try (FileInputStream inputStream = new FileInputStream(inputFile);
                             CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                             OutputStream outputStream = activity.getContentResolver().openOutputStream(documentFile.getUri())) {
                            byte[] buf = new byte[10 * 1024];
                            for (int ch = cipherInputStream.read(buf); ch != -1; ch = cipherInputStream.read(buf)) {
                                outputStream.write(buf, 0, ch);
                            }
                        }

                        // Deletes the encrypted input, looked up by its own name, only after its
                        // decrypted copy has been closed.
                        DocumentFile file_g = folder.findFile(inputFile.getName());
                        file_g.delete();
                    }
                    result = true;
                }
            }else{
                // Inside internalStorage, plain File streams write the output directly, with no
                // DocumentFile lookups.
                if (variant == 0) {
                    for (int c = 0; c < paths.size(); c++) {
                        File inputFile = new File(paths.get(c));
                        String finName = inputFile.getName();
                        String outp = inputFile.getParent() + slash + finName;

                        outp += ext;

                        File outFile = new File(outp);
                        if (outFile.exists()) {
                            outFile.delete();
                        }

                        cipher.init(Cipher.ENCRYPT_MODE, keySpec);

                        try (FileInputStream inputStream = new FileInputStream(inputFile);
                             CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                             FileOutputStream outputStream = new FileOutputStream(outFile)) {
                            byte[] buf = new byte[10 * 1024];
                            for (int ch = cipherInputStream.read(buf); ch != -1; ch = cipherInputStream.read(buf)) {
                                outputStream.write(buf, 0, ch);
                            }
                        }

                        // Deleted only after the encrypted output stream has been closed
                        // successfully.
                        inputFile.delete();
                    }
                    result = true;
                } else {
                    for (int c = 0; c < paths.size(); c++) {
                        File inputFile = new File(paths.get(c));
                        String finName = inputFile.getName();

                        // Only a name ending in the extension is decrypted, to that name without it.
                        if (!finName.endsWith(ext))
                            throw new IOException(finName + " is not encrypted");
                        finName = finName.substring(0, finName.length() - ext.length());

                        String outp = inputFile.getParent() + slash + finName;

                        File outFile = new File(outp);
                        if (outFile.exists()) {
                            outFile.delete();
                        }

                        cipher.init(Cipher.DECRYPT_MODE, keySpec);

                        try (FileInputStream inputStream = new FileInputStream(inputFile);
                             CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                             FileOutputStream outputStream = new FileOutputStream(outFile)) {
                            byte[] buf = new byte[10 * 1024];
                            for (int ch = cipherInputStream.read(buf); ch != -1; ch = cipherInputStream.read(buf)) {
                                outputStream.write(buf, 0, ch);
                            }
                        }

                        // The encrypted input is removed only after decryption has read it to the
                        // end without an exception.
                        inputFile.delete();
                    }
                    result = true;
                }
            }

        }catch (Exception e){

        }
        return result;
    }

    /**
     * Variant 0 encrypts inputPath into outputPath with mainactivity.generalKye. Any other variant
     * ignores inputPath, decrypts outputPath into a Bitmap and shows it in image. Returns false if
     * the file is missing, the data does not decode to an image, or any step throws.
     */
    public boolean encdecBorder(mainactivity activity, int variant, ImageView image, String inputPath, String outputPath) {

        byte[] generalKeyRaw = mainactivity.generalKye.getBytes();
        SecretKeySpec generalKey = new SecretKeySpec(generalKeyRaw, "AES");
        File outputfile = new File(outputPath);
        try {

            // Any existing output is removed first so the new encrypted border fully replaces it.
            if (variant == 0) {

                if (outputfile.exists()) {
                    outputfile.delete();
                }

                File inputFile = new File(inputPath);

                Cipher cipher = Cipher.getInstance("AES");

                cipher.init(Cipher.ENCRYPT_MODE, generalKey);

                try (FileInputStream inputStream = new FileInputStream(inputFile);
                     CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                     FileOutputStream outputStream = new FileOutputStream(outputfile)) {
                    byte[] buf = new byte[10 * 1024];
                    for (int ch = cipherInputStream.read(buf); ch != -1; ch = cipherInputStream.read(buf)) {
                        outputStream.write(buf, 0, ch);
                    }
                }

                return true;

            } else {

                // Showing needs the encrypted file at outputPath. Without it, no stream is opened
                // and image is left unchanged.
                if (!outputfile.exists()) {
                    return false;
                }

                Cipher cipher = Cipher.getInstance("AES");

                cipher.init(Cipher.DECRYPT_MODE, generalKey);

                Bitmap bitmap;
                try (FileInputStream inputStream = new FileInputStream(outputfile);
                     CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher)) {
                    // BitmapFactory reads straight from the decrypting stream, so no decrypted
                    // copy is ever written to disk. It returns null when the bytes are not a
                    // supported image.
                    bitmap = BitmapFactory.decodeStream(cipherInputStream);
                }

                if (bitmap != null) {

                    image.setImageDrawable(new BitmapDrawable(bitmap));
                    return true;
                } else {
                    return false;
                }

            }

        } catch (Exception e) {
            // Only a half-written encrypted border is removed; in showing, outputPath is the
            // user's own border file.
            if (variant == 0)
                outputfile.delete();
            return false;
        }

    }

    /**
     * Decrypts inputFile with generalKye and returns its lines joined with "\n", then trimmed. A
     * missing file or any failure yields "". It reads files written by encProfileDetails.
     */
    public String decProfileDetails(mainactivity activity, File inputFile) {

        byte[] generalKeyRaw = mainactivity.generalKye.getBytes();
        SecretKeySpec generalKey = new SecretKeySpec(generalKeyRaw, "AES");

        String result = "";

        try {
            if (inputFile.exists()) {
            } else {
                return result;
            }

            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.DECRYPT_MODE, generalKey);

            StringBuilder content = new StringBuilder();
            String line = "";

            try (FileInputStream fileInputStream = new FileInputStream(inputFile);
                 CipherInputStream cipherInputStream = new CipherInputStream(fileInputStream, cipher);
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(cipherInputStream))) {
                // readLine drops each line's terminator, and the loop adds "\n" back. As a result,
                // "\r\n" endings come back as "\n", and the trailing newline is trimmed away
                // afterwards.
                while ((line = bufferedReader.readLine()) != null) {

                    content.append(line);
                    content.append("\n");
                }
            }

            result = content.toString();

            result = result.trim();
        } catch (Exception e) {

        }

        return result;
    }

    /**
     * Encrypts inputFile into outputfile with generalKye. It deletes inputFile whether or not
     * encryption succeeds, so the plain temporary file is not left behind. Callers must not need
     * inputFile after calling this. On failure, outputfile may hold a partial result.
     */
    public boolean encProfileDetails(mainactivity activity, File inputFile, File outputfile) {

        byte[] generalKeyRaw = mainactivity.generalKye.getBytes();
        SecretKeySpec generalKey = new SecretKeySpec(generalKeyRaw, "AES");

        try {

            if (outputfile.exists()) {
                outputfile.delete();
            }

            Cipher cipher = Cipher.getInstance("AES");

            cipher.init(Cipher.ENCRYPT_MODE, generalKey);

            try (FileInputStream inputStream = new FileInputStream(inputFile);
                 CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cipher);
                 FileOutputStream outputStream = new FileOutputStream(outputfile)) {
                byte[] buf = new byte[10 * 1024];
                for (int ch = cipherInputStream.read(buf); ch != -1; ch = cipherInputStream.read(buf)) {
                    outputStream.write(buf, 0, ch);
                }
            }

            inputFile.delete();
            return true;

        } catch (Exception e) {
            inputFile.delete();
            return false;
        }
    }

    /**
     * Builds and shows the generator dialog, then looks up its views and attaches the clear and
     * save listeners. The views can only be found after setContentView, so the lookups must stay
     * after it. The listeners receive the EditTexts directly rather than looking them up again
     * later.
     */
    public void generator(mainactivity activity) {
        if (generatorDialog != null && generatorDialog.isShowing()) {
            generatorDialog.dismiss();
        }

        generatorDialog = new Dialog(activity);
        generatorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        generatorDialog.setCancelable(true);
        generatorDialog.getWindow().setDimAmount(0.2f);
        // The animation style is set on the window's attributes object before show, so it applies
        // when the dialog opens.
        generatorDialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
        generatorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        generatorDialog.setContentView(R.layout.coins_generator);
        generatorDialog.getWindow().setGravity(Gravity.CENTER);
        // Makes the dialog full width and as tall as its content. This is set after setContentView
        // so the layout's own sizing does not override it.
        generatorDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        generatorDialog.show();

        TextView title = (TextView) generatorDialog.findViewById(R.id.gc_title);
        TextView desc = (TextView) generatorDialog.findViewById(R.id.gc_desc);
        EditText coins = (EditText) generatorDialog.findViewById(R.id.gc_coins);
        EditText gems = (EditText) generatorDialog.findViewById(R.id.gc_gems);
        EditText level = (EditText) generatorDialog.findViewById(R.id.gc_level);
        EditText stars = (EditText) generatorDialog.findViewById(R.id.gc_stars);
        EditText vip = (EditText) generatorDialog.findViewById(R.id.gc_gvip);
        TextView clear = (TextView) generatorDialog.findViewById(R.id.gc_clear);
        TextView save = (TextView) generatorDialog.findViewById(R.id.gc_save);

        title.setTypeface(font_regular);
        desc.setTypeface(font_regular);
        coins.setTypeface(font_regular);
        gems.setTypeface(font_regular);
        level.setTypeface(font_regular);
        stars.setTypeface(font_regular);
        vip.setTypeface(font_regular);
        save.setTypeface(font_regular);
        clear.setTypeface(font_regular);

        clear.setOnClickListener(new ClearClickListener(coins, gems, level, stars, vip, activity));

        save.setOnClickListener(new GenerateClickListener(activity, coins, gems, level, stars, vip));
    }

    /**
     * Empties all five input fields, shows a toast and plays mainactivity.mp when in_app is set.
     * It writes no files and changes no stored values.
     */
    class ClearClickListener implements View.OnClickListener {
        private final EditText coins;
        private final EditText gems;
        private final EditText level;
        private final EditText stars;
        private final EditText vip;
        private final mainactivity activity;

        ClearClickListener(EditText coins, EditText gems, EditText level, EditText stars, EditText vip, mainactivity activity) {
            this.coins = coins;
            this.gems = gems;
            this.level = level;
            this.stars = stars;
            this.vip = vip;
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {

            coins.setText(null);
            gems.setText(null);
            level.setText(null);
            stars.setText(null);
            vip.setText(null);

            activity.toast("Cleared!");

            if (mainactivity.in_app) {
                mainactivity.mp.start();
            }
        }
    }

    /**
     * On save, checks each non-empty field and writes the VIP backup and the coins log. Only after
     * the log is written does it update the mainactivity values. It reads the EditTexts at click
     * time, so it always uses the current text.
     */
    class GenerateClickListener implements View.OnClickListener {
        private final mainactivity activity;
        private final EditText coins;
        private final EditText gems;
        private final EditText level;
        private final EditText stars;
        private final EditText vip;

        GenerateClickListener(mainactivity activity, EditText coins, EditText gems, EditText level, EditText stars, EditText vip) {
            this.activity = activity;
            this.coins = coins;
            this.gems = gems;
            this.level = level;
            this.stars = stars;
            this.vip = vip;
        }

        @Override
        public void onClick(View v) {

            // Starts from the current values, so a blank field keeps its existing value in the log
            // that is written.
            int r_coins = mainactivity.mycoins;
            int r_gems = mainactivity.mygems;
            int r_level = mainactivity.mylvl;
            int r_stars = mainactivity.mystars;
            boolean isUpdated = false;

            String s_coins = coins.getText().toString().trim();
            String s_gems = gems.getText().toString().trim();
            String s_level = level.getText().toString().trim();
            String s_stars = stars.getText().toString().trim();
            String s_vip = vip.getText().toString().trim();

            // If all five fields are blank, there is nothing to save, so only an error toast and
            // mpe are played.
            if (s_coins.isEmpty() && s_gems.isEmpty() && s_level.isEmpty() && s_stars.isEmpty() && s_vip.isEmpty()) {
                activity.toast("Empty fields!");
                if (mainactivity.in_app) {
                    mainactivity.mpe.start();
                }
            } else {

                // Every check runs before anything is written. An invalid field returns early, so
                // no field from that click is saved.
                if (!s_coins.isEmpty()) {
                    // Allowing at most six characters keeps the parsed value at or below 999999,
                    // well inside int range.
                    if (s_coins.length() > 6) {
                        activity.toast("Too much for coins!");
                        if (mainactivity.in_app) {
                            mainactivity.mpe.start();
                        }
                        return;
                    } else {
                        isUpdated = true;
                        r_coins = Integer.parseInt(s_coins);
                    }
                }

                if (!s_gems.isEmpty()) {
                    if (s_gems.length() > 6) {
                        activity.toast("Too much for gems!");
                        if (mainactivity.in_app) {
                            mainactivity.mpe.start();
                        }
                        return;
                    } else {
                        isUpdated = true;
                        r_gems = Integer.parseInt(s_gems);
                    }
                }

                if (!s_level.isEmpty()) {
                    // Uses two checks. The length limit keeps parseInt small, and the range check
                    // rejects values like "150", which pass the three-character limit but exceed
                    // 100.
                    if (s_level.length() > 3) {
                        activity.toast("Too much for level!");
                        if (mainactivity.in_app) {
                            mainactivity.mpe.start();
                        }
                        return;
                    } else {
                        if (Integer.parseInt(s_level) > 100) {
                            activity.toast("Level 0-100 only!");
                            if (mainactivity.in_app) {
                                mainactivity.mpe.start();
                            }
                            return;
                        } else {
                            isUpdated = true;
                            r_level = Integer.parseInt(s_level);
                        }
                    }
                }

                if (!s_stars.isEmpty()) {
                    // Uses the same pattern as level. "11" passes the two-character limit but
                    // fails the range check.
                    if (s_stars.length() > 2) {
                        activity.toast("Too much for stars!");
                        if (mainactivity.in_app) {
                            mainactivity.mpe.start();
                        }
                        return;
                    } else {
                        if (Integer.parseInt(s_stars) > 10) {
                            activity.toast("Stars 0-10 only!");
                            if (mainactivity.in_app) {
                                mainactivity.mpe.start();
                            }
                            return;
                        } else {
                            isUpdated = true;
                            r_stars = Integer.parseInt(s_stars);
                        }
                    }
                }

                // Writes "<isvip>value</isvip>" to .vip.tmp and encrypts it into .vip, which also
                // deletes the tmp file. It then compresses .vip into VIP-<value>.zip in
                // main_folder and removes .vip, leaving only the zip.
                if (!s_vip.isEmpty()) {
                    try {
                        File dir_folder = new File(mainactivity.main_folder);
                        File bkpFile = new File((new StringBuffer().append(mainactivity.main_folder).append("/" + ".vip").toString()));
                        File bkpFile_temp = new File((new StringBuffer().append(mainactivity.main_folder).append("/" + ".vip.tmp").toString()));

                        if (!dir_folder.exists()) {
                            dir_folder.mkdirs();
                        }

                        // Removes leftovers from an earlier run so that neither the writer nor the
                        // encryption meets an existing file.
                        bkpFile_temp.delete();
                        bkpFile.delete();

                        FileWriter writer = new FileWriter(bkpFile_temp);
                        String toWrite = new StringBuffer().append(new StringBuffer().append("<isvip>").append(s_vip).toString()).append("</isvip>").toString();
                        writer.append(toWrite);
                        writer.flush();
                        writer.close();

                        encProfileDetails(activity, bkpFile_temp, bkpFile);

                        // For example, a VIP entry of "7" produces "VIP-7.zip". Any older zip with
                        // that name is deleted first.
                        String zipny = new StringBuffer().append(new StringBuffer().append("VIP-").append(s_vip).toString()).append(".zip").toString();
                        File zipFilePath = new File(new StringBuffer().append(new StringBuffer().append(mainactivity.main_folder).append(slash).toString()).append(zipny).toString());

                        zipFilePath.delete();

                        zip zipper = new zip();
                        ArrayList<String> paths = new ArrayList<>();
                        paths.add(bkpFile.getAbsolutePath());
                        zipper.compress(paths, zipFilePath.getParent(), zipFilePath.getName());
                        bkpFile.delete();

                    } catch (IOException e) {
                        activity.toast("Error generating vip backup!");
                        if (mainactivity.in_app) {
                            mainactivity.mpe.start();
                        }
                        return;
                    }
                }

                // Runs when at least one of coins, gems, level or stars was entered. It writes all
                // four values, including unchanged ones, so the log always holds a complete set.
                if (isUpdated) {

                    try {
                        File bkpFile = new File(mainactivity.coins_log);
                        File bkpFile_temp = new File(mainactivity.coins_templog);

                        if (!bkpFile.getParentFile().exists()){
                            bkpFile.getParentFile().mkdirs();
                        }

                        FileWriter writer = new FileWriter(bkpFile_temp);

                        // For example, coins 500, gems 20, stars 3 and level 12 give
                        // "<coins>500</coins>\n<gems>20</gems>\n<stars>3</stars>\n<level>12</level>".
                        // Stars come before level.
                        String toWrite = new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append(new StringBuffer().append("<coins>").append(r_coins).toString()).append("</coins>\n<gems>").toString()).append(r_gems).toString()).append("</gems>\n<stars>").toString()).append(r_stars).toString()).append("</stars>\n<level>").toString()).append(r_level).toString()).append("</level>").toString();

                        writer.append(toWrite);
                        writer.flush();
                        writer.close();

                        // A failed encryption raises an IOException here, so the in-memory values
                        // below stay as they were and "Cannot generate!" is shown.
                        if (!encProfileDetails(activity, bkpFile_temp, bkpFile))
                            throw new IOException("The coins log was not written");

                        // The values in memory change only after the encrypted log exists, so they
                        // match what is on disk before rankReader runs.
                        mainactivity.mycoins = r_coins;
                        mainactivity.mygems = r_gems;
                        mainactivity.mylvl = r_level;
                        mainactivity.mystars = r_stars;

                        new ProgressManager().rankReader(activity);
                    } catch (IOException e) {
                        activity.toast("Cannot generate!");
                        return;
                    }
                }

                // "VIP Backup generated" appears only when the VIP field was the only one filled
                // in. Every other successful save shows "Success".
                if (!isUpdated && !s_vip.isEmpty()) {
                    activity.toast("VIP Backup generated");
                } else {
                    activity.toast("Success");
                }

                if (mainactivity.in_app) {
                    mainactivity.mp.start();
                }
            }

        }
    }

}
