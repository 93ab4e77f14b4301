/*
 * Lets the user add or edit a tracked object. onCreate fills the code and description fields from
 * the intent's object. The save item checks the code's length, then looks the code up through the
 * correios service off the main thread, and inserts or updates the object depending on whether a
 * stored copy exists. The up button and a successful save both go back to the list screen through
 * returnParent. Subclasses supply init, which runs right after the layout is set.
 */
package br.com.dranotia.android.rastreiocorreios;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.navigation.AbstractNavigationManager;
import br.com.dranotia.android.rastreiocorreios.service.CorreiosService;
import br.com.dranotia.android.rastreiocorreios.service.ServiceFactory;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Add or edit screen of an object. The "OBJETO" extra is null for a new object, holds only a
 * code after a scan, or a saved object to edit. Saving looks the code up on the postal site and
 * keeps the typed description.
 */
public abstract class AbstractViewIncluirObjetoActivity extends SherlockActivity {

	/**
	 * Called after setContentView, for each edition's own views.
	 */
	protected abstract void init();

	protected abstract AbstractNavigationManager getNavigationManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init and before the findViewById calls below, which look
		// up its views.
		setContentView(R.layout.activity_view_incluir_objeto);
		init();

		Objeto objeto = (Objeto) getIntent().getSerializableExtra("OBJETO");
		if (objeto != null) {
			((EditText) findViewById(R.id.editRastreio)).setText(objeto.getCodigoRastreio());
			((EditText) findViewById(R.id.editDescricao)).setText(objeto.getDescricao());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_view_incluir_objeto, menu);
		// Turns the app icon into an up button, whose clicks arrive below as android.R.id.home.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			return returnParent();
		} else if (R.id.menu_save == item.getItemId()) {
			// Saving is asynchronous, so the click returns at once and the screen closes only
			// after a successful save.
			salvarObjeto();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private CorreiosService getCorreiosService() {
		return new ServiceFactory(getApplicationContext()).getCorreiosService();
	}

	private void salvarObjeto() {
		// Trims and upper-cases the code, so " rb123456785cn " becomes "RB123456785CN" and passes
		// the 13-character check.
		final String codigo = ((EditText) findViewById(R.id.editRastreio)).getText().toString().trim().toUpperCase();
		final String descricao = ((EditText) findViewById(R.id.editDescricao)).getText().toString();
		// Only the length is checked here; anything else about the code is left to the postal
		// lookup.
		if (codigo.length() != 13) {
			Utils.showMessage("O c\u00f3digo de rastreio deve ter 13 caracteres");
			return;
		}

		// "SUCCESS" or the message to show.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					CorreiosService correiosService = getCorreiosService();
					// The lookup builds a fresh object from the postal site, so the typed
					// description has to be set on it before saving.
					Objeto objeto = correiosService.localizarObjetoCorreios(codigo);
					objeto.setDescricao(descricao);
					// Chooses insert or update by whether an object with this code is already
					// stored, so saving an edited object updates its row.
					if (correiosService.recuperarObjeto(codigo) == null) {
						correiosService.inserirObjeto(objeto);
					} else {
						correiosService.atualizarObjeto(objeto);
					}
					return "SUCCESS";
				} catch (ServiceException e) {
					Utils.sendErrorReport(e);
					return "N\u00e3o foi poss\u00edvel salvar a encomenda";
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread, which is why the toast and the return to the list
				// happen here and not in doInBackground.
				if ("SUCCESS".equals(result)) {
					Utils.showMessage("Encomenda salva");
					returnParent();
				} else {
					Utils.showMessage(result);
				}
			}
		}.execute();
	}

	private boolean returnParent() {
		Intent parentActivityIntent = new Intent(this, ViewListarObjetoActivity.class);
		// CLEAR_TOP drops any screens above an existing list screen, so back does not return to
		// this form.
		parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(parentActivityIntent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		finish();
		// Returning true marks the up click as handled in onOptionsItemSelected.
		return true;
	}
}
