/*
 * Handles the cancel button of the clear-records confirm dialog: the records stay untouched, and
 * the settings list reopens by replaying the original settings-button click.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;

public class CancelSettingsListener implements DialogInterface.OnClickListener {
	public final SettingsItemListener itemListener;

	public CancelSettingsListener(SettingsItemListener itemListener) {
		this.itemListener = itemListener;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		itemListener.clickListener.mainActivity.mainClickListener.onClick(itemListener.view);
	}


}
