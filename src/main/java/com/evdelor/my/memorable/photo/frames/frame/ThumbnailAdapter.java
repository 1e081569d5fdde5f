/*
 * Feeds a GridView with frame thumbnails from a fixed array of drawable resource IDs. The grid
 * asks for the count, and then for one view per position. getView builds each view as a new
 * ImageView that is cropped to fill a fixed cell. getItem gives back the boxed resource ID.
 * getItemId gives 0 for every position, so callers tell cells apart only by position.
 */
package com.evdelor.my.memorable.photo.frames.frame;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdelor.my.memorable.photo.frames.R;

public final class ThumbnailAdapter extends BaseAdapter {
    private Context context;
    /**
     * The array lists thumb_frame_1 to thumb_frame_22 and then continues at thumb_frame_24.
     * Positions 0 to 21 therefore match name number minus one, and from position 22 on they match
     * name number minus two: position 22 is thumb_frame_24 and position 33 is thumb_frame_35.
     */
    private Integer[] thumbs = {Integer.valueOf(R.drawable.thumb_frame_1),
            Integer.valueOf(R.drawable.thumb_frame_2),
            Integer.valueOf(R.drawable.thumb_frame_3),
            Integer.valueOf(R.drawable.thumb_frame_4),
            Integer.valueOf(R.drawable.thumb_frame_5),
            Integer.valueOf(R.drawable.thumb_frame_6),
            Integer.valueOf(R.drawable.thumb_frame_7),
            Integer.valueOf(R.drawable.thumb_frame_8),
            Integer.valueOf(R.drawable.thumb_frame_9),
            Integer.valueOf(R.drawable.thumb_frame_10),
            Integer.valueOf(R.drawable.thumb_frame_11),
            Integer.valueOf(R.drawable.thumb_frame_12),
            Integer.valueOf(R.drawable.thumb_frame_13),
            Integer.valueOf(R.drawable.thumb_frame_14),
            Integer.valueOf(R.drawable.thumb_frame_15),
            Integer.valueOf(R.drawable.thumb_frame_16),
            Integer.valueOf(R.drawable.thumb_frame_17),
            Integer.valueOf(R.drawable.thumb_frame_18),
            Integer.valueOf(R.drawable.thumb_frame_19),
            Integer.valueOf(R.drawable.thumb_frame_20),
            Integer.valueOf(R.drawable.thumb_frame_21),
            Integer.valueOf(R.drawable.thumb_frame_22),
            Integer.valueOf(R.drawable.thumb_frame_24),
            Integer.valueOf(R.drawable.thumb_frame_25),
            Integer.valueOf(R.drawable.thumb_frame_26),
            Integer.valueOf(R.drawable.thumb_frame_27),
            Integer.valueOf(R.drawable.thumb_frame_28),
            Integer.valueOf(R.drawable.thumb_frame_29),
            Integer.valueOf(R.drawable.thumb_frame_30),
            Integer.valueOf(R.drawable.thumb_frame_31),
            Integer.valueOf(R.drawable.thumb_frame_32),
            Integer.valueOf(R.drawable.thumb_frame_33),
            Integer.valueOf(R.drawable.thumb_frame_34),
            Integer.valueOf(R.drawable.thumb_frame_35)};

    public ThumbnailAdapter(Context context) {
        // The context is kept only so that getView can create its ImageViews.
        this.context = context;
    }

    public final int getCount() {
        return this.thumbs.length;
    }

    public final Object getItem(int position) {
        // Throws ArrayIndexOutOfBoundsException for a position outside 0 to getCount() - 1.
        return this.thumbs[position];
    }

    public final long getItemId(int position) {
        return 0L;
    }

    /**
     * convertView is ignored, so every call allocates a fresh ImageView instead of reusing a
     * scrolled-off one.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView = new ImageView(this.context);
        imageView.setImageResource(this.thumbs[position].intValue());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // AbsListView.LayoutParams takes pixels, so each cell is 140 by 100 physical pixels
        // whatever the screen density. CENTER_CROP fills that box and trims any overflow.
        imageView.setLayoutParams(new AbsListView.LayoutParams(140, 100));
        return imageView;
    }
}
