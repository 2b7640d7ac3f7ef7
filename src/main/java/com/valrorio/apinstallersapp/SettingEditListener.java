/*
 * Stores the text typed in a settings edit box into the static field picked by index: 0 host, 1
 * user id, 2 password, 3 report address. It then reopens the settings list. Empty input changes
 * nothing, so an untouched password box keeps the stored password. Nothing is persisted here; that
 * waits for Settings OK or onStop.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;
import android.text.Editable;
import android.widget.EditText;

public class SettingEditListener implements DialogInterface.OnClickListener {
    public final SettingsItemListener itemListener;
    public final EditText text;
    public final int index;

    public SettingEditListener(SettingsItemListener itemListener, EditText text, int index) {
        this.itemListener = itemListener;
        this.text = text;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Editable editInput = text.getText();
        if (editInput.toString()!=null && editInput.toString().length()>0) {
            if (index==0) {
                MainActivity.fensavanHostAddress = editInput.toString();
                if (MainActivity.fensavanHostAddress.contains("http://"))
                    MainActivity.fensavanHostAddress = MainActivity.fensavanHostAddress.replace("http://", "https://");
                if (!MainActivity.fensavanHostAddress.contains("https://"))
                    MainActivity.fensavanHostAddress = "https://" + MainActivity.fensavanHostAddress;
            }
            if (index == 1) MainActivity.fensavanUserId    = editInput.toString();
            if (index == 2) MainActivity.fensavanPassword = editInput.toString();
            if (index == 3) MainActivity.reportEmailAddress    = editInput.toString();
        }
        itemListener.clickListener.mainActivity.mainClickListener.onClick(itemListener.view);
    }


}
