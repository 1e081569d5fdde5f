/*
 * Drives FrameActivity under Robolectric the way a user would. The tests click buttons, answer the
 * started activities with shadow results, write real PNG files into a temporary folder as picked
 * photos, and feed made-up MotionEvents to the photo view. The shared state is the activity, its
 * photo view and a clock that every made-up event moves on by 10 ms; double taps are timed by that
 * clock. touchEnabled is static, so the test that clears it sets it back in a finally block,
 * keeping later tests able to touch.
 */
package com.evdelor.my.memorable.photo.frames.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.evdelor.my.memorable.photo.frames.R;
import com.evdelor.my.memorable.photo.frames.multitouch.PhotoItem;
import com.evdelor.my.memorable.photo.frames.photosortr.PhotoSortrView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

// The jobs, each through the main screen as the app runs it.
@RunWith(RobolectricTestRunner.class)
public class FrameActivityTest {
    private static final int DOWN = MotionEvent.ACTION_DOWN;
    private static final int MOVE = MotionEvent.ACTION_MOVE;
    private static final int UP = MotionEvent.ACTION_UP;
    // The second pointer goes down or up.
    private static final int DOWN_2 = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    /**
     * Index 1 in the pointer-index bits makes getActionIndex return 1, so TouchPoint drops the
     * second pointer on UP_2.
     */
    private static final int UP_2 = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private FrameActivity activity;
    private PhotoSortrView view;
    private long time;

