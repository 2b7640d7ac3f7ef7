/*
 * Builds the floor plan screen. It inflates fragment_floorplan and sets this fragment as the
 * FloorPlanView's InfoPanel, which links the view back to it. It also wires the save button to a
 * ViewClickListener created with code 1 and this fragment. offsetX and offsetY start at zero, and
 * textView holds the layout's text view for the plan.
 */
package app.fensavan;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valrorio.apinstallersapp.FloorPlanView;
import com.valrorio.apinstallersapp.R;

import ui.ViewClickListener;

public class FloorPlanFragment extends Fragment {
    public float offsetX;
    public float offsetY;
    public FloorPlanView floorPlanView;
    public static final int initialIndex = 0;
    /**
     * Created with the fragment itself, so the listener already exists when onCreateView attaches
     * it to the save button.
     */
    public final ViewClickListener saveClickListener = new ViewClickListener(1, this);
    public TextView textView;

    public FloorPlanFragment() {
        super();
        this.offsetX = 0f;
        this.offsetY = 0f;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_floorplan, container, false);
        FloorPlanView planView = view.findViewById(R.id.floorPlanFocusView);
        this.floorPlanView = planView;
        // InfoPanel is set before anything else on the view, so the view can reach this fragment
        // from its first redraw onward.
        planView.InfoPanel = this;
        this.floorPlanView.setDrawingCacheEnabled(true);
        this.floorPlanView.setDrawingCacheQuality(1048576);
        this.floorPlanView.invalidate();
        this.textView = view.findViewById(R.id.textForFloorPlanView);
        ((Button) view.findViewById(R.id.saveButton)).setOnClickListener(this.saveClickListener);
        return view;
    }
}
