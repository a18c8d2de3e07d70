/*
 * Gives each test a fresh mainactivity under Robolectric. start() fixes the media info, finds the
 * emulated external storage, lets the subclass write its files through prepare(), and only then
 * builds and sets up the activity, so its first listing already sees those files. The helpers then
 * drive the screen as a user would, by tapping list rows, dialog views and choice rows. Each
 * action ends by idling the main looper, so posted work and newly shown dialogs exist before the
 * next assertion. Services the activity starts are not run on their own; runService() runs them
 * one at a time, in the order they were started.
 */
package com.quadator.technobankai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * Starts mainactivity on an emulated storage that each test fills first in prepare(), and runs
 * the services the activity starts as the host would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected mainactivity activity;
	protected File storage;

	@Before
	public void start() throws Exception {
		// Every media source reports a duration of 200 and no preparation delay, so any sound the
		// activity plays has known media info.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
		storage = Environment.getExternalStorageDirectory();
		// Must come before buildActivity: setup() lists the storage at once, and files written
		// later would only show after a new listing.
		prepare();
		activity = Robolectric.buildActivity(mainactivity.class).setup().get();
	}

	/** Files the test needs before the start. */
	protected void prepare() throws Exception {
	}

	protected File write(String path, String text) throws IOException {
		File f = new File(storage, path);
		// Creates any missing folders on the way; a bare name has storage itself as its parent,
		// which already exists.
		f.getParentFile().mkdirs();
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	protected static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the next service the activity started, delivers its broadcast and ends it (its toast). */
	protected void runService() {
		// Takes the oldest started service off the queue, so calling this twice runs two services
		// in the order they were started.
		Intent intent = shadowOf(activity).getNextStartedService();
		org.robolectric.android.controller.IntentServiceController<services> s = Robolectric.buildIntentService(services.class, intent).create();
		// onHandleIntent is called directly on the test thread, so the job has finished before the
		// method returns; idle() then delivers what it posted, such as its broadcast and toast.
		s.get().onHandleIntent(intent);
		s.destroy();
		idle();
	}

	protected void tap(int position) {
		// A null view is enough because the list's click listener only needs the position.
		activity.fm_list.performItemClick(null, position, 0);
		idle();
	}

	protected int position(String name) {
		for (int i = 0; i < mainactivity.FMarrays.size(); i++)
			if (mainactivity.FMarrays.get(i).getName().equals(name))
				return i;
		// Throws instead of returning -1, so a missing row fails the test with its name rather
		// than with a bad index later.
		throw new AssertionError(name + " is not listed");
	}

	protected static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	protected static void click(Dialog d, int id) {
		d.findViewById(id).performClick();
		idle();
	}

	protected static void type(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/** Taps the row of a choices dialog that reads label. */
	protected static void choose(String label) {
		android.widget.LinearLayout holder = (android.widget.LinearLayout) dialog().findViewById(R.id.longclick_holder);
		for (int i = 0; i < holder.getChildCount(); i++) {
			View row = holder.getChildAt(i);
			if (((TextView) row.findViewById(R.id.longclick_btn)).getText().toString().equals(label)) {
				row.findViewById(R.id.longclick_btn_holder).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError(label + " is not offered");
	}

	/** Picks storage/path in the picker the activity opened. */
	protected static void pick(String path) {
		ListView list = (ListView) dialog().findViewById(R.id.r_list);
		for (String name : path.split("/")) {
			int p = 0;
			// The picker refills FFMarrays after each click, so each segment of the path is looked
			// up in the folder the previous segment opened.
			while (!mainactivity.FFMarrays.get(p).getName().equals(name))
				p++;
			list.performItemClick(null, p, 0);
			idle();
		}
	}

	/** Waits for the work of a worker thread, running the main looper meanwhile. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms, about ten seconds. The looper is idled each round so the
		// worker's posted results reach the views; the final assert fails if the condition is
		// still false.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	protected static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		// Reads the title from the toast's own layout, not from the plain toast text.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_title)).getText().toString();
	}
}
