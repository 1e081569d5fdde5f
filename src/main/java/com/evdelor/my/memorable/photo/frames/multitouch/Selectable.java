/*
 * Lets touch code hit-test an item in view coordinates and give it a new position from a
 * TouchTracker.Renderer.
 */
package com.evdelor.my.memorable.photo.frames.multitouch;

/**
 * Something on the photo view that a touch can pick up and that TouchTracker can move.
 */
public interface Selectable {
    boolean contains(float x, float y);

    // Returns true when the position changed.
    boolean applyPosition(TouchTracker.Renderer renderer);
}
