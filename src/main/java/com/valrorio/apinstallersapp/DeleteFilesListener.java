/*
 * Deletes the saved set picked in the saved-files dialog. index selects the set's prefix from the
 * same names array that dialog was built from, and deleteStorageFiles removes the files saved
 * under that prefix.
 */
package com.valrorio.apinstallersapp;

import android.content.DialogInterface;

public class DeleteFilesListener implements DialogInterface.OnClickListener {
	public final SavedFilesListener savedFilesListener;
	public final int index;

	public DeleteFilesListener(SavedFilesListener savedFilesListener, int index) {
		this.savedFilesListener = savedFilesListener;
		this.index = index;
	}


	@Override
	public void onClick(final DialogInterface dialogInterface, int ii) { // a selected file
		savedFilesListener.itemListener.clickListener.mainActivity.deleteStorageFiles(savedFilesListener.names[index]);
	}


}
