/*
 * Confirms "save file and clear all data". The current records are first written to storage under
 * the old prefix, without mail. Then a new session time and a new prefix are set, the record list
 * is emptied and redrawn, and the settings list reopens.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;

public class ClearRecordsListener implements DialogInterface.OnClickListener {
	public final SettingsItemListener itemListener;

	public ClearRecordsListener( SettingsItemListener itemListener) {
		this.itemListener = itemListener;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (MainActivity.apRecords!=null) itemListener.clickListener.mainActivity.emailRecords(MainActivity.apRecords, false); // writes the files without sending an email
		// Must run before filePrefix is rebuilt, because the prefix is formatted from this new
		// time; the write above has already used the old prefix.
		MainActivity.sessionStart = new java.util.Date();
		itemListener.clickListener.mainActivity.filePrefix = "AP Installer"+"_"+new java.text.SimpleDateFormat("yyyy_MMdd_HHmmss", java.util.Locale.US).format(MainActivity.sessionStart); // the next set, as onCreate names it
		MainActivity.apRecords.clear();
		MainActivity.redrawListView();
		itemListener.clickListener.mainActivity.mainClickListener.onClick(itemListener.view); // reopen the settings list

	}


}
