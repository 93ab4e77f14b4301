/*
 * Searches addresses by CEP or by words of the address. The search action reads the text field and
 * runs BuscaCEPServiceImpl off the main thread. The returned list then replaces the adapter's
 * list. A failed search and an empty result show the same not-found message, and both clear the
 * list.
 */
package br.com.dranotia.android.rastreiocorreios;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;

import br.com.dranotia.android.rastreiocorreios.adapter.BuscaCEPAdapter;
import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.service.impl.BuscaCEPServiceImpl;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Localidade;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches addresses by CEP or by words of the address; tapping a result offers to copy it.
 */
public class ViewBuscaCEPActivity extends SherlockActivity {

	/**
	 * Created in onCreate and shared with each search task, which swaps its list when the task
	 * finishes.
	 */
	private BuscaCEPAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_busca_cep);
		adapter = new BuscaCEPAdapter(this);
		((ListView) findViewById(R.id.listLocalidades)).setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.activity_view_busca_cep, menu);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			finish();
			return true;
		} else if (R.id.menu_search == item.getItemId()) {
			// The text goes as typed, untrimmed, and an empty field still runs a search.
			buscarLocalidades(((EditText) findViewById(R.id.editBuscaCEP)).getText().toString());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void buscarLocalidades(final String enderecoOuCep) {
		new AsyncTask<Void, Void, List<Localidade>>() {
			@Override
			protected List<Localidade> doInBackground(Void... params) {
				try {
					return new BuscaCEPServiceImpl(getApplicationContext()).buscarLocalidades(enderecoOuCep);
				} catch (ServiceException e) {
					Utils.sendErrorReport(e);
					// null marks a failure for onPostExecute, which handles it like an empty
					// result.
					return null;
				}
			}

			@Override
			protected void onPostExecute(List<Localidade> localidades) {
				if (localidades == null || localidades.isEmpty()) {
					Utils.showMessage("Nenhum endere\u00e7o encontrado");
					// An empty list is set so the rows of a previous search are cleared.
					localidades = new ArrayList<Localidade>();
				}
				adapter.setListaLocalidades(localidades);
				// Needed so the ListView redraws with the new list.
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}
}
