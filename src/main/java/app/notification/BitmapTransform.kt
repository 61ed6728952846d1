/*
 * Base for operations that turn a source bitmap into a result bitmap.
 */
package app.notification

import android.graphics.Bitmap

internal abstract class BitmapTransform {
    abstract fun transform(source: Bitmap): Bitmap
}
