/*
 * Draws a dashed crop rectangle centred in the view and shades the four bands around it. Both
 * constructors call init, which reads the crop size, border thickness and colours from resources.
 * The rectangles are worked out on the first onDraw from the view's size at that moment and then
 * cached. Later size changes therefore do not move them.
 */
package com.evdelor.my.memorable.photo.frames.photosortr;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.evdelor.my.memorable.photo.frames.R;

public class CropOverlay extends View
{
    private float cropHeight;
    private float cropWidth;
    private int borderThickness;
    private Paint borderPaint;
    private Paint exteriorPaint;
    private Rect cropRect;
    /**
     * The four bands are top, left, right and bottom. Top and bottom span the full width, and left
     * and right span only the crop's height, so no two bands overlap.
     */
    private Rect[] exteriorRects;
    
    public CropOverlay(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    public CropOverlay(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init()
    {
        final Resources resources = getContext().getResources();
        
        cropWidth = resources.getDimension(R.dimen.crop_width);
        cropHeight = resources.getDimension(R.dimen.crop_height);
        // The thickness is rounded to whole pixels because it sets both the stroke width and the
        // dash lengths.
        borderThickness = Math.round(resources.getDimension(R.dimen.crop_border_thickness));
        
        borderPaint = new Paint();
        borderPaint.setColor(resources.getColor(R.color.crop_border));
        borderPaint.setStyle(Paint.Style.STROKE);
        // The dash pattern alternates on and off: a thickness of 4 gives 4-pixel dashes separated
        // by 8-pixel gaps, starting at phase 0.
        borderPaint.setPathEffect(new DashPathEffect(new float[] { borderThickness, borderThickness * 2 }, 0));
        borderPaint.setStrokeWidth(borderThickness);
        
        exteriorPaint = new Paint();
        exteriorPaint.setColor(resources.getColor(R.color.crop_exterior));
        exteriorPaint.setStyle(Paint.Style.FILL);
    }
    
    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        
        // The layout is computed lazily here because getWidth and getHeight are still 0 when the
        // constructors run.
        if(cropRect == null)
        {
            cropRect = new Rect();
            // For example, a view 1080 wide with a crop width of 600 gives left = round(540 - 300)
            // = 240 and right = 240 + 600 = 840.
            cropRect.left = Math.round((getWidth() / 2f) - (cropWidth / 2f));
            cropRect.top = Math.round((getHeight() / 2f) - (cropHeight / 2f));
            cropRect.right = cropRect.left + Math.round(cropWidth);
            cropRect.bottom = cropRect.top + Math.round(cropHeight);
            
            final Rect top = new Rect();
            top.left = 0;
            top.top = 0;
            top.right = getWidth();
            top.bottom = cropRect.top;
            
            final Rect left = new Rect();
            left.left = 0;
            // The side bands start where the top band ends and stop at the crop bottom, so
            // together the bands tile the area around cropRect.
            left.top = top.bottom;
            left.right = cropRect.left;
            left.bottom = cropRect.bottom;
            
            final Rect right = new Rect();
            right.left = cropRect.right;
            right.top = top.bottom;
            right.right = getWidth();
            right.bottom = cropRect.bottom;
            
            final Rect bottom = new Rect();
            bottom.top = cropRect.bottom;
            bottom.left = 0;
            bottom.right = getWidth();
            bottom.bottom = getHeight();
            
            exteriorRects = new Rect[] { top, left, right, bottom };
        }
        
        // The stroke straddles the rectangle's edges, so its outer half falls inside the bands,
        // which are painted afterwards over it.
        canvas.drawRect(cropRect, borderPaint);
        for(Rect exterior : exteriorRects)
            canvas.drawRect(exterior, exteriorPaint);
    }
}
