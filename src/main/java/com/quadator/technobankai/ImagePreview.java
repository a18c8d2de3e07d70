/*
 * Pages through a list of image file paths, one page per path. instantiateItem inflates a page
 * with a WebView that shows the image centered and fitted, plus the file name as a title, and adds
 * it to the container. destroyItem removes that same view. Because the page view itself serves as
 * the key object, isViewFromObject is an identity check.
 */
package com.quadator.technobankai;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

public class ImagePreview extends PagerAdapter {
	
	mainactivity con;
	ArrayList<String> images;
	LayoutInflater inflater = mainactivity.inflater;
	Typeface font_regular = mainactivity.font_regular;
	
	ImagePreview(mainactivity con, ArrayList<String> images) {
		this.con = con;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so reference equality is the match.
		return view == object;
	}
	
	@Override
    public Object instantiateItem(ViewGroup container, int position) {
        View myview = inflater.inflate(R.layout.image_preview_dialog_row, container, false);
        assert myview != null;
               
        WebView webview = (WebView) myview.findViewById(R.id.image_preview_viewer);
        TextView title = (TextView)myview.findViewById(R.id.image_preview_title);
        webview.setBackgroundColor(Color.TRANSPARENT);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Pinch zoom works but the on-screen zoom buttons stay hidden.
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setDisplayZoomControls(false);
        title.setTypeface(font_regular);
        
        // The path is escaped, so a quote or markup in a file name stays part of the address.
        String html_data = "<style type='text/css'>html, body {width:100%;height:100%;padding:0px;margin:0px;} .divClass {width:100%;height:100%;text-align:center;} img {position:absolute;margin:auto;top:0;left:0;right:0;bottom:0;min-width:100px;max-width:100%;max-height:100%;}</style><html><body><div class='divClass'><img src='file://" + TextUtils.htmlEncode(images.get(position)) + "'/></div></body></html>";
        // The string is rendered as an HTML page with no base URL; its CSS centers the image
        // absolutely, caps it at 100% of width and height and sets a 100px minimum width.
        webview.loadDataWithBaseURL(null, html_data, "text/html", "UTF-8", null);
        title.setText(new File(images.get(position)).getName());
        
        // The page goes in at index 0, and the same view is returned as the key that destroyItem
        // later removes.
        container.addView(myview, 0);
        return myview;
    }
	
	@Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
