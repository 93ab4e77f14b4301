/*
 * Pro variant of the add-object screen. init wires the scan button to the barcode scan, and
 * onActivityResult puts the scanned text into the tracking-code field.
 */
package br.com.dranotia.android.rastreiocorreios;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.dranotia.android.rastreiocorreios.navigation.NavigationManagerPro;
import br.com.dranotia.android.rastreiocorreios.pro.R;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

public class ViewIncluirObjetoActivity extends AbstractViewIncluirObjetoActivity {

    @Override
    protected void init() {
        // Faz a ação do scan
        ImageView btnScan = (ImageView) findViewById(R.id.btnScan);

        btnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getNavigationManager().goScanBarcode();
            }
        });
    }

    /**
     * parseActivityResult returns null for results that are not scans, and a scan with no
     * contents, such as a cancelled one, leaves the field unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Retorno da leitura do código de barras
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (scanResult != null && scanResult.getContents() != null) {
            EditText textRastreio = (EditText) findViewById(R.id.editRastreio);
            textRastreio.setText(scanResult.getContents());
        }
    }

    @Override
    public NavigationManagerPro getNavigationManager() {
        // A new manager bound to this activity is built on every call, so no navigation state is
        // kept between calls.
        return new NavigationManagerPro(this);
    }
}
