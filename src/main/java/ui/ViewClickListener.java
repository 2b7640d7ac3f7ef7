package ui;

import android.view.View;

import app.fensavan.ApRecord;
import app.fensavan.FloorPlanFragment;

import com.valrorio.apinstallersapp.MainActivity;

/**
 * Kind 1 is the floor plan screen's Save: the plan position under the crosshair becomes the
 * edited record's touch point and the detail screen's, and the screen returns to the detail.
 */
public final class ViewClickListener implements View.OnClickListener {
    public final int kind;
    public final Object owner;

    public ViewClickListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onClick(View clicked) {
        if (kind == 1) {
            FloorPlanFragment fragment = (FloorPlanFragment) owner;
            ApRecord record = MainActivity.apRecords.get(MainActivity.selectedListPosition);
            record.touchPointX = fragment.offsetX;
            record.touchPointY = fragment.offsetY;
            MainActivity.detailFragment.touchX = fragment.offsetX;
            MainActivity.detailFragment.touchY = fragment.offsetY;
            fragment.getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
