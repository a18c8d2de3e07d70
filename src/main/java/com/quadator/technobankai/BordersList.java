/*
 * Opens a dialog whose grid lists the border files in the custom border folder and lets the user
 * pick one as the new border. Cells start with a placeholder; an AsyncTask then walks the rows on
 * screen and posts each unloaded file's preview to the UI thread, and it runs again after each
 * load and whenever scrolling stops. Pull-to-refresh rebuilds the grid after a one-second delay.
 * bordersList must run first, since it sets the dialog, grid and activity fields that the
 * listeners and the task read.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

public class BordersList {
	
	private Dialog borderDialog;
	private GridView borderGrid;
	/**
	 * The newest preview pass; starting another cancels one still RUNNING, so only the latest pass
	 * keeps going.
	 */
	private BordersListRunner previewTask;
	
	/**
	 * Set by bordersList and used by the preview task to post work to the UI thread.
	 */
	mainactivity cont;
	
	public void bordersList(mainactivity con) {
		if (borderDialog!=null && borderDialog.isShowing()) {
			borderDialog.dismiss();
		}
		cont = con;
		
		borderDialog = new Dialog(con);
		borderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		borderDialog.setCancelable(true);
		// A light 0.2 dim, unlike the undimmed info dialogs.
		borderDialog.getWindow().setDimAmount(0.2f); 
		borderDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		borderDialog.setContentView(R.layout.myborder_list);
		borderDialog.getWindow().setGravity(Gravity.CENTER);
		borderDialog.getWindow().getAttributes().windowAnimations = R.style.zoom_dialog;
		borderDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		borderDialog.show();
		
		TextView title = (TextView)borderDialog.findViewById(R.id.myborder_list_title);
		SwipeRefreshLayout pull = (SwipeRefreshLayout)borderDialog.findViewById(R.id.myborder_list_refresh);
		borderGrid = (GridView)borderDialog.findViewById(R.id.myborder_list_holder);
		title.setTypeface(mainactivity.font_regular);
		
		pull.setOnRefreshListener(new RefreshListener(pull,con));
		borderGrid.setOnScrollListener(new ScrollLoadListener());
		borderGrid.setOnItemClickListener(new BorderClickListener(con));
		// Listeners are attached before the first load, so a pull or scroll during it already
		// triggers reloads and previews.
		bordersReloadList(con);
	}
	
	private void bordersReloadList(mainactivity con) {
		try {
			// The scroll position is saved before the adapter is cleared and restored on the new
			// one, so a refresh keeps the user's place.
			Parcelable pos = borderGrid.onSaveInstanceState();
			// Clearing first leaves the grid empty when the folder is missing or holds no files.
			borderGrid.setAdapter(null);
			
			File mydir = null;
			if (new File(mainactivity.custom_border_mpath).exists()) {
				mydir = new File(mainactivity.custom_border_mpath);
				// listFiles gives null when the path cannot be listed; the exception that follows
				// is caught below and its message shown as a toast.
				File[] pics = mydir.listFiles();
				if (pics.length>0) {
					BordersListAdapter apa = new BordersListAdapter(con, pics);
					borderGrid.setAdapter(apa);
					borderGrid.onRestoreInstanceState(pos);
					// The 50 ms delay gives the grid time to lay out its rows, because the preview
					// task only visits child views that already exist.
					borderGrid.postDelayed(new StartTaskRunnable(), 50);
				}
			}
		}
		catch (Exception e) {
			con.toast(e.getMessage());
		}
	}
	
	class StartTaskRunnable implements Runnable {
		
		public void run() {
			if (previewTask!=null && previewTask.getStatus()==AsyncTask.Status.RUNNING) {
				previewTask.cancel(true);
			}
			previewTask = new BordersListRunner();
			previewTask.execute("");
		}
	}
	
	class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {
		
        private final SwipeRefreshLayout pull;
        private final mainactivity con;
        
        public void onRefresh() {
        	// The list reloads one second after the pull, and only then is the spinner stopped.
        	pull.postDelayed(new ReloadListRunnable(con,pull), 1000); 
        }
        
        RefreshListener(SwipeRefreshLayout swipe, mainactivity con) {
            this.pull=swipe;
            this.con=con;
        }
        
        class ReloadListRunnable implements Runnable {
            
        	private final SwipeRefreshLayout pull;
        	private final mainactivity con;
        	
        	public void run() {
        		bordersReloadList(con);
                pull.setRefreshing(false);
            }
        	ReloadListRunnable(mainactivity con, SwipeRefreshLayout swipe) {
        		this.con=con;
        		this.pull=swipe;
        	}
        }
    }
	
	class ScrollLoadListener implements AbsListView.OnScrollListener {
		
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Previews load once scrolling stops, for the rows on screen at that moment.
			if (scrollState == SCROLL_STATE_IDLE) {
				if (previewTask!=null && previewTask.getStatus() == AsyncTask.Status.RUNNING) {
					previewTask.cancel(true);
				}
				previewTask = new BordersListRunner();
				previewTask.execute("");
			}
		}
		
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	}
	
	public class BordersListRunner extends AsyncTask<String,String,String> {
		
		@Override
		protected void onPreExecute() {}
		
		@Override
	    protected String doInBackground(String... args) {
			String ret = "ok";
			try {
				// Only current child views, the rows on screen, are visited; the loop ends early
				// once the task is cancelled.
				for (int i=0; i<borderGrid.getChildCount() && !isCancelled(); i++) {
					View v = borderGrid.getChildAt(i);
					ImageView mypreview = (ImageView)v.findViewById(R.id.myborder_list_icon_row);
					TextView myorder = (TextView)v.findViewById(R.id.myborder_list_set);
					// The file path and loaded flag are stored on the row views by
					// BordersListAdapter as tags keyed by each view's own id.
					String fpath = myorder.getTag(myorder.getId()).toString();
					File f = new File(fpath);
					boolean loaded = (Boolean)mypreview.getTag(mypreview.getId());
					try {
						// Rows already flagged true are skipped, so a repeated pass after
						// scrolling only handles rows not yet previewed.
						if (!loaded) {
							if (f.exists() && f.isFile()) {
								cont.runOnUiThread(new PreviewDecryptRunnable(mypreview,fpath));
								System.gc();
							}
							else {
								// A missing file is flagged as loaded so later passes stop trying
								// it; its cell keeps the placeholder image.
								mypreview.setTag(mypreview.getId(), true);
							}
						}
					} catch (Exception e) {}
				}
			}
			catch (Exception e) {
				// Any failure ends the pass and its message becomes the result, which
				// onPostExecute ignores.
				ret = e.getMessage();
			}
			return ret;
	    }
		
		@Override
		protected void onProgressUpdate(String... a) {}
		
		@Override
		protected void onPostExecute(String a) {}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		class PreviewDecryptRunnable implements Runnable {
			
			private final ImageView preview;
			private final String link;
        	
        	public void run() {
        		// Hands the file path and the target view to encryption.encdecBorder, then flags
        		// the row so no later pass repeats it.
        		new encryption().encdecBorder(cont, 1, preview, null, link);
        		preview.setTag(preview.getId(), true);
            }
        	PreviewDecryptRunnable(ImageView preview, String link) {
        		this.preview=preview;
        		this.link=link;
        	}
        }
	}
	
	class BorderClickListener implements AdapterView.OnItemClickListener {
		
		private final mainactivity con;
		
		public void onItemClick(AdapterView<?> p, View v, int pos, long id) {
    		TextView myorder = (TextView)v.findViewById(R.id.myborder_list_set);
    		String fpath = myorder.getTag(myorder.getId()).toString();
    		File f = new File(fpath);
    		String already = "Current";
    		// A cell labelled Current, which the adapter sets for the border in use, cannot be
    		// picked again.
    		if (myorder.getText().toString().equals(already)) {
    			con.toast("Already in use!");
    		}
    		else {
    			if (f.exists() && f.isFile()) {
    				// The chosen path goes into changeborder's tag and the file name into its
    				// text; the grid dialog then closes.
    				mainactivity.changeborder.setTag(mainactivity.changeborder.getId(), fpath);
    				mainactivity.changeborder.setText(f.getName());
    				borderDialog.dismiss();
    			}
    			else {
    				con.toast("Invalid border!");
    			}
    		}
    	}
		
		BorderClickListener(mainactivity con) {
			this.con=con;
		}
	}
}
