/*
 * Tracks drag, pinch and twist gestures by keeping the last one-finger position and, from the
 * moment a second finger lands, a snapshot of the starting span, angle, scale and rotation. Each
 * event's pointers are mapped into parent space first, and then the action decides what happens.
 * ACTION_DOWN seeds the drag and ACTION_POINTER_DOWN takes the snapshot. ACTION_POINTER_UP hands
 * the drag to the finger that remains. ACTION_MOVE either translates by the change since the last
 * event or sets scale and rotation against the snapshot. enableRotation returns the listener, so
 * calls can be chained at setup.
 */
package creative.pic.artsyphotoeffecteditor.touchlistiner;

import android.view.MotionEvent;
import android.view.View;

/**
 * Moves the touched view with one finger; two fingers scale it by their change in distance and,
 * when rotation is enabled, rotate it by their change in angle. Finger positions are mapped through
 * the view's own transform, so they are read in the parent's space whatever the view's state.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private boolean rotationEnabled;
    /**
     * State shared across events. lastX and lastY drive incremental drags, while the start values
     * make two-finger scale and rotation absolute against the snapshot, so errors never build up
     * over many moves.
     */
    private float lastX, lastY, startSpan, startAngle, startScale, startRotation;

    public MultiTouchListener enableRotation(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Coordinates are packed as x,y pairs so that mapPoints transforms them all in one call;
        // span and angle read only the first two pairs.
        float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[i * 2] = event.getX(i);
            points[i * 2 + 1] = event.getY(i);
        }
        view.getMatrix().mapPoints(points);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = points[0];
                lastY = points[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(points);
                startAngle = angle(points);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on dragging from where it is.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = points[stays * 2];
                lastY = points[stays * 2 + 1];
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1) {
                    view.setTranslationX(view.getTranslationX() + points[0] - lastX);
                    view.setTranslationY(view.getTranslationY() + points[1] - lastY);
                    lastX = points[0];
                    lastY = points[1];
                } else if (startSpan > 0) {
                    // Example: a span of 100 at the snapshot and 200 now, with a start scale of 1,
                    // gives 1 * 200 / 100 = 2.
                    float scale = startScale * span(points) / startSpan;
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                    if (rotationEnabled) {
                        // Example: fingers at (100,100) and (200,100) give a start angle of 0°;
                        // when the second finger moves to (100,300) the angle is 90°, so a view
                        // that started at 0° turns to 90°.
                        view.setRotation(startRotation + angle(points) - startAngle);
                    }
                }
                break;
        }
        // Returning true claims the gesture, so this view keeps receiving the later MOVE and UP
        // events.
        return true;
    }

    private static float span(float[] points) {
        // Distance between the first two points. It is called only on POINTER_DOWN or on a move
        // with more than one pointer, so index 3 always exists.
        return (float) Math.hypot(points[2] - points[0], points[3] - points[1]);
    }

    private static float angle(float[] points) {
        // atan2 takes dy first and dx second, so 0° points right; because screen y grows downward,
        // positive angles turn clockwise, matching View rotation. The result lies in the range
        // -180 to 180.
        return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
    }
}
