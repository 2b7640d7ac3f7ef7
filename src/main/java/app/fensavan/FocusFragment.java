package app.fensavan;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.n;

import com.valrorio.apinstallersapp.R;

public class FocusFragment extends n {
    public int photoIndex;
    public ImageView imageView;
    public Bitmap bitmap;
    public static final int initialIndex = 0;
    public final FocusLongClickListener longClickListener = new FocusLongClickListener(this);

    public FocusFragment() {
        super();
    }

    @Override
    public final View p(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_focus, container, false);
        this.imageView = view.findViewById(R.id.focusView0);
        this.imageView.setImageBitmap(this.bitmap);
        this.imageView.setOnLongClickListener(this.longClickListener);

        return view;
    }

}
