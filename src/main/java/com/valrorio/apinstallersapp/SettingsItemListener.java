package com.valrorio.apinstallersapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

public class SettingsItemListener implements DialogInterface.OnClickListener {
    public final MainClickListener clickListener;
    public final String[] labels;
    public final String[] values;
    public final View view;

    public SettingsItemListener(MainClickListener clickListener, String [] labels, String[] values, View view) {
        this.clickListener = clickListener;
        this.labels = labels;
        this.values = values;
        this.view = view;
    }

    /**
     * The 'which' indices follow settingsMenuItems in MainClickListener. Indices 0 to 3 open an
     * edit box prefilled from values with the cursor at the end; index 2, the password, opens
     * empty, since its value is the mask. Indices 4, 5 and 6 open confirm dialogs. The soft keyboard is forced
     * visible for every choice, including those without an edit box.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The 'which' argument contains the index position of the selected item
        AlertDialog.Builder settingsEditDialog = new AlertDialog.Builder(MainActivity.appContext);
        final EditText settingEditBox = new EditText(MainActivity.appContext);
        TextView updateFensavanBox = new TextView(MainActivity.appContext);

        // can set various text returned from the dialog
        if (which>=0 && which<4) {
            settingsEditDialog.setTitle("change " + labels[which]);
            if (values[which] != null && which != 2) settingEditBox.setText(values[which]);
            settingsEditDialog.setView(settingEditBox);
            settingEditBox.setSelection(settingEditBox.getText().length());

            settingsEditDialog.setPositiveButton("OK", new SettingEditListener(this,settingEditBox,which));
        }
        if (which==4) {
            settingsEditDialog.setTitle("update FensaVan with new AP");
            settingsEditDialog.setNegativeButton("disable", new DisableFensavanListener(this));
            settingsEditDialog.setPositiveButton("enable", new EnableFensavanListener(this));
        }

        if (which==5) {
            settingsEditDialog.setTitle("clear current records");
            settingsEditDialog.setNegativeButton("cancel", new CancelSettingsListener(this));
            settingsEditDialog.setPositiveButton("OK", new ClearRecordsListener(this));
        }
        if (which==6) {
            settingsEditDialog.setTitle("clear trusted host list");
            settingsEditDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            settingsEditDialog.setPositiveButton("Yes", new ClearTrustedHostsListener(this));
        }
        AlertDialog dialog1 = settingsEditDialog.create();
        dialog1.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog1.show();
    }

}
