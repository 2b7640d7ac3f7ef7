/*
 * Handles the confirm click of a settings text dialog. The entered text goes into one MainActivity
 * setting chosen by fieldIndex: 0 for the host address, 1 for the user id, 2 for the password and
 * 3 for the report email address. The main click handler is then run again on the view stored in
 * the owning listener. Empty input changes no setting but still triggers that handler.
 */
package app.fensavan;

import com.valrorio.apinstallersapp.MainActivity;

public final class ServerDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final SettingsItemClickListener owner;
    public final android.widget.EditText input;
    public final int fieldIndex;

    public ServerDialogClickListener(SettingsItemClickListener owner, android.widget.EditText editText, int i) {
        this.owner = owner;
        this.input = editText;
        this.fieldIndex = i;
    }

    @Override
    public final void onClick(android.content.DialogInterface dialogInterface, int i) {
        android.text.Editable editable = this.input.getText();
        if (editable.toString() != null && editable.toString().length() > 0) {
            // Server address is always stored as https
            if (this.fieldIndex == 0) {
                MainActivity.fensavanHostAddress = editable.toString();
                if (MainActivity.fensavanHostAddress.contains("http://")) {
                    MainActivity.fensavanHostAddress = MainActivity.fensavanHostAddress.replace("http://", "https://");
                }
                if (!MainActivity.fensavanHostAddress.contains("https://")) {
                    MainActivity.fensavanHostAddress = "https://" + MainActivity.fensavanHostAddress;
                }
            }
            if (this.fieldIndex == 1) {
                MainActivity.fensavanUserId = editable.toString();
            }
            if (this.fieldIndex == 2) {
                MainActivity.fensavanPassword = editable.toString();
            }
            if (this.fieldIndex == 3) {
                MainActivity.reportEmailAddress = editable.toString();
            }
        }
        SettingsItemClickListener owner = this.owner;
        // Runs on every click, whether or not a setting was changed.
        owner.owner.activity.mainClickListener.onClick(owner.view);
    }
}
