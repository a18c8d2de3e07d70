/*
 * Starts the activity on a storage with two folders and two files, checks the first listing and
 * its order, then draws the whole window into a bitmap and writes it as a PNG in the target folder
 * of the working directory.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program in its host on a storage with a few folders and files, and saves the main
 * screen as target/launch.png.
 */
public class Launch extends AppTest {
	@Override
	protected void prepare() throws Exception {
		new File(storage, "Download").mkdirs();
		new File(storage, "Music").mkdirs();
		write("notes.txt", "hello");
		write("colors.xml", "<resources/>");
	}

	@Test
	public void mainScreenShowsTheStorage() throws Exception {
		assertEquals(storage.getAbsolutePath(), mainactivity.g_path);
		assertEquals("Download", mainactivity.FMarrays.get(0).getName());
		// Folders list first, so Download and Music take rows 0 and 1 and row 3 is one of the two
		// files.
		assertTrue(mainactivity.FMarrays.get(3).isFile());
		View screen = activity.getWindow().getDecorView();
		// The decor view already has a size from the layout pass run by setup(); with native
		// graphics mode the drawing is real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/launch.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
