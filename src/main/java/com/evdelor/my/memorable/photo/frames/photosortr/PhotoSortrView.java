/*
 * Draws a list of PhotoItem objects and lets the user drag, scale and rotate them. A TouchTracker
 * calls back into getObjectAt, selectObject, readPosition and updatePosition. Selecting an item
 * moves it to the end of the list, so it is drawn last and hit-tested first. A double tap asks for
 * confirmation and then removes the item under the most recently recorded touch point. mode picks
 * the flags handed to the tracker, and all touch handling stops while FrameActivity.touchEnabled
 * is false.
 */
package com.evdelor.my.memorable.photo.frames.photosortr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evdelor.my.memorable.photo.frames.multitouch.PhotoItem;
import com.evdelor.my.memorable.photo.frames.multitouch.TouchTracker;
import com.evdelor.my.memorable.photo.frames.multitouch.TouchTracker.TouchPoint;
import com.evdelor.my.memorable.photo.frames.frame.FrameActivity;

import java.util.ArrayList;

public class PhotoSortrView extends View implements TouchTracker.TouchListener {

    /**
     * This holds the latest point reported by the tracker. onDraw uses it for the touch rings, and
     * the delete dialog uses it to find the item to remove.
     */
    TouchPoint touchPoint;
    GestureDetector gestureDetector;
    /**
     * List order is drawing order: the last item is on top.
     */
    public ArrayList<PhotoItem> items;

    private TouchTracker<PhotoItem> tracker;

    private boolean touching;
    /**
     * If the bit with value 2 is clear, the flag beside the averaged scale is true. If it is set,
     * the flag beside the separate X and Y scales is true instead. The bit with value 1 sets the
     * flag beside the angle.
     */
    private int mode;
    private int screenHeight;
    private int screenWidth;

    private Paint paint;

    public PhotoSortrView(Context context) {
        this(context, null);
    }

    // also sets up the gesture detector used to detect double taps
    public PhotoSortrView(Context context, AttributeSet attrs) {
        // onTouchEvent needs gestureDetector. Only this constructor and the one-argument
        // constructor, which chains here, create it.
        this(context, attrs, 0);
        gestureDetector = new GestureDetector(context, new DoubleTapListener());
    }

