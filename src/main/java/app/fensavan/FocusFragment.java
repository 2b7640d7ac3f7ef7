/*
 * Shows one bitmap in the fragment_focus layout and attaches a long-click listener that offers to
 * delete it. The caller must set bitmap and photoIndex before the view is created. photoIndex is
 * the entry that DialogActionListener later removes from the detail fragment's photo list.
 */
package app.fensavan;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.valrorio.apinstallersapp.R;

public class FocusFragment extends Fragment {
    public int photoIndex;
    public ImageView imageView;
    public Bitmap bitmap;
    public static final int initialIndex = 0;
    public final FocusLongClickListener longClickListener = new FocusLongClickListener(this);

    public FocusFragment() {
        super();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_focus, container, false);
        this.imageView = view.findViewById(R.id.focusView0);
        // If bitmap is still null at this point, the image view is shown empty.
        this.imageView.setImageBitmap(this.bitmap);
        this.imageView.setOnLongClickListener(this.longClickListener);

        return view;
    }

}
