package app.notification

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

internal class CircleTransformation(value: Int) : BitmapTransform() {
    override fun transform(source: Bitmap): Bitmap {
        // The output is a square of the shorter side, e.g. 200x300 gives 200x200. The shader is
        // not shifted, so the top-left part of the source is kept.
        val size = Math.min(source.width, source.height)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(output)
        // A corner radius equal to the full size rounds the square into a circle. The 1 px inset
        // leaves room for the border stroke.
        canvas.drawRoundRect(RectF(1f, 1f, (size - 1).toFloat(), (size - 1).toFloat()), size.toFloat(), size.toFloat(), paint)
        // Draw border
        val linePaint = Paint()
        // Alpha 100 of 255 makes the border translucent black.
        linePaint.color = Color.argb(100, 0, 0, 0)
        linePaint.style = Paint.Style.STROKE
        linePaint.isAntiAlias = true
        linePaint.strokeWidth = 1f
        canvas.drawRoundRect(RectF(1f, 1f, (size - 1).toFloat(), (size - 1).toFloat()), size.toFloat(), size.toFloat(), linePaint)
        return output
    }
}
