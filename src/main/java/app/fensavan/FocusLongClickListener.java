/*
 * When the owning FocusFragment's image view is long-pressed, shows a "delete" dialog. Its Ok
 * button runs DialogActionListener action 0 with this listener as the target, which removes the
 * photo and pops the fragment.
 */
package app.fensavan;

import android.app.AlertDialog;
import android.view.View;

import com.valrorio.apinstallersapp.MainActivity;

public final class FocusLongClickListener implements View.OnLongClickListener {
    public final FocusFragment fragment;

    public FocusLongClickListener(FocusFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View view) {
        // Long presses on any other view are ignored, since only the fragment's own image view
        // leads to deletion.
        if(view==fragment.imageView) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.appContext);
            builder.setTitle("delete");
            builder.setPositiveButton("Ok", new DialogActionListener(0, this));
            builder.show();
        }
        // Returns false even after showing the dialog, so the long click is reported as not
        // consumed.
        return false;
    }
}
