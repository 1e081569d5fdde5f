/*
 * Holds one picked photo. load decodes the Uri once and fits the image in a box. draw paints it
 * through a translate, rotate and scale about its centre, and contains tests a point against that
 * same transform. applyPosition is the side that TouchTracker drives: it always takes the centre,
 * takes the scales and angle only where the renderer's flags allow, and reports whether anything
 * changed. Until load succeeds, draw paints nothing, and the zero size makes contains match only
 * the exact centre.
 */
package com.evdelor.my.memorable.photo.frames.multitouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * A picked photo on the photo view: its image fitted to a box, drawn at its centre, x and y scales
 * and angle.
 */
public class PhotoItem implements Selectable {
    private final Uri uri;
    private Bitmap bitmap;
    /**
     * The fitted size at scale 1; scaleX and scaleY multiply it for drawing and hit testing.
     */
    private float width;
    private float height;
    /**
     * Set by the first successful load, so only that load centres the photo.
     */
    private boolean placed;
    private float centerX;
    private float centerY;
    private float scaleX = 1f;
    private float scaleY = 1f;
    /**
     * In radians; draw converts it to degrees for the Canvas.
     */
    private float angle;

    public PhotoItem(Uri uri) {
        this.uri = uri;
    }

    /**
     * Decodes the image and fits it within maxWidth by maxHeight, keeping its aspect. The first
     * load centres it on the screen; a reload keeps its centre and angle.
     */
    public void load(Context context, int maxWidth, int maxHeight) {
        // The image is decoded once; a reload only fits it to the new box.
        if (bitmap == null) {
            // try-with-resources closes the stream. On an IOException the bitmap stays null, and
            // the check below then leaves the size untouched.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e("PhotoItem", "Cannot read " + uri, e);
            }
        }
        if (bitmap == null)
            return;
        // The smaller ratio keeps both sides inside the box. For example, a 400 by 200 image in a
        // 300 by 300 box gives min(0.75, 1.5) = 0.75, so it becomes 300 by 150. Small images are
        // scaled up the same way.
        final float fit = Math.min((float) maxWidth / bitmap.getWidth(),
                (float) maxHeight / bitmap.getHeight());
        width = bitmap.getWidth() * fit;
        height = bitmap.getHeight() * fit;
        // Every load resets the scales, so a reload drops any pinch scaling but keeps the centre
        // and angle.
        scaleX = 1f;
        scaleY = 1f;
        if (!placed) {
            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The centre of the whole display, not of the view.
            centerX = metrics.widthPixels / 2f;
            centerY = metrics.heightPixels / 2f;
            placed = true;
        }
    }

    public void draw(Canvas canvas) {
        if (bitmap == null)
            return;
        canvas.save();
        // The Canvas applies these to the bitmap in reverse order: scale in its own axes, then
        // rotate, then move to the centre. contains undoes the rotation and the move to test a
        // point.
        canvas.translate(centerX, centerY);
        canvas.rotate((float) Math.toDegrees(angle));
        canvas.scale(scaleX, scaleY);
        // The target rect is centred on the origin, so turning and scaling happen about the
        // photo's centre; a null source rect draws the whole bitmap.
        canvas.drawBitmap(bitmap, null, new RectF(-width / 2f, -height / 2f, width / 2f, height / 2f), null);
        canvas.restore();
    }

    @Override
    public boolean contains(float x, float y) {
        // Turns the point back by the angle, into the photo's own axes.
        final double cos = Math.cos(angle);
        final double sin = Math.sin(angle);
        final float dx = x - centerX;
        final float dy = y - centerY;
        // Example: at angle π/2 (cos 0, sin 1), a point 10 right of the centre gives localX 0 and
        // localY −10, because the canvas rotation maps local (0, −10) to (10, 0).
        final double localX = dx * cos + dy * sin;
        final double localY = dy * cos - dx * sin;
        return Math.abs(localX) <= width * scaleX / 2f && Math.abs(localY) <= height * scaleY / 2f;
    }

    @Override
    public boolean applyPosition(TouchTracker.Renderer renderer) {
        float newScaleX = scaleX;
        float newScaleY = scaleY;
        float newAngle = angle;
        // updateScaleXY is tested after updateScale, so when both flags are set the separate x and
        // y scales win.
        if (renderer.updateScale) {
            newScaleX = renderer.scale;
            newScaleY = renderer.scale;
        }
        if (renderer.updateScaleXY) {
            newScaleX = renderer.scaleX;
            newScaleY = renderer.scaleY;
        }
        if (renderer.updateAngle)
            newAngle = renderer.angle;
        // Floats are compared exactly, so this is false only when the renderer repeats every
        // current value.
        final boolean changed = renderer.centerX != centerX || renderer.centerY != centerY
                || newScaleX != scaleX || newScaleY != scaleY || newAngle != angle;
        centerX = renderer.centerX;
        centerY = renderer.centerY;
        scaleX = newScaleX;
        scaleY = newScaleY;
        angle = newAngle;
        return changed;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }
}