    /**
     * Each test gets a fresh activity whose photo list starts empty.
     */
    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FrameActivity.class);
        view = activity.findViewById(R.id.photo_view);
    }

    @Test
    public void startShowsTheScreenAndTheOverlayShadesAroundTheCrop() {
        assertTrue(activity.findViewById(R.id.photo_view) instanceof PhotoSortrView);
        assertTrue(activity.findViewById(R.id.frame_view) instanceof ImageView);
        assertEquals("Frames", ((Button) activity.findViewById(R.id.frames_button)).getText());
        assertEquals("Add photo", ((Button) activity.findViewById(R.id.add_photo_button)).getText());
        assertEquals("Mode", ((Button) activity.findViewById(R.id.mode_button)).getText());

        Canvas canvas = new Canvas();
        // At mdpi one dp is one pixel, so the 300 by 200 crop centred in 400 by 600 sits at left
        // (400−300)/2 = 50 and top (600−200)/2 = 200.
        activity.findViewById(R.id.crop_overlay).layout(0, 0, 400, 600);
        activity.findViewById(R.id.crop_overlay).draw(canvas);
        // The 300dp by 200dp crop at mdpi, centred, then top, left, right and bottom around it.
        String[] rects = {"[50.0,200.0][350.0,400.0]", "[0.0,0.0][400.0,200.0]", "[0.0,200.0][50.0,400.0]",
                "[350.0,200.0][400.0,400.0]", "[0.0,400.0][400.0,600.0]"};
        // Exactly five rects: the crop outline first, then the four shading bands.
        assertEquals(rects.length, shadowOf(canvas).getRectPaintHistoryCount());
        for (int i = 0; i < rects.length; i++)
            assertEquals(rects[i], shadowOf(canvas).getDrawnRect(i).rect.toShortString());
        // The first rect is the dashed crop outline, and the bottom band carries the exterior
        // colour.
        assertTrue(shadowOf(canvas).getDrawnRect(0).paint.getPathEffect() instanceof DashPathEffect);
        assertEquals(activity.getColor(R.color.crop_exterior), shadowOf(canvas).getDrawnRect(4).paint.getColor());
    }

    @Test
    public void pickingAFrameShowsTheThumbnailAtThatPosition() {
        ImageView frameView = activity.findViewById(R.id.frame_view);
        // The expected drawables are checked by resource id rather than worked out from the
        // position.
        pickFrame(22);
        assertShows(frameView, R.drawable.thumb_frame_24);
        pickFrame(0);
        assertShows(frameView, R.drawable.thumb_frame_1);

        activity.findViewById(R.id.frames_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled grid leaves the earlier frame in place.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertShows(frameView, R.drawable.thumb_frame_1);

        // With code 2 the same grid screen gets no adapter.
        request.putExtra("SelectObjectCode", 2);
        GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, request).setup().get();
        assertNull(((GridView) grid.findViewById(R.id.grid_view)).getAdapter());
    }

    private void pickFrame(int position) {
        activity.findViewById(R.id.frames_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        GridLayoutActivity grid = Robolectric.buildActivity(GridLayoutActivity.class, request).setup().get();
        GridView gridView = grid.findViewById(R.id.grid_view);
        assertEquals(34, gridView.getAdapter().getCount());
        // No item view is passed; the grid screen sets its result from the position alone.
        gridView.performItemClick(null, position, 0);
        shadowOf(activity).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
    }

    private static void assertShows(ImageView frameView, int drawable) {
        // getCreatedFromResId names the resource the shown drawable was built from.
        assertEquals(drawable, shadowOf(frameView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void addedPhotosShowAtHalfThenAThirdOfTheScreen() throws IOException {
        // The images are screen-sized, so the box they are fitted into sets their size. The first
        // photo fills half the screen each way, and after the second is added both fill a third.
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        PhotoItem first = addPhoto(width, height);
        assertSize(first, width / 2, height / 2);
        PhotoItem second = addPhoto(width, height);
        assertSize(first, width / 3, height / 3);
        assertSize(second, width / 3, height / 3);
    }

    @Test
    public void oneFingerDragsTheTopmostPhotoUnderItAndRingsShowWhileHeld() throws IOException {
        // Both photos are first loaded at the screen centre and overlap exactly, so the touch must
        // pick the later one, which is topmost.
        PhotoItem lower = addPhoto(40, 40);
        PhotoItem upper = addPhoto(40, 40);
        float x = upper.getCenterX();
        float y = upper.getCenterY();
        touch(DOWN, x, y);
        // Pressure 1 gives a ring of radius 130.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        assertEquals(130f, shadowOf(canvas).getDrawnCircle(0).radius, 0.01f);
        touch(MOVE, x + 120, y + 20);
        touch(UP, x + 120, y + 20);
        // Only the upper photo moved, by 120 and 20.
        assertEquals(x + 120, upper.getCenterX(), 0.01f);
        assertEquals(y + 20, upper.getCenterY(), 0.01f);
        assertEquals(x, lower.getCenterX(), 0.01f);

        // The upper photo has moved away, so the old spot now hits the lower one, which then ends
        // up last in the list.
        drag(x, y, x - 10, y);
        assertSame(lower, view.items.get(1));
        // A touch on empty space moves nothing.
        drag(2, 2, 50, 50);
        assertEquals(x - 10, lower.getCenterX(), 0.01f);

        FrameActivity.touchEnabled = false;
        try {
            // With touch turned off, the view returns false at once.
            assertFalse(view.onTouchEvent(event(DOWN, x, y)));
        } finally {
            FrameActivity.touchEnabled = true;
        }
    }

    @Test
    public void modesPinchDifferentlyAndALiftedFingerDoesNotMakeThePhotoJump() throws IOException {
        PhotoItem photo = addPhoto(100, 100);
        float x = photo.getCenterX();
        float y = photo.getCenterY();
        // The starting mode: twice as far apart scales by 2, a quarter turn turns, the midpoint
        // 5 lower moves it.
        touch(DOWN, x - 10, y);
        touch(DOWN_2, x - 10, y, x + 10, y);
        touch(MOVE, x, y - 15, x, y + 25);
        assertPosition(photo, 2f, 2f, Math.PI / 2);
        assertEquals(y + 5, photo.getCenterY(), 0.01f);
        touch(UP_2, x, y - 15, x, y + 25);
        touch(MOVE, x, y - 5);
        touch(UP, x, y - 5);
        assertEquals(y + 15, photo.getCenterY(), 0.01f);

        // Mode 2: the horizontal span doubles, the vertical stays, the turn is ignored.
        activity.findViewById(R.id.mode_button).performClick();
        // The fingers go from (x∓10, y∓10) to (x∓20, y±10): the x span goes from 20 to 40, so
        // scaleX goes from 2 to 4, and the y span stays 20.
        pinch(photo, 10, 10, 20, -10);
        assertPosition(photo, 4f, 2f, Math.PI / 2);
        // Mode 0: the average scale 3 doubles with the distance, the turn is ignored.
        activity.findViewById(R.id.mode_button).performClick();
        // The fingers go from 20 apart horizontally to 40 apart vertically, which doubles the
        // distance.
        pinch(photo, 10, 0, 0, 20);
        assertPosition(photo, 6f, 6f, Math.PI / 2);
        activity.findViewById(R.id.mode_button).performClick();
        // The distance stays 20 but the line turns from horizontal to vertical. The third click
        // has brought back the starting mode, so the angle grows from π/2 to π.
        pinch(photo, 10, 0, 0, 10);
        assertPosition(photo, 6f, 6f, Math.PI);
    }

    @Test
    public void doubleTapAsksBeforeDeleting() throws IOException {
        PhotoItem photo = addPhoto(100, 100);
        // Each call makes two taps whose downs are 120 ms apart on the test clock.
        assertEquals("Delete", shadowOf(doubleTap(photo)).getTitle());
        // The negative button keeps the photo; the positive one removes it.
        answer(doubleTap(photo), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, view.items.size());
        answer(doubleTap(photo), DialogInterface.BUTTON_POSITIVE);
        assertTrue(view.items.isEmpty());
    }

    private PhotoItem addPhoto(int width, int height) throws IOException {
        File file = folder.newFile();
        // A blank RGB PNG of the given size; its file Uri is read back through the content
        // resolver.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        activity.findViewById(R.id.add_photo_button).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // A newly added photo is always last in the list.
        return view.items.get(view.items.size() - 1);
    }

    // Hit tests just inside and just outside the sides.
    private static void assertSize(PhotoItem photo, float width, float height) {
        float x = photo.getCenterX();
        float y = photo.getCenterY();
        // One pixel inside and one pixel outside the half extents; this holds only at scale 1 and
        // angle 0.
        assertTrue(photo.contains(x + width / 2 - 1, y + height / 2 - 1));
        assertFalse(photo.contains(x + width / 2 + 1, y));
        assertFalse(photo.contains(x, y + height / 2 + 1));
    }

    private static void assertPosition(PhotoItem photo, float scaleX, float scaleY, double angle) {
        assertEquals(scaleX, photo.getScaleX(), 0.001f);
        assertEquals(scaleY, photo.getScaleY(), 0.001f);
        assertEquals(angle, photo.getAngle(), 0.001);
    }

    private void drag(float x0, float y0, float x1, float y1) {
        touch(DOWN, x0, y0);
        touch(MOVE, x1, y1);
        touch(UP, x1, y1);
    }

    // Two fingers about the photo's centre, from (±dx0, ±dy0) to (±dx1, ±dy1).
    private void pinch(PhotoItem photo, float dx0, float dy0, float dx1, float dy1) {
        float x = photo.getCenterX();
        float y = photo.getCenterY();
        touch(DOWN, x - dx0, y - dy0);
        touch(DOWN_2, x - dx0, y - dy0, x + dx0, y + dy0);
        touch(MOVE, x - dx1, y - dy1, x + dx1, y + dy1);
        touch(UP_2, x - dx1, y - dy1, x + dx1, y + dy1);
        touch(UP, x - dx1, y - dy1);
    }

    private AlertDialog doubleTap(PhotoItem photo) {
        touch(DOWN, photo.getCenterX(), photo.getCenterY());
        touch(UP, photo.getCenterX(), photo.getCenterY());
        // Keeps the second tap close enough in time to count as a double tap.
        time += 100;
        touch(DOWN, photo.getCenterX(), photo.getCenterY());
        touch(UP, photo.getCenterX(), photo.getCenterY());
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running the main looper lets the button's handler finish before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(int action, float... xy) {
        view.dispatchTouchEvent(event(action, xy));
    }

    private MotionEvent event(int action, float... xy) {
        // xy holds x, y pairs; pointer ids are 0 to n−1, each with pressure 1.
        int n = xy.length / 2;
        int[] ids = new int[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1f;
        }
        time += 10;
        // Down time 0, then the event time, action, pointer count, ids and coordinates, followed
        // by meta state 0, x and y precision 1, and zero device id, edge flags, source and flags.
        return MotionEvent.obtain(0, time, action, n, ids, coords, 0, 1f, 1f, 0, 0, 0, 0);
    }
}
