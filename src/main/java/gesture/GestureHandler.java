package gesture;

import android.view.MotionEvent;
import android.view.View;

import com.valrorio.apinstallersapp.FloorPlanView;

/**
 * Touch handler of a FloorPlanView: a drag pans the plan. The move is handed to the view as
 * pendingDx/pendingDy in zoomed units, which clampPan applies on the next draw.
 */
public final class GestureHandler implements View.OnTouchListener {
    public final int kind;
    public final FloorPlanView view;

    public GestureHandler(int kind, FloorPlanView view) {
        this.kind = kind;
        this.view = view;
    }

    @Override
    public boolean onTouch(View touched, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            view.touchStartX = event.getX();
            view.touchStartY = event.getY();
            view.touchStartTime = event.getEventTime();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            // a pinch belongs to the scale listener
            view.pendingDx += (event.getX() - view.lastTouchX) / view.zoom;
            view.pendingDy += (event.getY() - view.lastTouchY) / view.zoom;
            view.invalidate();
        }
        view.lastTouchX = event.getX();
        view.lastTouchY = event.getY();
        return true;
    }
}
