/*
 * Shows one shipping-cost result that arrives in the launching Intent's extras under
 * "CALCULO_ENVIO_RESULT". The constructor fixes a pt-BR currency formatter before any lifecycle
 * call, so it is ready when onCreate reads the result and fills eight text fields with it. Money
 * values go through that formatter, and the "S"/other flags become "Sim"/"Não". The Home button
 * leaves through onBackPressed, the same path as the back key.
 */
package br.com.dranotia.android.rastreiocorreios;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.TextView;

import br.com.dranotia.android.rastreiocorreios.pro.R;
import br.com.dranotia.android.rastreiocorreios.service.CalculoEnvioService;
import br.com.dranotia.android.rastreiocorreios.service.impl.CalculoEnvioServiceDefault;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.CalculoEnvioResult;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.text.NumberFormat;
import java.util.Locale;

public class ViewCalculoFreteResultActivity extends SherlockActivity {

    /**
     * Set only in onCreate, and only when the Intent has extras; while it is null every field
     * keeps the text from the layout.
     */
    private CalculoEnvioResult calculoEnvioResult;
    /**
     * Final, so it has to be built in the constructor; with the pt-BR locale a value like 12.5 is
     * formatted as reais with a comma decimal, "R$ 12,50".
     */
    private final NumberFormat currency;

    public ViewCalculoFreteResultActivity() {
        // Set current locale
        Locale locale = new Locale("pt", "BR");
        // This changes the default locale for the whole process, so any later default-locale
        // formatting in other screens also follows pt-BR.
        Locale.setDefault(locale);
        currency = NumberFormat.getCurrencyInstance(locale);
    }

    private LayoutInflater getInflater() {
        return (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Reuses the service stored under "CORREIOS_SERVICE" in Utils; on first use it builds one with
     * this activity as its argument and stores it there, so later callers share that instance.
     */
    private CalculoEnvioService getCalculoEnvioService() {
        CalculoEnvioService calculoEnvioService = (CalculoEnvioService) Utils.get("CORREIOS_SERVICE");
        if (calculoEnvioService == null) {
            calculoEnvioService = new CalculoEnvioServiceDefault(this);
            Utils.put("CORREIOS_SERVICE", calculoEnvioService);
        }

        return calculoEnvioService;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // View
        setContentView(R.layout.layout_calculo_frete_result);

        // params
        if (getIntent().getExtras() != null) {
            // Whatever is stored under this key must be a CalculoEnvioResult, or the cast throws
            // ClassCastException.
            calculoEnvioResult = (CalculoEnvioResult) getIntent().getExtras().get("CALCULO_ENVIO_RESULT");
        }

        TextView textServico = (TextView) findViewById(R.id.textServico);
        TextView textValor = (TextView) findViewById(R.id.textValor);
        TextView textPrazoEntrga = (TextView) findViewById(R.id.textPrazoEntrga);
        TextView textAvisoRecebimento = (TextView) findViewById(R.id.textAvisoRecebimento);
        TextView textValorDeclarado = (TextView) findViewById(R.id.textValorDeclarado);
        TextView textEntregaDomiciliar = (TextView) findViewById(R.id.textEntregaDomiciliar);
        TextView textEntregaSabado = (TextView) findViewById(R.id.textEntregaSabado);
        TextView textLocalidade = (TextView) findViewById(R.id.textLocalidade);

        // Local
        if (calculoEnvioResult != null) {
            textLocalidade.setText(calculoEnvioResult.getLocalidadeDestino());
        }

        // This block expects getValor, getValorAvisoRecebimento, getEntregaDomiciliar and
        // getEntregaSabado to be non-null, because each is dereferenced directly.
        if (calculoEnvioResult != null) {
            textServico.setText(CorreioUtil.getTipoServicoCorreio(calculoEnvioResult.getCodigo()).getDescricao());

            String formated = currency.format(calculoEnvioResult.getValor().doubleValue());
            textValor.setText(formated);

            textPrazoEntrga.setText(calculoEnvioResult.getPrazoEntrega());
            textAvisoRecebimento.setText(currency.format(calculoEnvioResult.getValorAvisoRecebimento().doubleValue()));
            textValorDeclarado.setText(currency.format(calculoEnvioResult.getValorDeclarado()));
            // Only the exact string "S" shows "Sim"; "s", "N" or any other value shows "Não".
            textEntregaDomiciliar.setText(calculoEnvioResult.getEntregaDomiciliar().equals("S") ? "Sim" : "Não");
            textEntregaSabado.setText(calculoEnvioResult.getEntregaSabado().equals("S") ? "Sim" : "Não");
        }
    }

    /**
     * Returning true lets onOptionsItemSelected report the Home press as handled.
     */
    private boolean returnParent() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retorno = false;

        // O botão Home retorna para a tela anterior
        if (android.R.id.home == item.getItemId()) {
            retorno = returnParent();
        } else {
            retorno = super.onOptionsItemSelected(item);
        }

        return retorno;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The up arrow set here is what arrives as android.R.id.home; no menu resource is
        // inflated, so it is the only action.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        return true;
    }
}
