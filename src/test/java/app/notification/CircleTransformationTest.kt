/*
 * Checks on Robolectric's native graphics that the circle crop of a 200 by 300 red bitmap is 200
 * square.
 */
package app.notification

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CircleTransformationTest {
    @Test
    fun cutsACircleFromTheShorterSide() {
        val source = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888)
        source.eraseColor(Color.RED)
        val circle = CircleTransformation(0).transform(source)
        assertEquals(200, circle.width)
        assertEquals(200, circle.height)
        // Pixel (2, 2) lies about 139 px from the centre (100, 100), outside the radius-100
        // circle, so it must be transparent.
        assertEquals(0, Color.alpha(circle.getPixel(2, 2)))
        assertEquals(Color.RED, circle.getPixel(100, 100))
    }
}
