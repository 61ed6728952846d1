/*
 * Builds an in-app message panel from a MessageViewBuilder and adds it over the activity's content
 * view; attaching it to a window then fires the display listener. Title and body are set at once,
 * while an image URL is downloaded and cropped on a background thread and posted back to the view.
 * Taps anywhere on the panel go to the builder's interaction listener.
 */
package app.notification

import android.app.Activity
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.net.URL

/**
 * An in-app message shown over the activity's content: its image, title and body.
 */
internal class MessageView(builder: MessageViewBuilder) : LinearLayout(builder.activity) {
    private val activity = builder.activity
    private val listener = builder.listener

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        val imageView = ImageView(activity)
        addView(imageView)
        // Child order is fixed: image at 0, title at 1, body at 2; InAppMessageTest reads the
        // title through getChildAt(1).
        addView(TextView(activity).apply { text = builder.title; setTextColor(Color.BLACK) })
        addView(TextView(activity).apply { text = builder.body; setTextColor(Color.DKGRAY) })
        setOnClickListener(builder.interactionListener)
        val imageUrl = builder.imageUrl
        if (!imageUrl.isNullOrEmpty()) {
            // The image is fetched off the UI thread and set back on it.
            Thread {
                try {
                    val bitmap = URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                    val circle = CircleTransformation(0).transform(bitmap)
                    post { imageView.setImageBitmap(circle) }
                } catch (e: Exception) {
                    // A failed download or crop is only logged and the panel keeps an empty image;
                    // a missing SDK instance is created first so the logger can be reached.
                    if (SailthruSdk.instance == null) {
                        SailthruSdk.instance = SailthruSdk()
                    }
                    SailthruSdk.instance!!.logger.w("SailthruMobile", "Failed to load In-App Notification image: $e")
                }
            }.start()
        }
    }

    fun showWhenAttached() {
        activity.findViewById<ViewGroup>(android.R.id.content)!!
                .addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        listener?.onDisplay(this)
    }

    class MessageViewBuilder(val activity: Activity) {
        var title: String? = null
        var body: String? = null
        var imageUrl: String? = null
        var listener: DisplayListener? = null
        var interactionListener: View.OnClickListener? = null
    }

    interface DisplayListener {
        fun onDisplay(view: MessageView?)
    }
}
