/*
 * Loads the URL passed in the "url" extra into a WebView with JavaScript on, and a plain
 * WebViewClient keeps navigation inside that view. Both start functions put the URL under the same
 * key. Back moves through the page history before it closes the activity.
 */
package com.tormelin.ereader.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import com.tormelin.ereader.core.base.BaseActivity
import com.tormelin.ereader3.pt.R

/** The in-app web view on a given URL. */
class CDWebViewActivity : BaseActivity() {

    companion object {
        private const val EXTRA_URL = "url"

        fun start(context: Context?, url: String) {
            // A null context does nothing, so callers without an activity can pass null.
            context ?: return
            context.startActivity(Intent(context, CDWebViewActivity::class.java).putExtra(EXTRA_URL, url))
        }

        /** Opens [url] for a result that [activity] receives under [requestCode] when the page closes. */
        @Suppress("DEPRECATION")
        fun start(activity: Activity?, url: String, requestCode: Int) {
            // As above, a null activity starts nothing, so no result arrives under requestCode.
            activity ?: return
            activity.startActivityForResult(Intent(activity, CDWebViewActivity::class.java).putExtra(EXTRA_URL, url), requestCode)
        }
    }

    private lateinit var webView: WebView

    override fun getLayoutResId(): Int = R.layout.activity_web_view

    override fun doOnCreated(savedInstanceState: Bundle?) {
        webView = findViewById(R.id.webView)
        webView.settings.javaScriptEnabled = true
        // Without a WebViewClient, links the page opens would go to an external browser.
        webView.webViewClient = WebViewClient()
        // A missing extra finishes the activity instead of loading anything.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: return finish())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Goes back through the history first and closes only when no earlier page is left.
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
