/*
 * Turns MotionEvents into absolute positions for one selected object. On the first finger down it
 * asks the listener for the object under the touch, then records both the touch and the object's
 * position. Each move computes the new position from that record plus the change in pointer
 * midpoint, distance, spans and angle, never from the previous move, so small errors do not build
 * up. A second finger going down or up takes a fresh record. The listener reads and writes
 * positions, so between events the tracker holds only the selection, two TouchPoints and two
 * Renderers.
 */
package com.evdelor.my.memorable.photo.frames.multitouch;

import android.view.MotionEvent;

/**
 * Turns touch events into moves, scales and turns of the object under the first finger: one
 * finger drags it, two fingers also pinch and turn it as the listener's renderer flags allow.
 */
public class TouchTracker<T> {

    /**
     * getObjectAt may return null for empty space, and moves are then ignored. selectObject also
     * receives null when the fingers lift.
     */
    public interface TouchListener {
        Object getObjectAt(TouchPoint touchPoint);
        void selectObject(Object o, TouchPoint touchPoint);
        void readPosition(Object o, Renderer renderer);
        boolean updatePosition(Object o, Renderer renderer, TouchPoint touchPoint);
    }

    private final TouchListener listener;
    private final TouchPoint current = new TouchPoint();
    /**
     * start and startPosition form one record taken together in startGesture; each move measures
     * from both.
     */
    private final TouchPoint start = new TouchPoint();
    private final Renderer startPosition = new Renderer();
    private final Renderer position = new Renderer();
    /**
     * Non-null only from a down that hit an object until the following up or cancel.
     */
    private T selected;

    public TouchTracker(TouchListener listener) {
        this.listener = listener;
    }

    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        current.set(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener's Object is taken as T without a check.
                selected = (T) listener.getObjectAt(current);
                // Called even with null, so the listener also hears about a touch on empty space.
                listener.selectObject(selected, current);
                startGesture();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            // TouchPoint.set has already dropped a lifting pointer, so the fresh record uses only
            // the fingers still down. Example: after a pinch leaves the centre at y+5 with fingers
            // at y−15 and y+25, lifting the second records y−15 as the midpoint, and moving the
            // first finger to y−5 puts the centre at y+15.
            case MotionEvent.ACTION_POINTER_UP:
                // Starts again from the current position, so the object does not jump.
                startGesture();
                break;
            case MotionEvent.ACTION_MOVE:
                if (selected != null) {
                    move();
                    listener.updatePosition(selected, position, current);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selected = null;
                listener.selectObject(null, current);
                break;
        }
        // Always true, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private void startGesture() {
        if (selected != null) {
            start.set(current);
            // readPosition also fills the update flags, which decide what move may change.
            listener.readPosition(selected, startPosition);
        }
    }

    private void move() {
        final Renderer from = startPosition;
        float scale = from.scale;
        float scaleX = from.scaleX;
        float scaleY = from.scaleY;
        float angle = from.angle;
        // Both snapshots must have two fingers; only the first two pointers count, and with one
        // finger only the centre moves.
        if (current.pointerCount >= 2 && start.pointerCount >= 2) {
            if (from.updateScale)
                scale *= ratio(current.distance(), start.distance());
            if (from.updateScaleXY) {
                scaleX *= ratio(current.spanX(), start.spanX());
                scaleY *= ratio(current.spanY(), start.spanY());
            }
            if (from.updateAngle)
                angle += current.angle() - start.angle();
        }
        // The centre moves by the shift of the midpoint, which with one finger is that finger
        // itself.
        position.set(from.centerX + current.midX() - start.midX(),
                from.centerY + current.midY() - start.midY(), from.updateScale, scale,
                from.updateScaleXY, scaleX, scaleY, from.updateAngle, angle);
    }

    // A span that starts at zero, such as fingers in one column for the x span, leaves its scale.
    private static float ratio(float now, float then) {
        return then > 0 ? now / then : 1f;
    }

    /**
     * The pointers of the latest event; after the last finger lifts, isDown is false and the last
     * coordinates are kept.
     */
    public static class TouchPoint {
        /**
         * Pointers past the tenth are left out.
         */
        private static final int MAX_POINTERS = 10;

        /**
         * These arrays are reused for every event, and the getters hand out the arrays themselves,
         * so callers see later events' values. Entries at pointerCount and beyond keep older
         * coordinates.
         */
        private final float[] xs = new float[MAX_POINTERS];
        private final float[] ys = new float[MAX_POINTERS];
        private final float[] pressures = new float[MAX_POINTERS];
        private int pointerCount;
        private boolean down;

        void set(MotionEvent event) {
            final int action = event.getActionMasked();
            // A lifting pointer is left out, so the gesture goes on with the fingers still down.
            final int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            pointerCount = 0;
            // Pointers after the lifted one move down one slot, so the stored pointers stay packed
            // from index 0.
            for (int i = 0; i < event.getPointerCount() && pointerCount < MAX_POINTERS; i++) {
                if (i != lifted) {
                    xs[pointerCount] = event.getX(i);
                    ys[pointerCount] = event.getY(i);
                    pressures[pointerCount] = event.getPressure(i);
                    pointerCount++;
                }
            }
            // On UP or CANCEL the loop has still copied the final coordinates, so only down
            // changes.
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public void set(TouchPoint other) {
            // Whole arrays are copied, including entries past pointerCount.
            System.arraycopy(other.xs, 0, xs, 0, MAX_POINTERS);
            System.arraycopy(other.ys, 0, ys, 0, MAX_POINTERS);
            System.arraycopy(other.pressures, 0, pressures, 0, MAX_POINTERS);
            pointerCount = other.pointerCount;
            down = other.down;
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getPressures() {
            return pressures;
        }

        public int getPointerCount() {
            return pointerCount;
        }

        public boolean isDown() {
            return down;
        }

        private float midX() {
            return pointerCount >= 2 ? (xs[0] + xs[1]) / 2f : xs[0];
        }

        private float midY() {
            return pointerCount >= 2 ? (ys[0] + ys[1]) / 2f : ys[0];
        }

        /**
         * The span, distance and angle helpers read index 1 whatever pointerCount is; move calls
         * them only after checking that both snapshots have two pointers.
         */
        private float spanX() {
            return Math.abs(xs[1] - xs[0]);
        }

        private float spanY() {
            return Math.abs(ys[1] - ys[0]);
        }

        private float distance() {
            return (float) Math.hypot(spanX(), spanY());
        }

        private float angle() {
            // atan2 returns −π to π in screen axes where y grows downward, so a positive change is
            // a clockwise turn on screen.
            return (float) Math.atan2(ys[1] - ys[0], xs[1] - xs[0]);
        }
    }

    /**
     * A position to apply: the centre, and the scale, x and y scales and angle (radians), each
     * with a flag that says whether the gesture may change it.
     */
    public static class Renderer {
        /**
         * Package-private, so PhotoItem in the same package reads them directly.
         */
        float centerX, centerY, scale, scaleX, scaleY, angle;
        boolean updateScale, updateScaleXY, updateAngle;

        /**
         * The parameters mix flags and values, each flag placed just before the value or values it
         * controls.
         */
        public void set(float centerX, float centerY, boolean updateScale, float scale,
                        boolean updateScaleXY, float scaleX, float scaleY, boolean updateAngle,
                        float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.updateScale = updateScale;
            this.scale = scale;
            this.updateScaleXY = updateScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.updateAngle = updateAngle;
            this.angle = angle;
        }
    }
}
