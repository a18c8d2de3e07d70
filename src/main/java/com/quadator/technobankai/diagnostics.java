/*
 * Runs the diagnostics screen as two full-screen dialogs held in static fields. diagnostics()
 * opens the control dialog, shows the search folder and running status, and wires its buttons. The
 * start button posts a task that sets mainactivity.diagnostics_run_service and starts the services
 * class with key "Diagnostics". diagnosticsResults() reads mainactivity.dResultsFile, parses its
 * result elements with jsoup and adds one row per result. On any missing file, missing tag or
 * error, it shows the fallback results text instead. Inner listeners rely on cont and the static
 * views assigned in diagnostics(), so that method must run before they fire.
 */
package com.quadator.technobankai;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.jsoup.Jsoup;

public class diagnostics{
	/**
	 * Static, so the static OpenResultPathListener can dismiss both dialogs, and each new open can
	 * close the previous instance.
	 */
	public static Dialog d, dr;
    /**
     * Assigned on every diagnostics() call and read later by StartServiceTask to update the status
     * and buttons.
     */
    public static TextView select, status;
    public static ImageView start, cancel;
    mainactivity cont;
    /**
     * Copied when the instance is created and compared against mainactivity.rg_path to label the
     * search folder.
     */
    String internalStorage = mainactivity.internalStorage;
    /**
     * Captured once, when this class is initialized, from the value mainactivity.font_regular
     * holds at that moment.
     */
    public static Typeface font = mainactivity.font_regular;

