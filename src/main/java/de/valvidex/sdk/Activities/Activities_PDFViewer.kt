/*
 * Shows a bundled HTML page in a custom web view and passes the customer reference to it. onCreate
 * inflates the layout and enables JavaScript, file access and pinch zoom. It then picks the asset
 * page by Android version.
 */
package de.valvidex.sdk.Activities

import android.os.Build
import android.os.Bundle
import de.valvidex.sdk.LayoutIds
import de.valvidex.sdk.SdkConfig
import de.valvidex.sdk.ViewIds
import de.valvidex.sdk.util.Util_CustomWebView
import base.BaseActivity

/**
 * Activity that displays a PDF document in a web view.
 */
class Activities_PDFViewer : BaseActivity() {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(LayoutIds.pdfViewer)

		val webView = findViewById<Util_CustomWebView>(ViewIds.webView)
		webView.clearHistory()

		val customSettings = webView.settings
		customSettings.loadsImagesAutomatically = true
		customSettings.javaScriptEnabled = true
		customSettings.allowFileAccess = true
		customSettings.allowFileAccessFromFileURLs = true
		// Scripts on file pages may read other file URLs, but access from any origin stays off.
		customSettings.allowUniversalAccessFromFileURLs = false
		customSettings.builtInZoomControls = true
		customSettings.displayZoomControls = false
		customSettings.setSupportZoom(true)

		// Android 10 (Q) and newer get pdfviewer.html; older devices get the legacy page.
		val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
			"file:///android_asset/pdfviewer.html?"
		else
			"file:///android_asset/pdfviewer_legacy.html?"

		webView.clearHistory()
		// The trailing "?" in both URLs makes SdkConfig.customerRef the page's query string.
		webView.loadUrl(url + SdkConfig.customerRef)

	}
}
