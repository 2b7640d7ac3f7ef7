package app.fensavan;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valrorio.apinstallersapp.MainActivity;

/**
 * Handles a tap on a settings row. item indexes labels and values in the order
 * MainButtonClickListener builds them.
 */
public final class SettingsItemClickListener implements android.content.DialogInterface.OnClickListener {

  public final String[] labels;
  public final String[] values;
  public final View view;
  public final MainButtonClickListener owner;

  // constructor
  public SettingsItemClickListener(MainButtonClickListener owner_, String[] labels_, String[] values_, View view_) {
    labels = labels_;
    values = values_;
    view = view_;
    owner = owner_;
  }
  
  @Override
  public final void onClick(DialogInterface dialog, int item) {
    AlertDialog.Builder builder3 = new AlertDialog.Builder(MainActivity.appContext);
    EditText editText = new EditText(MainActivity.appContext);
    TextView valueView = new TextView(MainActivity.appContext);

    // Rows 0-3 are editable text settings. For the password row, values holds the mask, so its
    // edit box starts empty.
    if ((item >= 0) && (item < 4)) {
      // an existing setting to edit
      builder3.setTitle("change " + labels[item] );
      String value = (String) values[item];
      if (value != null && item != 2) { editText.setText(value); }
      builder3.setView(editText);
      // Puts the cursor after the existing text.
      editText.setSelection(editText.getText().length());
      // The item index tells the OK handler which setting to write.
      DialogInterface.OnClickListener positiveButtonListener = new ServerDialogClickListener(this, editText, item);
      builder3.setPositiveButton("OK", positiveButtonListener);
    }
    // Rows 4-6 are yes/no confirmations whose ConfirmDialogListener ids come in pairs: 0/1, 2/3,
    // 4/5.
    if (item == 4) {
      //  item is "update Fensavan with new APs"
      builder3.setTitle("update FensaVan with new AP");
      // negative go is disable
      builder3.setNegativeButton("disable", new ConfirmDialogListener(this, 0));
      // positive go is enable
      builder3.setPositiveButton("enable", new ConfirmDialogListener(this, 1));          
    }
    if (item == 5) {
      //  item is "clear current records"
      builder3.setTitle("clear current records");
      // negative go is cancel
      builder3.setNegativeButton("cancel", new ConfirmDialogListener(this, 2));
      // positive go saves and clears the records
      builder3.setPositiveButton("OK", new ConfirmDialogListener(this, 3));          
    }
    if (item == 6) {
      //  item is "clear trusted host list"
      builder3.setTitle("clear trusted host list");
      // negative go keeps the list
      builder3.setNegativeButton("No", new ConfirmDialogListener(this, 4));
      // positive go clears the list
      builder3.setPositiveButton("Yes", new ConfirmDialogListener(this, 5));          
    }
    
    Dialog d = builder3.create();
    // The keyboard is forced up for every row, including confirm-only ones. An item outside 0-6
    // gets a dialog with no title or buttons.
    d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    d.show();

    return;
  }
}
