package com.selbero.azimov.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable

/**
 * The drawable as a bitmap of its intrinsic size (1 px where it has none); null for no drawable.
 */
fun Drawable?.toBitmap(): Bitmap? {
    if (this == null) return null
    // A BitmapDrawable's own bitmap is returned as it is, not a drawn copy.
    if (this is BitmapDrawable && bitmap != null) return bitmap
    val bitmap = Bitmap.createBitmap(intrinsicWidth.coerceAtLeast(1), intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Drawing needs bounds that match the canvas. The caller's bounds are put back afterwards.
    val oldBounds = copyBounds()
    setBounds(0, 0, canvas.width, canvas.height)
    draw(canvas)
    bounds = oldBounds
    return bitmap
}
