/*
 * Builds its layout in code, a spinner above title, text and a web view, then fills it from the
 * launching intent. A parcelled message is handed straight to a MessageFetchListener for this
 * activity, a bare message id is fetched for it through Tasks.MessageFetch, and with neither the
 * spinner is just hidden. Otherwise the spinner stays until setLoadComplete(true), which the web
 * view calls when a page finishes and displayMessage calls for a message without a page.
 */
package com.sailthru.mobile.sdk

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.notification.MessageFetchListener
import app.notification.Tasks
import app.notification.WebViewLoader
import com.sailthru.mobile.sdk.model.Message

/**
 * The message detail screen: a parcelled message is shown at once, a bare id is fetched first.
 */
class MessageActivity : Activity() {
    lateinit var mWebView: WebView
    var message: Message? = null
    private lateinit var loading: ProgressBar
    private lateinit var titleView: TextView
    private lateinit var textView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loading = ProgressBar(this)
        titleView = TextView(this)
        textView = TextView(this)
        mWebView = WebView(this)
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String?) = setLoadComplete(true)
        }
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(loading)
        layout.addView(titleView)
        layout.addView(textView)
        layout.addView(mWebView)
        setContentView(layout)

        val listener = MessageFetchListener(this)
        // The parcelled message wins when both extras are present, so no request is made.
        val parcelled = intent.getParcelableExtra<Message>("com.sailthru.mobile.sdk.PARCELABLE_MESSAGE")
        val messageId = intent.getStringExtra("com.sailthru.mobile.sdk.MESSAGE_ID")
        if (parcelled != null) {
            listener.onMessage(parcelled)
        } else if (messageId != null) {
            // Runs on the SDK scheduler; a cached message is answered without a network request.
            Tasks.MessageFetch(messageId, listener).submit()
        } else {
            setLoadComplete(true)
        }
    }

    fun setLoadComplete(done: Boolean) {
        loading.visibility = if (done) View.GONE else View.VISIBLE
    }

    fun bindMessage(message: Message) {
        titleView.text = message.title
        textView.text = message.text
    }

    /**
     * Loads the message's page into the web view. A message without a page is complete as it is.
     */
    fun displayMessage(message: Message) {
        val url = message.url
        if (url.isNullOrEmpty()) {
            setLoadComplete(true)
        } else {
            // Tasks fetches the URL on the scheduler and reports to WebViewLoader, with code -1 or
            // the HTTP status on failure.
            Tasks(url, WebViewLoader(this, Uri.parse(url), url)).submit()
        }
    }

    companion object {
        const val TAG = "MessageActivity"

        @JvmStatic
        fun intentForMessage(context: Context, bundle: Bundle, messageId: String?): Intent {
            // Carries the bundle's extras and the message id; onCreate fetches by id unless the
            // bundle already holds a parcelled message.
            return Intent(context, MessageActivity::class.java)
                    .putExtras(bundle)
                    .putExtra("com.sailthru.mobile.sdk.MESSAGE_ID", messageId)
        }
    }
}
