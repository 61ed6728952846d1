package app.notification

import android.net.Uri
import com.sailthru.mobile.sdk.MessageActivity

/**
 * Loads fetched HTML into the activity's web view. On error it logs and marks loading complete.
 */
internal class WebViewLoader(val activity: MessageActivity, val uri: Uri, val url: String) : TaskCallback {
    override fun onSuccess(code: Int, response: Any) {
        loadResponse(response as String)
    }

    override fun onError(code: Int, error: Error) {
        if (SailthruSdk.instance == null) {
            SailthruSdk.instance = SailthruSdk()
        }
        SailthruSdk.instance!!.logger.w(MessageActivity.TAG, String.format("Received Error: %s, %d %s", url, code, error.message))
        activity.setLoadComplete(true)
    }

    /**
     * WebView calls must run on the UI thread, hence the hop.
     */
    fun loadResponse(response: String) = activity.runOnUiThread { loadHtml(activity, uri, response, url) }

    companion object {
        fun loadHtml(activity: MessageActivity, uri: Uri, response: String, url: String) {
            // The uri host is passed as the base URL, and url as the history URL.
            activity.mWebView.loadDataWithBaseURL(uri.host, response, "text/html", "utf-8", url)
        }
    }
}
