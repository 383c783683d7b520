/*
 * WebView that every constructor configures the same way: JavaScript and script-opened windows on,
 * built-in zoom on, no wide viewport or overview mode, and a default WebChromeClient. Downloads
 * are handed to DownloadTask with an icon chosen from the MIME type. loadUrl wipes history and
 * cache before loading any URL that carries query parameters, and it reports failures instead of
 * throwing.
 */
package com.ixlara.ecat.commonui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ixlara.ecatmanager.R;


import unnamed.AppContext;
import unnamed.DownloadTask;

public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
		initSettings(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings(context);
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSettings(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	public final void initSettings(final Context context) {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		getSettings().setBuiltInZoomControls(true);
		getSettings().setSupportZoom(true);

		getSettings().setUseWideViewPort(false);
		getSettings().setLoadWithOverviewMode(false);

		setWebChromeClient(new WebChromeClient());

		setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// For example, application/vnd.ms-excel maps to xls and gets the spreadsheet icon.
				// Other types, including those with no known extension, keep the generic file
				// icon.
				String ext = MimeTypeMap.getSingleton()
						.getExtensionFromMimeType(mimetype);
				int drawable = R.drawable.ic_file;
				// unknown mime types have no extension
				if (ext != null && ext.contains("xls")) {
					drawable = R.drawable.ic_excel;
				}
				new DownloadTask(context, drawable, url).execute(null);

			}
		});
	}

	@Override
	public void loadUrl(String url) {
		try {
			Uri uri = Uri.parse(url);
			// Opaque URIs such as about:blank or mailto: have no query parameters.
			if (uri.isHierarchical() && uri.getQueryParameterNames().size() > 0) {
				// After this, a page reached through a query URL cannot be navigated back to and
				// is fetched fresh; clearCache(true) also drops cached files on disk.
				clearHistory();
				clearCache(true);
			}

			super.loadUrl(url);
		} catch (Exception e) {
			// Parse or load exceptions are reported and swallowed, so the page simply stays
			// unchanged.
			AppContext.reportException(e);
		}

	}

	PointF start = new PointF();
	PointF mid = new PointF();

}
