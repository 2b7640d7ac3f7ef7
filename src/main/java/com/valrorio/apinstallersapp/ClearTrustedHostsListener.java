/*
 * Confirms clearing the stored trusted host: trustedCert becomes empty in memory only, and is
 * stored when saveSettings next runs, as on Settings OK or onStop. The settings list then reopens.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;

public class ClearTrustedHostsListener implements DialogInterface.OnClickListener {
	public final SettingsItemListener itemListener;

	public ClearTrustedHostsListener( SettingsItemListener itemListener) {
		this.itemListener = itemListener;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.trustedCert = "";
		itemListener.clickListener.mainActivity.mainClickListener.onClick(itemListener.view);
	}


}
