package de.valvidex.sdk.views

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The web view that shows a contract's PDF. */
class PDFWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs)
