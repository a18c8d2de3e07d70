/*
 * Fetches one web page, picks links and text out of it with Jsoup CSS selectors, and either
 * downloads and unpacks a patch archive or checks and downloads an app update. update_patches runs
 * UpdatePatchTask in the background behind a spinner dialog, while update and update_apk block the
 * thread that calls them. The static htrequest and connection always point at the latest request,
 * so the cancel listener and the error paths can abort whatever is in flight. cont must be set
 * before the dialog is built, which update_patches does before starting the task.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class update_online
{
	/**
	 * Activity used to build the dialog, post progress to the UI thread and show toasts; set by
	 * update_patches and update_apk.
	 */
	mainactivity cont;
	/**
	 * Static and overwritten by each fetch, so only the most recent request can be aborted from
	 * the cancel listener or an error path.
	 */
	public static HttpGet htrequest;
	public static HttpURLConnection connection;
	/**
	 * Kept so CancelListener can cancel the running task.
	 */
	UpdatePatchTask updatePatchListRunner;
	private Dialog loadingDialog;
	MediaPlayer mp;
	boolean in_app;
	Animation rotate;
	/**
	 * Read by the background download loop after each chunk; only CancelListener sets it, and only
	 * the constructor resets it.
	 */
	boolean patchlistIsCancelled;
	
	TextView perc;
	
	/**
	 * Copies the mainactivity statics as they are now, so variables.declareVariables must have run
	 * first; later changes to them are not seen here.
	 */
	public update_online() {
		mp = mainactivity.mp;
		in_app = mainactivity.in_app;
		rotate = mainactivity.rotate;
		patchlistIsCancelled = false;
	}
	
	/**
	 * Selectors for the page body, its content sections and its download-link anchors; if the page
	 * markup changes they match nothing.
	 */
	String findElements = "body";
	String findSections = "div.tyJCtd.mGzaTb.baZpAe";
	String findDlinks = "a.FKF6mc.TpQm9d.xkUom";
	
	private void showLoadingDialog()
	{
		if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.cancel();
		}

		loadingDialog = new Dialog(cont);
		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Back key and outside touches do not close the dialog; it closes only through the
		// cancel() calls in this class.
		loadingDialog.setCancelable(false);
		loadingDialog.getWindow().setDimAmount(0);
		loadingDialog.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
		loadingDialog.setContentView(R.layout.loading_fetch_lyrics);
		loadingDialog.getWindow().setGravity(Gravity.CENTER);
		loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

		loadingDialog.show();

		ImageView img = (ImageView) loadingDialog.findViewById(R.id.loading_fetch_image);
		// perc is set only here, and DownloadProgressRunnable and onPostExecute write to it, so
		// the dialog must be shown before they run.
		perc = (TextView) loadingDialog.findViewById(R.id.loading_fetch_text);
		perc.setVisibility(View.VISIBLE);
		perc.setTypeface(mainactivity.font_regular);
		perc.setText("Connecting to server");
		loadingDialog.setOnCancelListener(new CancelListener());
		
		// The spinner animation is posted to the image's queue and starts 100 ms after the dialog
		// is shown.
		img.postDelayed(new SpinAnimationRunnable(img), 100);
	}
	
	/**
	 * Stops every stage of a patch download at once: the flag ends the file loop, abort stops the
	 * page fetch, disconnect drops the file connection, and cancel(true) interrupts the task
	 * thread.
	 */
	class CancelListener implements DialogInterface.OnCancelListener {


		@Override
		public void onCancel(DialogInterface p1)
		{
			patchlistIsCancelled = true;
			if (htrequest != null) htrequest.abort();
			if (connection != null) connection.disconnect();
			if (updatePatchListRunner != null) updatePatchListRunner.cancel(true);
		}
		
	}
	
	class SpinAnimationRunnable implements Runnable {
		private final ImageView image;

		SpinAnimationRunnable(ImageView img)
		{
			image = img;
		}
		@Override
		public void run()
		{
			image.startAnimation(rotate);
		}
	}
	
	/**
	 * Must be called on the UI thread, because execute runs onPreExecute there at once and that
	 * builds the dialog from cont. The "" argument is never read.
	 */
	public void update_patches(mainactivity context)
	{
		cont = context;
		updatePatchListRunner = new UpdatePatchTask();
		updatePatchListRunner.execute("");
	}
	
	
	/**
	 * Returns "ok" on success and otherwise a message that onPostExecute shows as a toast.
	 */
	public class UpdatePatchTask extends AsyncTask<String, Void, String>
	{
		
		@Override
		protected void onProgressUpdate(Void... values)
		{
		}
		
		@Override
		protected void onCancelled()
		{
			super.onCancelled();
		}
		@Override
		protected void onPreExecute()
		{
			showLoadingDialog();
		}
		
		@Override
		protected String doInBackground(String... p1)
		{
			try
			{
				File patchesFolder = new File(mainactivity.main_folder);
				File patches_zip = new File(mainactivity.patchesPathZip);
				// patchesPathZip sits inside main_folder, so the folder must exist before the
				// archive is written.
				if (!patchesFolder.exists()) 
				{
					patchesFolder.mkdirs();
				}
				
				HttpClient httpclient = new DefaultHttpClient();
				// Stored in the static field so CancelListener can abort it while execute is
				// blocked.
				htrequest = new HttpGet(mainactivity.update_online_webpath);
		
				//Execute and get the response.
				HttpResponse response = httpclient.execute(htrequest);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				// Reads the whole page into one string, putting each line back with "\n".
				String line = reader.readLine();
				while (line != null)
				{
					sb.append(line).append("\n");
					line = reader.readLine();
				}
				
				//close
				is.close();
				htrequest.abort();
				
				Document doc = Jsoup.parse(sb.toString());
				//Elements:
				Element body = doc.select(findElements).first();
				Elements button = body.select(findDlinks); 
				String buttonlinks = "";
				
				// Takes the last matching link as the patch archive, while update_apk takes the
				// first one as the APK.
				Element buttonData = button.last();
				//Location:
				buttonlinks = buttonData.attr("href");
				buttonlinks = buttonlinks.trim();
				
				int BUFFER_SIZE = 1024;
				String PATH = mainactivity.patchesPathZip;
				
				//Download the file:
				URL url = new URL(buttonlinks);
				// The bytes are read through url.openStream(); connection is kept so the cancel
				// and error paths can disconnect it.
				connection = (HttpURLConnection) url.openConnection();
				connection.connect();
				
				try (InputStream input = new BufferedInputStream(url.openStream(), BUFFER_SIZE);
					 OutputStream output = new FileOutputStream(PATH))
				{
					byte data[] = new byte[BUFFER_SIZE];
					int count;
					int total = 0;
					misc m = new misc();
					while ((count = input.read(data)) != -1)
					{
						//Cancel:
						if (patchlistIsCancelled)
						{
							connection.disconnect();
							new File(PATH).delete();
							return "Cancelled!";
						}
						// total counts all bytes so far, for example 3072 after three full
						// 1024-byte reads, and sizeConverter's text becomes "Downloading …".
						total += count;
						output.write(data, 0, count);
						String percent = m.sizeConverter(total);
						// perc is a view, so the update is posted to the UI thread.
						cont.runOnUiThread(new DownloadProgressRunnable(percent));
					}
				}
				connection.disconnect();
				//Finish writing
				new File(mainactivity.patchesThumb).mkdirs();
				zip z = new zip();
				// The archive is deleted on every path (success, invalid, failed unpacking, cancel
				// and exception), so only the unpacked contents remain.
				if (!z.zipValidChecker(patches_zip))
				{
					patches_zip.delete();
					return "Invalid patches zip!";
				}
				// Unpacks into main_folder itself.
				boolean decompress = z.decompress(mainactivity.patchesPathZip, mainactivity.main_folder);
				if (!decompress)
				{
					patches_zip.delete();
					return "Error decompressing patches!";
				}
				patches_zip.delete();
				return "ok";
			}
			catch (Exception e)
			{
				if (htrequest != null) htrequest.abort();
				if (connection != null) connection.disconnect();
				// A patch list downloaded in part is not kept.
				new File(mainactivity.patchesPathZip).delete();
				return "Check internet connection!";
			}
		}
		
		class DownloadProgressRunnable implements Runnable {
			/**
			 * Holds the text fixed when the runnable is made, so each post shows its own count.
			 */
			private final String progress;

			DownloadProgressRunnable(String prog)
			{
				progress = prog;
			}
			@Override
			public void run()
			{
				perc.setText("Downloading " + progress);
			}
		}
		
		@Override
		protected void onPostExecute(String res)
		{
			// Only "ok" counts as success; any other result, such as "Invalid patches zip!", shows
			// "Cancelled" in the dialog and the message as a toast.
			if (res.equals("ok")) {
				perc.setText("Download Complete");
				//sound
				if (in_app) mp.start();
				cont.toast("Patch list updated");
			}
			else {
				perc.setText("Cancelled");
				cont.toast(res);
			}
			// Waits 500 ms so the final text can be read before the dialog closes.
			perc.postDelayed(new DismissDialogRunnable(), 500);
			
		}
		
		class DismissDialogRunnable implements Runnable {
			@Override
			public void run()
			{
				loadingDialog.cancel();
			}
		}
		
		
		
	}
	
	/**
	 * Runs on the calling thread with no dialog; the cont parameter hides the field. It returns
	 * "It is the latest version!", "Cannot find version and body!", "Check internet connection!"
	 * or "downloadnow #vers#V#/vers##body#HTML#/body#". Only IOException is caught, so a page with
	 * no body element makes the exception reach the caller.
	 */
	public String update(Context cont, String query) {
		String com;
		try {
			String vname = new misc().getvname(cont);
		    HttpClient httpclient = new DefaultHttpClient();
		    htrequest = new HttpGet(query);

		    //Execute and get the response.
		    HttpResponse response = httpclient.execute(htrequest);
		    HttpEntity entity = response.getEntity();
		    InputStream is = entity.getContent();

		    final BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		    StringBuilder sb = new StringBuilder();
		    String line = reader.readLine();
			while (line != null)
			{
				sb.append(line).append("\n");
				line = reader.readLine();
		    }
		    //close
		    is.close();
		    htrequest.abort();
		    String body = sb.toString();
		    
		    Document doc = Jsoup.parse(body);
		    String versionName = "";
		    String changelogbody = "";
			//elements
			Element element1 = doc.select(findElements).first();
			//divisions
			Elements div = element1.select(findSections);
			//check divisions
			for (int a = 0; a < div.size(); a++)
			{
				Element x = div.get(a);
				if (a == 0)
				{
					// A first section without a paragraph gives no version.
					Element p = x.select("p").first();
					// For example, a paragraph "Version: 2.1.0" gives "2.1.0".
					String elem = p == null ? "" : p.text().replace("Version:","");
					versionName = elem.trim();
				}
				else if (a == 1)
				{
					String elem = x.html();
					changelogbody = elem.trim();
				}

			}
			if (!versionName.isEmpty() && !changelogbody.isEmpty())
			{
				// This is an exact string comparison, so any difference from the installed name,
				// including an older server version, offers a download.
				if (vname.equals(versionName))
				{
					com = "It is the latest version!";
				}
				else
				{
					com = "downloadnow #vers#" + versionName + "#/vers##body#" + changelogbody + "#/body#";
					
				}
			} else {
				com = "Cannot find version and body!";
			}
			
		} catch (IOException e) {
			if (htrequest != null) htrequest.abort();
			com = "Check internet connection!";
	    }
		return com;
    }
    
    /**
     * Blocks the calling thread and returns "ok" on success. Cancelling depends on
     * mainactivity.downloadIsCancelled, and progress goes to mainactivity.update_onlinetext.
     */
    public String update_apk(mainactivity context, String versionName) {
		cont = context;
		String com = "ok";
		try {
		    HttpClient httpclient = new DefaultHttpClient();
		    htrequest = new HttpGet(mainactivity.update_online_webpath);

		    //Execute and get the response.
		    HttpResponse response = httpclient.execute(htrequest);
		    HttpEntity entity = response.getEntity();
			InputStream is = entity.getContent();

			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder sb = new StringBuilder();
			String line = reader.readLine();
			while (line != null)
			{
				sb.append(line).append("\n");
				line = reader.readLine();
			}
			//close
			is.close();
			htrequest.abort();

			Document doc = Jsoup.parse(sb.toString());
			String buttonlinks = "";
			//Elements:
			Element body = doc.select(findElements).first();
			Elements button = body.select(findDlinks); 
			Element buttonDat = button.first();
			// This path returns a message when no link is found, where the patch task would throw
			// instead.
			if (buttonDat == null) return "Cannot find the download link!";
			//Location:
			buttonlinks = buttonDat.attr("href");
			buttonlinks = buttonlinks.trim();

			int BUFFER_SIZE = 1024;
			String PATH = mainactivity.update_online_path;
			
			//Check for files
			File check = new File(PATH);
		    
			// Any earlier download is removed and the parent folder created before writing.
			if (check.exists()) check.delete();
			if (!check.getParentFile().exists())
				check.getParentFile().mkdirs();
			//Download the file:
		    URL url = new URL(buttonlinks);
			connection = (HttpURLConnection) url.openConnection();
			connection.connect();
			
			try (InputStream input = new BufferedInputStream(url.openStream(), BUFFER_SIZE);
				 OutputStream output = new FileOutputStream(PATH))
			{
				byte data[] = new byte[BUFFER_SIZE];
				int count;
				int total = 0;
				misc m = new misc();
				
				while ((count = input.read(data)) != -1)
				{
					// Checked once per 1024-byte chunk; a cancel deletes the partial APK.
					if (mainactivity.downloadIsCancelled)
					{
						connection.disconnect();
						check.delete();
						return "Cancelled!";
					}
					total += count;
					output.write(data, 0, count);
					String percent = m.sizeConverter(total);
					cont.runOnUiThread(new ProgressTextRunnable(percent));
				}
			}
			connection.disconnect();

		} catch (NumberFormatException | IOException e) {
			if (htrequest != null) htrequest.abort();
			if (connection != null) connection.disconnect();
			com = "Check internet connection!";
	    }
		return com;
	}
	
	/**
	 * Writes the download progress to mainactivity.update_onlinetext, so it must be posted to the
	 * UI thread.
	 */
	class ProgressTextRunnable implements Runnable {
		private final String progress;

		ProgressTextRunnable(String prog)
		{
			progress = prog;
		}

		@Override
		public void run()
		{
			mainactivity.update_onlinetext.setText("Downloading " + progress);
		}	
	}
}
