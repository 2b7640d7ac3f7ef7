/*
 * Turns pinch gestures into zoom on a FloorPlanView. Each scale step multiplies the zoom by the
 * gesture's factor, clamps the result to the range 0.1 to 5.0, and redraws the view.
 */
package app.fensavan;

import android.view.ScaleGestureDetector;

import com.valrorio.apinstallersapp.FloorPlanView;

public final class FloorPlanScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    public final FloorPlanView floorPlanView;

    public FloorPlanScaleListener(FloorPlanView floorPlanView) {
        this.floorPlanView = floorPlanView;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        floorPlanView.zoom *= scaleGestureDetector.getScaleFactor();
        // Example: a zoom of 4.0 with a factor of 1.5 gives 6.0, which is clamped to 5.0.
        // Returning true marks the event as handled, so the detector measures the next factor from
        // the current span.
        floorPlanView.zoom = Math.max(0.1f, Math.min(floorPlanView.zoom, 5.0f));
        floorPlanView.invalidate();
        return true;
    }
}
