/*
 * Sets updateFensavanEnabled to true from the update toggle dialog, then replays the
 * settings-button click so the list reopens showing "enabled". The value is stored only on the
 * next saveSettings.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;

public class EnableFensavanListener implements DialogInterface.OnClickListener {
	public final SettingsItemListener itemListener;

	public EnableFensavanListener( SettingsItemListener itemListener) {
		this.itemListener = itemListener;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.updateFensavanEnabled = true;
		itemListener.clickListener.mainActivity.mainClickListener.onClick(itemListener.view);
	}


}