    public PhotoSortrView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);

        // The list starts empty so that onDraw and findItemAt work before setItems is called.
        items = new ArrayList<PhotoItem>();
        touchPoint = new TouchPoint();
        tracker = new TouchTracker<>(this);
        touching = false;
        mode = 1;

        paint = new Paint();
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        final Resources resources = context.getResources();

        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Measured once here, in the current orientation: a 1080x1920 portrait screen gives
        // screenWidth 1080, screenHeight 1920.
        screenWidth = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.max(metrics.widthPixels, metrics.heightPixels)
                : Math.min(metrics.widthPixels, metrics.heightPixels);
        screenHeight = resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Math.min(metrics.widthPixels, metrics.heightPixels)
                : Math.max(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * The given list is kept itself, not copied. A single item is loaded with half the screen
     * size, for example 540 by 960 on a 1080 by 1920 portrait screen. With several items each gets
     * a third, 360 by 640.
     */
    public final void setItems(Context context, ArrayList<PhotoItem> newItems) {
        items = newItems;

        Log.d("PhotoSortrView", "Width: " + this.getWidth());
        Log.d("PhotoSortrView", "Height: " + this.getHeight());

        final int s = items.size();

        if(s == 1) {
            items.get(0).load(context, screenWidth / 2, screenHeight / 2);
        } else {
            for(int i = 0; i < s; i++) {
                items.get(i).load(context, screenWidth / 3, screenHeight / 3);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw items
        final int s = items.size();
        for(int i = 0; i < s; i++) {
            final PhotoItem item = items.get(i);
            item.draw(canvas);
        }

        // draw touch rings
        if(touching && touchPoint.isDown()){
            final float[] x = touchPoint.getXs();
            final float[] y = touchPoint.getYs();
            final float[] p = touchPoint.getPressures();
            final int n = Math.min(touchPoint.getPointerCount(), 2);

            for(int i = 0; i < n; i++) {
                // The radius grows with pressure: a pressure of 0.5 gives 50 + 40 = 90 pixels.
                canvas.drawCircle(x[i], y[i], 50f + p[i] * 80f, paint);
            }

            if(n == 2) {
                canvas.drawLine(x[0], y[0], x[1], y[1], paint);
            }
        }

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false refuses the event, so the view gets no further events of that gesture.
        if (!FrameActivity.touchEnabled) return false;
        // detect double tap
        boolean res = gestureDetector.onTouchEvent(event);
        // The detector returns true for the event completing a double tap, because
        // DoubleTapListener.onDoubleTap returns true.
        if(res && items.size()>0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle("Delete");
            builder.setMessage("Are you sure you want to delete").setCancelable(true)
            .setPositiveButton("Yes",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The point used here is whatever touchPoint holds when "Yes" is
                            // pressed, which is the last point recorded by selectObject or
                            // updatePosition.
                            items.remove(findItemAt(touchPoint));
                            invalidate();
                        }
                    })
                    .setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
            AlertDialog alertDialog = builder.create();

            alertDialog.show();

        }
        // The event still reaches the tracker after a double tap, so dragging continues whether or
        // not a dialog opens.
        return tracker.onTouchEvent(event);
    }

    public final void cycleMode() {
        // The cycle runs 1, 2, 0, 1. Mode 1 sets the averaged-scale and angle flags, mode 2 sets
        // only the separate-scale flag, and mode 0 sets only the averaged-scale flag.
        mode = (mode + 1) % 3;
        invalidate();
    }

    public final PhotoItem findItemAt(TouchPoint touchPoint) {
        final float x = touchPoint.getX();
        final float y = touchPoint.getY();

        final int s = items.size() - 1;
        // The scan runs from the end of the list, so the topmost item under the point wins. Null
        // means no item contains the point.
        for(int i = s; i >= 0; i--) {
            final PhotoItem item = items.get(i);
            if(item.contains(x, y)) {
                return item;
            }
        }
        return null;
    }

    @Override
    public final Object getObjectAt(TouchPoint touchPoint) {
        return findItemAt(touchPoint);
    }

    @Override
    public final void selectObject(Object o, TouchPoint touchPoint) {
        final PhotoItem item = (PhotoItem)o;

        // The tracker's point is recorded in this view's own TouchPoint for drawing and deletion.
        this.touchPoint.set(touchPoint);
        touching = item != null;

        if(item != null) {
            // Moving the item to the end brings it to the front, both for drawing and for the next
            // findItemAt.
            items.remove(item);
            items.add(item);
        }

        invalidate();
    }

    @Override
    public final void readPosition(Object o, TouchTracker.Renderer renderer) {
        final PhotoItem item = (PhotoItem)o;

        // The uniform scale is the mean of the item's two scales: scaleX 1.2 and scaleY 0.8 give
        // 1.0.
        renderer.set(item.getCenterX(), item.getCenterY(), (mode & 2) == 0, (item.getScaleX() + item.getScaleY()) / 2f, (mode & 2) != 0, item.getScaleX(), item.getScaleY(), (mode & 1) != 0, item.getAngle());
    }

    @Override
    public final boolean updatePosition(Object o, TouchTracker.Renderer renderer, TouchTracker.TouchPoint touchPoint) {
        final PhotoItem item = (PhotoItem)o;

        this.touchPoint.set(touchPoint);

        // The view redraws only when applyPosition reports a change, and the tracker gets that
        // same result.
        boolean res = item.applyPosition(renderer);
        if(res)
            invalidate();
        return res;
    }

    // Class to detect double tap
    private final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public final boolean onDoubleTap(MotionEvent event)
        {
            return true;
        }
    }
}
