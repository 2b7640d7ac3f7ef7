/*
 * Sets updateFensavanEnabled to false from the update toggle dialog, then replays the
 * settings-button click so the list reopens showing "disabled". The value is stored only on the
 * next saveSettings.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;

public class DisableFensavanListener implements DialogInterface.OnClickListener {
	public final SettingsItemListener itemListener;

	public DisableFensavanListener( SettingsItemListener itemListener) {
		this.itemListener = itemListener;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.updateFensavanEnabled = false;
		itemListener.clickListener.mainActivity.mainClickListener.onClick(itemListener.view);
	}


}
