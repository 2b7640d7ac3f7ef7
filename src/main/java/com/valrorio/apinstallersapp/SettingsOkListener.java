/*
 * Applies the settings when the list's OK is pressed. It saves and reloads them, rebuilds the
 * session's HTTP clients, and marks the session logged out. It also drops the known floors and the
 * selected index, and clears discoveryDone so startFensavanDiscovery can launch a fresh discovery.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;
import android.util.Log;

import app.fensavan.FensavanSession;

public class SettingsOkListener implements DialogInterface.OnClickListener {
	public final MainClickListener clickListener;

	public SettingsOkListener(MainClickListener clickListener) {
		this.clickListener = clickListener;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		MainActivity.saveSettingsFor(clickListener.mainActivity);
		clickListener.mainActivity.loadSettings();
		Log.i(MainActivity.TAG, "509 existing settings, init ssl clients");
		MainActivity.fensavanClient.initHttpClients();
		FensavanSession.loggedIn = false;
		if (MainActivity.fensavanApList!=null) MainActivity.fensavanApList.clear();
		MainActivity.selectedApIndex = -1;
		MainActivity.discoveryDone = false;
		clickListener.mainActivity.startFensavanDiscovery();
	}


}
