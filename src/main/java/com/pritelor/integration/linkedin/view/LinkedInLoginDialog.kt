/*
 * Hosts the sign-in web flow inside a dialog and hands each outcome to the caller's AuthListener:
 * intercepted redirects, load errors and cancellation. onCreate builds the views, sets up the
 * WebViewClient and only then loads the authorization URL. The toolbar and progress bar are
 * created with the dialog, so showProgress and setToolbarTitle can change them from outside.
 */
package com.pritelor.integration.linkedin.view

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Toolbar
import com.pritelor.integration.linkedin.R

/**
 * Full-screen dialog with LinkedIn's sign-in page: a toolbar (close cancels), a progress bar
 * shown while a page loads, and a WebView on [authorizationUrl]. Every URL the page navigates to
 * goes to [AuthListener.handleRedirect] first.
 */
class LinkedInLoginDialog(
        activity: Activity,
        private val authorizationUrl: String,
        private val listener: AuthListener
) : Dialog(activity, android.R.style.Theme_DeviceDefault_Light_NoActionBar) {

    /**
     * Implemented by the caller; its methods are called from the dialog's WebView callbacks or its
     * cancel listener.
     */
    interface AuthListener {
        /** True when the URL was the sign-in's redirect and the WebView must not load it. */
        fun handleRedirect(view: WebView, url: String): Boolean

        /**
         * Gets the WebViewClient error callback's arguments unchanged; the dialog stays open, so
         * closing it is up to the listener.
         */
        fun onFailed(view: WebView, errorCode: Int, description: String, failingUrl: String)

        /**
         * Runs through the dialog's cancel listener, so the toolbar's close button and any other
         * cancel of the dialog (such as back) reach it.
         */
        fun onCancelled()
    }

    private val toolbar = Toolbar(context)
    private val progress = ProgressBar(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        toolbar.title = context.getString(R.string.linkedin_login_title)
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel)
        // cancel() rather than dismiss(), so the cancel listener below fires and the listener
        // hears of it.
        toolbar.setNavigationOnClickListener { cancel() }
        setOnCancelListener { listener.onCancelled() }

        val webView = WebView(context)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // When the listener answers true the WebView does not load the URL; false lets it load
            // as usual.
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
                    listener.handleRedirect(view, url)

            // Shown at the start of each page, including pages in the middle of the flow;
            // onPageFinished hides it again.
            override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) = showProgress()

            override fun onPageFinished(view: WebView, url: String) {
                progress.visibility = View.GONE
            }

            @Deprecated("Deprecated in Java")
            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) =
                    listener.onFailed(view, errorCode, description, failingUrl)
        }

        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(toolbar)
            addView(progress)
            addView(webView, LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT))
        })
        // Loaded last, after the client is set, so the first navigation already goes through
        // handleRedirect and the progress callbacks.
        webView.loadUrl(authorizationUrl)
    }

    /**
     * When handleRedirect returns true no page starts, so onPageStarted does not show the bar; the
     * listener can show it with this instead.
     */
    fun showProgress() {
        progress.visibility = View.VISIBLE
    }

    /**
     * A title set before the dialog is first created is replaced, because onCreate sets the title
     * from the string resource.
     */
    fun setToolbarTitle(title: String) {
        toolbar.title = title
    }
}
