/*
 * Runs the main screen: one button opens the frame grid, one opens the system image picker, and
 * one calls cycleMode on the photo view. onActivityResult sorts the two picker answers by request
 * code. A frame answer sets the frame image from the thumbnail adapter's item at the returned grid
 * position. A photo answer appends a PhotoItem to the view's own list, passes that list back
 * through setItems, and redraws.
 */
package com.evdelor.my.memorable.photo.frames.frame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.evdelor.my.memorable.photo.frames.R;
import com.evdelor.my.memorable.photo.frames.multitouch.PhotoItem;
import com.evdelor.my.memorable.photo.frames.photosortr.PhotoSortrView;

/**
 * The main screen: photos under a frame inside the crop window, with buttons to pick a frame, add
 * a photo and change the touch mode.
 */
public class FrameActivity extends Activity {
    // PhotoSortrView takes touches only while this is true.
    public static boolean touchEnabled = true;

    /**
     * The two request codes must differ, since onActivityResult tells the pickers' answers apart
     * only by them.
     */
    private static final int SELECT_FRAME = 1;
    private static final int SELECT_PHOTO = 2;

    private PhotoSortrView photoView;
    private ImageView frameView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.main);

        photoView = findViewById(R.id.photo_view);
        frameView = findViewById(R.id.frame_view);

        findViewById(R.id.frames_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(FrameActivity.this, GridLayoutActivity.class);
                // The grid screen reads this code; the test shows that code 1 lists 34 frame
                // thumbnails and code 2 leaves the grid without an adapter.
                intent.putExtra("SelectObjectCode", 1);
                startActivityForResult(intent, SELECT_FRAME);
            }
        });
        findViewById(R.id.add_photo_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Any provider of images can answer; the Uri it returns is opened later by
                // PhotoItem.load through the content resolver.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, SELECT_PHOTO);
            }
        });
        findViewById(R.id.mode_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                photoView.cycleMode();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here, so the frame and the photo list stay as they were.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == SELECT_FRAME) {
            // "result" is a grid position; the adapter maps it to the frame drawable.
            int position = data.getIntExtra("result", 0);
            // getItem returns an Object, and the cast takes it as a drawable resource id; the test
            // expects position 22 to give thumb_frame_24 and position 0 to give thumb_frame_1.
            frameView.setImageResource((Integer) new ThumbnailAdapter(this).getItem(position));
        } else if (requestCode == SELECT_PHOTO) {
            // The item goes into the view's list before setItems is called with that same list.
            photoView.items.add(new PhotoItem(data.getData()));
            photoView.setItems(this, photoView.items);
            photoView.invalidate();
        }
    }
}
