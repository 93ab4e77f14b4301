/*
 * Starts the app's shared screens and dialogs, using the stored Activity as launch context, except
 * goBackup, which builds its dialog on the parent it receives. Subclasses supply goIncluirObjeto.
 */
package br.com.dranotia.android.rastreiocorreios.navigation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import br.com.dranotia.android.rastreiocorreios.AbstractViewListarObjetoActivity;
import br.com.dranotia.android.rastreiocorreios.R;
import br.com.dranotia.android.rastreiocorreios.SettingsActivity;
import br.com.dranotia.android.rastreiocorreios.helper.BackupHelper;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

public abstract class AbstractNavigationManager {
	protected final Activity activity;

	public AbstractNavigationManager(Activity activity) {
		this.activity = activity;
	}

	public void goSettings() {
		Intent i = new Intent(activity, SettingsActivity.class);
		activity.startActivity(i);
	}

	/**
	 * The BackupHelper is built once before the dialog opens and is captured by the click
	 * listener. Item 0 of R.array.backup exports, item 1 imports, and any other index does
	 * nothing.
	 */
	public void goBackup(AbstractViewListarObjetoActivity parent) {
		final BackupHelper backupHelper = new BackupHelper(parent);
		new AlertDialog.Builder(parent).setTitle("Backup")
				.setItems(R.array.backup, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							backupHelper.exportarBackup();
							break;
						case 1:
							backupHelper.importarBackup();
							break;
						}
					}
				}).show();
	}

	public void goAbout() {
		Utils.showAboutDialog(activity);
	}

	public abstract void goIncluirObjeto(Objeto obj);
}