    public static void diagnosticsResults(final mainactivity context) {

        // Any results dialog still showing is dismissed before the static reference is replaced,
        // so an old one is not left on screen.
        if ((dr != null && dr.isShowing())) {
            dr.dismiss();
        }
        dr = new Dialog(context);
        dr.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dr.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dr.setCancelable(true);
        dr.getWindow().setDimAmount(0);
        dr.setContentView(R.layout.diagnostics_results);
        dr.getWindow().setGravity(Gravity.CENTER);
        dr.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
        dr.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        dr.show();

        final TextView
                DR_dres_title = (TextView) dr.findViewById(R.id.dresults_title),
                DR_dres_desc = (TextView) dr.findViewById(R.id.dresults_desc);

        final LinearLayout DR_dres_listview = (LinearLayout) dr.findViewById(R.id.dresults_listview);

        final TextView DR_dres_results = (TextView) dr.findViewById(R.id.dresults_results);

        DR_dres_title.setTypeface(font);
        DR_dres_desc.setTypeface(font);
        DR_dres_results.setTypeface(font);


        // Every failure path below ends the same way: the results text becomes visible and the row
        // list is hidden.
        final File results = mainactivity.dResultsFile;
        if(results.exists()) {

            try {

                StringBuilder text = new StringBuilder();
                BufferedReader br = new BufferedReader(new FileReader(results));
                String line;

                // readLine strips line endings, so a newline is appended to keep the line breaks
                // in the text.
                while ((line = br.readLine()) != null) {
                    text.append(line);
                    text.append('\n');
                }
                br.close();
                final String xml = text.toString().trim();
                // These checks test the whole text for each opening and closing tag pair before
                // any parsing. If any pair is absent anywhere, the fallback view is shown.
                if (xml.contains("<result>") && xml.contains("</result>")) {
                    if (xml.contains("<name>") && xml.contains("</name>")) {
                        if (xml.contains("<path>") && xml.contains("</path>")) {
                            if (xml.contains("<findings>") && xml.contains("</findings>")) {
                                try {
                                    String diagName = "", diagPath = "", diagFindings = "";
                                    // Rows from an earlier open are cleared before the new ones
                                    // are added.
                                    DR_dres_listview.removeAllViews();

                                    final org.jsoup.nodes.Document lines = Jsoup.parse(xml);
                                    final org.jsoup.select.Elements D_result = lines.select("result");
                                    for (int x = 0; x < D_result.size(); x++) {
                                        final org.jsoup.nodes.Element EdRes = D_result.get(x);
                                        // If a result element lacks one of the tags, first()
                                        // returns null. The resulting exception is caught below
                                        // and switches to the fallback view.
                                        diagName = EdRes.select("name").first().text();
                                        diagPath = EdRes.select("path").first().text();
                                        // "#br#" markers in the findings text become real line
                                        // breaks.
                                        diagFindings = EdRes.select("findings").first().text().replaceAll("#br#", "\n");


                                        // Inflated without a parent, so the row's size comes from
                                        // the layout parameters given to addView.
                                        final View D_view = mainactivity.inflater.inflate(R.layout.diagnostics_results_row, null);
                                        DR_dres_listview.addView(D_view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

                                        final RelativeLayout DR_dres_row_holder = (RelativeLayout) D_view.findViewById(R.id.dresults_row_holder);
                                        final TextView DR_dres_row_name = (TextView) D_view.findViewById(R.id.dresults_row_name);
                                        final TextView DR_dres_row_path = (TextView) D_view.findViewById(R.id.dresults_row_path);
                                        final TextView DR_dres_row_findings = (TextView) D_view.findViewById(R.id.dresults_row_findings);
                                        final TextView DR_dres_row_more = (TextView) D_view.findViewById(R.id.dresults_row_more);

                                        DR_dres_row_name.setTypeface(font);
                                        DR_dres_row_path.setTypeface(font);
                                        DR_dres_row_findings.setTypeface(font);
                                        DR_dres_row_more.setTypeface(font);

                                        DR_dres_row_name.setText(diagName);
                                        DR_dres_row_path.setText(diagPath);
                                        // The trimmed findings are cut at 250 characters. For
                                        // example, a 300-character text shows its first 250 with a
                                        // "more" toggle, while a 120-character text is shown whole
                                        // and the toggle is hidden.
                                        if(diagFindings.trim().length()>=250){
                                            final String full = diagFindings.trim(), small = diagFindings.trim().substring(0,250);
                                            DR_dres_row_findings.setText("Detected Errors:\n" + small);
                                            // A tag of true means the row currently shows the cut
                                            // text; ToggleFindingsListener reads and flips this
                                            // tag.
                                            DR_dres_row_more.setTag(R.id.dresults_row_more, true);
                                            DR_dres_row_more.setVisibility(View.VISIBLE);
                                            DR_dres_row_more.setOnClickListener(new ToggleFindingsListener(DR_dres_row_more,DR_dres_row_findings,full,small));
                                        }
                                        else{
                                            DR_dres_row_findings.setText("Detected Errors:\n" + diagFindings.trim());
                                            DR_dres_row_more.setTag(R.id.dresults_row_more, false);
                                            DR_dres_row_more.setVisibility(View.GONE);
                                        }

                                        // Clicking a row opens the file manager at the parent
                                        // folder of that result's path.
                                        DR_dres_row_holder.setOnClickListener(new OpenResultPathListener(diagPath,context));



                                    }
                                } catch (final Exception e) {
                                    DR_dres_results.setVisibility(View.VISIBLE);
                                    DR_dres_listview.setVisibility(View.GONE);
                                }

                            }
                            else {
                                DR_dres_results.setVisibility(View.VISIBLE);
                                DR_dres_listview.setVisibility(View.GONE);
                            }
                        }
                        else {
                            DR_dres_results.setVisibility(View.VISIBLE);
                            DR_dres_listview.setVisibility(View.GONE);
                        }
                    }
                    else {
                        DR_dres_results.setVisibility(View.VISIBLE);
                        DR_dres_listview.setVisibility(View.GONE);
                    }
                }
                else {
                    DR_dres_results.setVisibility(View.VISIBLE);
                    DR_dres_listview.setVisibility(View.GONE);
                }
            } catch (final IOException e) {
                DR_dres_results.setVisibility(View.VISIBLE);
                DR_dres_listview.setVisibility(View.GONE);
            }
        } else {
            DR_dres_results.setVisibility(View.VISIBLE);
            DR_dres_listview.setVisibility(View.GONE);
        }

    }



	/**
	 * Replaces any open control dialog with a new one. It stores the context in cont for the inner
	 * listeners, then sets the folder label and status from the shared run flag.
	 */
	public void diagnostics(mainactivity context) {

		if((d!=null && d.isShowing())){
			d.dismiss();
        }

    	cont=context;
		d = new Dialog(cont);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.setCancelable(true);
		d.getWindow().setDimAmount(0);
		d.setContentView(R.layout.diagnostics);
		d.getWindow().setGravity(Gravity.CENTER);
		d.getWindow().getAttributes().windowAnimations = R.style.fade_dialog;
		d.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
		d.show();
		
		// Initialize Views
		TextView DR_d_dialog_title = (TextView) d.findViewById(R.id.diagnostics_title),
		DR_d_dialog_desc = (TextView) d.findViewById(R.id.diagnostics_desc),
		DR_d_dialog_previous = (TextView) d.findViewById(R.id.diagnostics_previous);
		select = (TextView) d.findViewById(R.id.diagnostics_select_storage);
		status = (TextView) d.findViewById(R.id.diagnostics_status);
		start = (ImageView) d.findViewById(R.id.diagnostics_start);
		cancel = (ImageView) d.findViewById(R.id.diagnostics_cancel);
		
		// Set views typeface
		DR_d_dialog_title.setTypeface(font);
		DR_d_dialog_desc.setTypeface(font);
		DR_d_dialog_previous.setTypeface(font);
		select.setTypeface(font);
		status.setTypeface(font);
        
        if(!mainactivity.diagnostics_run_service){
        	String storage;
        	// A custom folder is labelled by its last path segment. For example,
        	// "/storage/sdcard1" gives "sdcard1".
        	if(mainactivity.rg_path.equals(internalStorage)){
        		storage="Internal storage";
        	}
        	else{
        		storage=new File(mainactivity.rg_path).getName();
        	}
        	select.setText("Search: " + storage);
        	status.setTextColor(cont.getResources().getColor(R.color.green));
        	status.setText("Status: Not running");
		} 
		else{
			String storage;
			if(mainactivity.rg_path.equals(internalStorage)){
        		storage="Internal storage";
        	}
        	else{
        		storage=new File(mainactivity.rg_path).getName();
        	}
			// While the run flag is set, the start button is hidden and the cancel button is shown
			// in its place.
			start.setVisibility(View.GONE);
			cancel.setVisibility(View.VISIBLE);
			select.setText("Search: " + storage);
			status.setTextColor(cont.getResources().getColor(R.color.red));
			status.setText("Status: Diagnostics running in " + storage + " folder");
		}

		DR_d_dialog_previous.setOnClickListener(new ShowResultsListener());

		// The folder picker can be opened only while diagnostics are not running.
		select.setOnClickListener(new SelectStorageListener());

		// Starts diagnostics when not already running; otherwise it only shows a toast.
		start.setOnClickListener(new StartDiagnosticsListener());



		// Runs on every dismissal, whichever way the dialog is closed.
		d.setOnDismissListener(new DismissDiagnosticsListener());

	}
	
	class ShowResultsListener implements View.OnClickListener{

		@Override
		public void onClick(View p1)
		{
		diagnosticsResults(cont);
		}
		}





	class SelectStorageListener implements View.OnClickListener{

		@Override
		public void onClick(View p1)
		{
		if(!mainactivity.diagnostics_run_service){
					// The shared tag is set before r_dialog() is called, and r_dialog() is only
					// reachable when no run is active.
					mainactivity.rfilereader_tag=26;
					cont.r_dialog();
				}
				else{
					cont.toast("Diagnostics is still running!");
				}
			}
		}






	class StartDiagnosticsListener implements View.OnClickListener{

		@Override
		public void onClick(View p1)
		{
		if(!mainactivity.diagnostics_run_service){
				// mainactivity.mche.start() is called only when in_app is set.
				if(mainactivity.in_app){
				mainactivity.mche.start();
			}
					start.setVisibility(View.GONE);
					cancel.setVisibility(View.VISIBLE);
					// The buttons swap at once; the service starts 500 ms later in
					// StartServiceTask.
					start.postDelayed(new StartServiceTask(), 500);
				}
				else{
					cont.toast("Diagnostics is still running!");
				}

			}

		class StartServiceTask implements Runnable {

			@Override
			public void run() {
				// Runs cont.pmanager() before the run flag is set.
				cont.pmanager();
				// The flag is set before the service starts, so reopening the dialog shows the
				// running state and the select and start buttons refuse.
				mainactivity.diagnostics_run_service=true;
				mainactivity.service=new Intent(cont, services.class);
				// The "key" extra with value "Diagnostics" is passed to the services class.
				mainactivity.service.putExtra("key", "Diagnostics");
				String storage;
				if(mainactivity.rg_path.equals(internalStorage)){
					storage="Internal storage";
				}
				else{
					storage=new File(mainactivity.rg_path).getName();
				}
				status.setTextColor(cont.getResources().getColor(R.color.red));
				status.setText("Status: Diagnostics running in " + storage + " folder");
				cont.startService(mainactivity.service);
			}
		}

	}





	/**
	 * Holds both the full and the cut findings text, and switches between them on each click using
	 * the boolean tag on the "more" view.
	 */
	static class ToggleFindingsListener implements View.OnClickListener{
		private final TextView moreView, findingsView;
		private final String fullFindings, cutFindings;

		ToggleFindingsListener(final TextView moreView, final TextView findingsView, final String fullFindings, final String cutFindings){
		this.moreView=moreView;
		this.findingsView=findingsView;
		this.fullFindings=fullFindings;
		this.cutFindings=cutFindings;
		}

		@Override
		public void onClick(View p1)
		{
		// A tag of false means the full text is showing, so this click returns to the cut text and
		// labels the button "Show more".
		if(!(Boolean)moreView.getTag(R.id.dresults_row_more)){
						findingsView.setText("Detected Errors:\n" + cutFindings);
						moreView.setTag(R.id.dresults_row_more, true);
						moreView.setText("Show more");
					}
					else{
						findingsView.setText("Detected Errors:\n" + fullFindings);
						moreView.setTag(R.id.dresults_row_more, false);
						moreView.setText("Show less");
					}
			}
		}





	/**
	 * Opens the folder of one result's path and then closes both diagnostics dialogs, through
	 * their static references.
	 */
	static class OpenResultPathListener implements View.OnClickListener{
		private final String path;
		private final mainactivity context;

		OpenResultPathListener(final String path, final mainactivity context){
		this.path=path;
		this.context=context;
		}


		@Override
		public void onClick(View p1)
		{
		final File theme = new File(path);
					if(!theme.exists()){
						// Only a toast is shown when the path no longer exists; neither dialog is
						// closed.
						context.toast("Theme does not exists!");
					}
					else{
						// search_item is set before filemanager() opens the parent folder.
						mainactivity.search_item = path;
						context.filemanager(theme.getParent());

						if ((dr != null && dr.isShowing())) {
							dr.dismiss();
				}
						if ((d != null && d.isShowing())) {
							d.dismiss();
				}
			}
			}
		}






	/**
	 * When the control dialog closes during a run, the diagnos image is set to the red drawable.
	 */
	class DismissDiagnosticsListener implements DialogInterface.OnDismissListener{

		@Override
		public void onDismiss(DialogInterface p1)
		{
		if(mainactivity.diagnostics_run_service){
			mainactivity.diagnos.setImageResource(R.drawable.ic_file_enc_red);
			}
			}
		}

}
