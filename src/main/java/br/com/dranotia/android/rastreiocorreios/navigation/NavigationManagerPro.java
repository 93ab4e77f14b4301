/*
 * Pro-variant navigation that opens freight calculation, CEP lookup and
 * ViewImportarMuambatorActivity, starts barcode scanning, and opens the add-object screen with an
 * Objeto in the Intent extras.
 */
package br.com.dranotia.android.rastreiocorreios.navigation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import br.com.dranotia.android.rastreiocorreios.ViewBuscaCEPActivity;
import br.com.dranotia.android.rastreiocorreios.ViewCalculoFreteActivity;
import br.com.dranotia.android.rastreiocorreios.ViewImportarMuambatorActivity;
import br.com.dranotia.android.rastreiocorreios.ViewIncluirObjetoActivity;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import com.google.zxing.integration.android.IntentIntegrator;

public class NavigationManagerPro extends AbstractNavigationManager {
	public NavigationManagerPro(Activity activity) {
		super(activity);
	}

	/**
	 * The object travels serialized in a Bundle under the key "OBJETO", so the receiving activity
	 * has to read that same key.
	 */
	public void goIncluirObjeto(Objeto obj) {
		Intent i = new Intent(activity, ViewIncluirObjetoActivity.class);
		Bundle b = new Bundle();
		b.putSerializable("OBJETO", obj);
		i.putExtras(b);
		activity.startActivity(i);
	}

	public void goCalculoFrete() {
		Intent intent = new Intent(activity, ViewCalculoFreteActivity.class);
		activity.startActivity(intent);
	}

	public void goBuscaCEP() {
		Intent intent = new Intent(activity, ViewBuscaCEPActivity.class);
		activity.startActivity(intent);
	}

	public void goImportarMuambator() {
		Intent intent = new Intent(activity,
				ViewImportarMuambatorActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * With targets limited to the ZXing scanner app, initiateScan starts the scan for a result, so
	 * the code arrives in the calling activity's onActivityResult, not here.
	 */
	public void goScanBarcode() {
		IntentIntegrator intentIntegrator = new IntentIntegrator(activity);
		intentIntegrator.setTargetApplications(IntentIntegrator.TARGET_BARCODE_SCANNER_ONLY);
		intentIntegrator.initiateScan();
	}

}
