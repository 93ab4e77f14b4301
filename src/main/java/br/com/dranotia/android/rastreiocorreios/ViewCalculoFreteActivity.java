/*
 * A freight quote screen: it collects a postal service, origin and destination postal codes,
 * format, estimated weight, packaging, dimensions, option flags and a declared value. It hands
 * these to a calculation service on a background task and opens the result screen when the call
 * succeeds. The action bar list picks the service, and onNavigationItemSelected shows or hides the
 * advanced options and rebuilds the spinners. The format spinner drives the packaging list, and
 * the packaging choice fills the dimension fields. Shared preferences remember the chosen service
 * position and the last origin postal code between visits.
 */
package br.com.dranotia.android.rastreiocorreios;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.service.CalculoEnvioService;
import br.com.dranotia.android.rastreiocorreios.service.impl.CalculoEnvioServiceDefault;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil.TipoEmbalagem;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil.TipoFormato;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil.TipoPesoEstimado;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil.TipoServicoCorreio;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.util.text.MaskedWatcher;
import br.com.dranotia.android.rastreiocorreios.vo.CalculoEnvioParam;
import br.com.dranotia.android.rastreiocorreios.vo.CalculoEnvioResult;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class ViewCalculoFreteActivity extends SherlockActivity implements ActionBar.OnNavigationListener {

	/**
	 * Position in the action bar service list, saved under "pref_servico_selecionado";
	 * initActionbar uses 7 when nothing is saved.
	 */
	private int servicoSelected;
	
	/**
	 * Set in initSpinnerFormato and read by initSpinnerEmbalagem and its listener, so the format
	 * spinner must be initialised before the packaging one.
	 */
	private Spinner spinnerFormato;
	
	
	/**
	 * The locale is fixed to pt-BR so the currency formatter and the default locale agree.
	 */
	public ViewCalculoFreteActivity() {
		super();
		Locale locale = new Locale("pt", "BR");
	    // Locale.setDefault changes the default for the whole process, not only for this screen.
	    Locale.setDefault(locale);
	    currency = NumberFormat.getCurrencyInstance(locale);
	}
	
	/**
	 * Lazily builds the service and caches it in the Utils store under "CALCULO_ENVIO_SERVICE", so
	 * later calls reuse one instance. It is first reached from doInBackground, so creation happens
	 * off the UI thread.
	 */
	private CalculoEnvioService getCalculoEnvioService() {
		CalculoEnvioService calculoEnvioService = (CalculoEnvioService) Utils.get("CALCULO_ENVIO_SERVICE");
		
		if (calculoEnvioService == null) {
			calculoEnvioService = new CalculoEnvioServiceDefault(this);
			Utils.put("CALCULO_ENVIO_SERVICE", calculoEnvioService);
		}
		
		return calculoEnvioService;
	}
	
	private LayoutInflater getInflater() {
		return (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(br.com.dranotia.android.rastreiocorreios.pro.R.layout.layout_calculo_frete);
		
		final Button btnBuscar = (Button) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.btnBuscar);
		btnBuscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Relies on menu having been set by onCreateOptionsMenu; item 0 gets the spinning
				// image and is disabled while the request runs.
				calcularEnvio(v, menu.getItem(0));
			}
		});
		
		EditText textCEPOrigem = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editCepOrigem);
		// The mask adds a hyphen that getCalculoEnvioParam strips before sending.
		textCEPOrigem.addTextChangedListener(new MaskedWatcher("#####-###"));
		
		EditText textCEPDestino = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editCepDestino);
		textCEPDestino.addTextChangedListener(new MaskedWatcher("#####-###"));
		
		// Reformats the typed digits as a currency value, the last two digits being the cents
		final EditText valorDeclarado = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editValorDeclarado);
		valorDeclarado.addTextChangedListener(new TextWatcher() {
		    // Last text this watcher wrote, so its own setText is recognised and not reformatted
		    // again.
		    private String current = "";

		    public void onTextChanged(CharSequence s, int start, int before, int count) {

		        if(!s.toString().equals(current)){
		        	// Removed during setText so the change it makes does not re-enter this method.
		        	valorDeclarado.removeTextChangedListener(this);

		            // Every non-digit is dropped and the digits are read as cents. For example,
		            // typing 5 after "R$ 1,23" gives "1235", then 1235 / 100 = 12.35, which is
		            // shown as "R$ 12,35".
		            String cleanString = s.toString().replaceAll("[^\\d]", "");

		            // Deleting every digit leaves an empty string, which is mapped to 0 so
		            // parseDouble does not throw.
		            double parsed = cleanString.isEmpty() ? 0 : Double.parseDouble(cleanString);
		            String formated = currency.format((parsed/100));

		            current = formated;
		           	valorDeclarado.setText(formated);
		           	// Puts the cursor at the end so the next digit typed is appended.
		           	valorDeclarado.setSelection(formated.length());

		           	valorDeclarado.addTextChangedListener(this);
		        }
		    }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});

		// Starts at the zero currency value, so the field is never read empty.
		valorDeclarado.setText("0");

		// Sets up the service list, restores the saved origin code and builds the spinners. It
		// must run after setContentView because it looks up views.
		initActionbar();
		
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}
	
	@SuppressWarnings("unchecked")
	private List<Objeto> getListaObjetos() {
		return (List<Objeto>) Utils.get("LISTA_OBJETOS");
	}
	
	private void setListaObjetos(List<Objeto> lista) {
		Utils.put("LISTA_OBJETOS", lista);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back to the list screen. The search item starts the calculation with no view,
		// so only the menu item is disabled meanwhile. Anything else goes to super.
		return android.R.id.home == item.getItemId() ? returnParent() : br.com.dranotia.android.rastreiocorreios.pro.R.id.menu_search == item.getItemId() ? calcularEnvio(null, item) : super.onOptionsItemSelected(item); 
	}
	
	/**
	 * Reads the whole form into the request. It runs from onPreExecute, so the views are read on
	 * the UI thread. servicoCorreioSelecionado must already be set by
	 * onNavigationItemSelected, or the first line fails.
	 */
	private CalculoEnvioParam getCalculoEnvioParam() {
		CalculoEnvioParam param = new CalculoEnvioParam();
		
		param.setnCdServico(servicoCorreioSelecionado.getCodigo());
		
		EditText editCepOrigem = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editCepOrigem);
		EditText editCepDestino = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editCepDestino);
		Spinner spinnerFormato = (Spinner) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.spinnerFormato); 
		EditText editAltura = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editAltura);
		EditText editLargura = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editLargura);
		EditText editComprimento = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editComprimento);
		Spinner spinnerPeso = (Spinner) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.spinnerPesoEstimado);
		Spinner spinnerEmbalagem = (Spinner) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.spinnerEmbalagem);
		CheckBox checkBoxMaoPropria = (CheckBox) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.checkBoxMaoPropria);
		CheckBox checkBoxAvisoRecebimento = (CheckBox) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.checkBoxAvisoRecebimento);
		EditText editValorDeclarado = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editValorDeclarado);
		
		// Removes the mask hyphen, e.g. "12345-678" becomes "12345678".
		param.setsCepOrigem(editCepOrigem.getText().toString().replace("-", ""));
		param.setsCepDestino(editCepDestino.getText().toString().replace("-", ""));
		
		// Spinner positions index the same lists given to the adapters, so these lists must keep
		// the same order.
		TipoFormato tipoFormato = CorreioUtil.getListaFormatos().get(spinnerFormato.getSelectedItemPosition());
		
		param.setnCdFormato(tipoFormato.getCodigo());
		
		TipoPesoEstimado tipoPesoEstimado = CorreioUtil.getListaPesoEstimado().get(spinnerPeso.getSelectedItemPosition());
		
		param.setnVlPeso(tipoPesoEstimado.getCodigo());
		
		// Built from the format's dimensions just as in initSpinnerEmbalagem, so the selected
		// position points to the same entry shown on screen.
		TipoEmbalagem tipoEmbalagem = CorreioUtil.getListaEmbalagens(tipoFormato.getDimensoes()).get(spinnerEmbalagem.getSelectedItemPosition());
		
		// Only the two custom packagings take user-typed sizes. Blank fields become "0.0" because
		// new BigDecimal("") throws; other non-numeric text would still throw
		// NumberFormatException.
		if (CorreioUtil.TipoEmbalagem.ENVELOPE_PERSONALIZADO.equals(tipoEmbalagem) || CorreioUtil.TipoEmbalagem.CAIXA_PERSONALIZADA.equals(tipoEmbalagem)) {
			String altura = editAltura.getText().toString();
			String comprimento = editComprimento.getText().toString();
			String largura = editLargura.getText().toString(); 
			
			param.setnVlAltura(new BigDecimal(altura.equals("") ? "0.0" : altura));
			param.setnVlComprimento(new BigDecimal(comprimento.equals("") ? "0.0" : comprimento));
			
			// For a roll or prism, the width field holds the diameter (its label reads "Diâm"), so
			// it is sent as diameter and the width stays unset.
			if (CorreioUtil.TipoFormato.ROLO_PRISMA.equals(tipoFormato)){
				param.setnVlDiametro(new BigDecimal(largura.equals("") ? "0.0" : largura));
			} else {
				param.setnVlLargura(new BigDecimal(largura.equals("") ? "0.0" : largura));
			}
		} else {
			// Fixed packagings send their own dimensions and ignore whatever the fields show.
			param.setnVlAltura(tipoEmbalagem.getAltura());
			param.setnVlComprimento(tipoEmbalagem.getComprimento());
			
			if (CorreioUtil.TipoFormato.ROLO_PRISMA.equals(tipoFormato)){
				param.setnVlDiametro(tipoEmbalagem.getLargura());
			} else {
				param.setnVlLargura(tipoEmbalagem.getLargura());
			}
		}
		
		// The request encodes both options as "S" or "N".
		if (checkBoxMaoPropria.isChecked()) {
			param.setsCdMaoPropria("S");
		} else {
			param.setsCdMaoPropria("N");
		}
		
		if (checkBoxAvisoRecebimento.isChecked()) {
			param.setsCdAvisoRecebimento("S");
		} else {
			param.setsCdAvisoRecebimento("N");
		}
		
		// The declared value is rebuilt from the digits of the formatted text, for example "R$
		// 123,45" gives 12345 / 100 = 123.45.
		param.setnVlValorDeclarado(new BigDecimal(editValorDeclarado.getText().toString().replaceAll("[^\\d]", "")).divide(new BigDecimal(100)));
		
		return param;
	}
	
	/**
	 * Always returns true, so the menu event counts as handled even when it only shows the
	 * no-network message.
	 */
	private boolean calcularEnvio(final View v, final MenuItem item) {
		if (!Utils.isNetworkConnected(this)) {
			Utils.showMessage(getString(br.com.dranotia.android.rastreiocorreios.pro.R.string.msg_sem_acesso_internet));
		} else {
			// onPreExecute and onPostExecute run on the UI thread and doInBackground does not, so
			// the form is read before the service call and the result is shown after it.
			new AsyncTask<Void, String, String>() {
				
				private CalculoEnvioResult calculoEnvioResult;
				
				private CalculoEnvioParam calculoEnvioParam;
				
				@Override
				protected void onPreExecute() {
					// Read here rather than in doInBackground so the views are only touched on the
					// UI thread.
					calculoEnvioParam = getCalculoEnvioParam();
					
					if (v != null) {
						v.setEnabled(false);
					}
					
					EditText editCepOrigem = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editCepOrigem);
					
					String cepOrigem = editCepOrigem.getText().toString();
					
					// Saves the masked text, hyphen included, which initActionbar later writes
					// back into the field.
					if (cepOrigem != null && !"".equals(cepOrigem)) {
						SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString("pref_cep_origem", cepOrigem);
						editor.commit();
					} 
					
					final ImageView iv = (ImageView) getInflater().inflate(br.com.dranotia.android.rastreiocorreios.pro.R.layout.loading_image, null);
					
					Animation rotation = AnimationUtils.loadAnimation(ViewCalculoFreteActivity.this, br.com.dranotia.android.rastreiocorreios.pro.R.anim.rotate_clockwise_360); 
					
					// Repeats forever, so the image spins until onPostExecute clears it.
					rotation.setRepeatCount(Animation.INFINITE);
					
					iv.startAnimation(rotation);
					
					item.setActionView(iv);
					// Disabled, together with the button, so a second request cannot start while
					// one is running.
					item.setEnabled(false);
				}
				
				@Override
				protected String doInBackground(Void... params) {
					String msgErro = null;
					try {
						calculoEnvioResult = getCalculoEnvioService().calcularFrete(calculoEnvioParam);
						// A non-zero error code means the service answered with an error, and its
						// message becomes the task's result.
						if (calculoEnvioResult.getErro() != 0) {
							msgErro = calculoEnvioResult.getMsgErro();
						} else {
							System.out.println("OK");
						}
					} catch (ServiceException e) {
						Utils.sendErrorReport(e);
						
						msgErro = e.getLocalizedMessage();
					}
					
					// Null means success; onPostExecute decides between the error message and the
					// result screen on this value alone.
					return msgErro;
				}
				
				protected void onPostExecute(String result) {
					super.onPostExecute(result);
					
					// The animation is cleared before the action view is removed, and both the
					// item and the button are re-enabled whatever the outcome.
					item.getActionView().clearAnimation();
					item.setActionView(null);
					item.setEnabled(true);
					
					if (v != null) {
						v.setEnabled(true);
					} 
					
					if (result != null) {
						Utils.showMessage(result);
					} else {
						Intent intent = new Intent(ViewCalculoFreteActivity.this, ViewCalculoFreteResultActivity.class);
						
						Bundle bundle = new Bundle();
						// Passed as a Serializable under "CALCULO_ENVIO_RESULT" for the result
						// screen to read.
						bundle.putSerializable("CALCULO_ENVIO_RESULT", calculoEnvioResult);
						
						intent.putExtras(bundle);
 			            startActivity(intent);
					}
				};
				
			}.execute();
		}
		
	   return true;
	}
	
	private boolean returnParent() {
        // CLEAR_TOP brings an existing list screen to the front and drops the screens above it;
        // finish then closes this one, which slides out to the right.
        Intent parentActivityIntent = new Intent(this, ViewListarObjetoActivity.class);
        parentActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(parentActivityIntent);
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        finish();
        return true;
	}
	
	/**
	 * Kept for the search button's click handler, which takes item 0 from it.
	 */
	private Menu menu;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(br.com.dranotia.android.rastreiocorreios.pro.R.menu.activity_view_calculo_envio, menu);
		
		this.menu = menu;
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}
	
	private void initSpinners() {
		// Format must come before packaging because initSpinnerEmbalagem reads spinnerFormato.
		initSpinnerPesoEstimado();
		initSpinnerFormato();
		initSpinnerEmbalagem();
	}
	
	private void initSpinnerPesoEstimado() {
		Spinner spinnerPesoEstimado = (Spinner) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.spinnerPesoEstimado);
		
		// The unqualified R resolves to the R class of this file's package, not the pro R used for
		// the other resources.
		spinnerPesoEstimado.setAdapter(new ArrayAdapter<TipoPesoEstimado>(getSupportActionBar().getThemedContext(), R.layout.simple_textview, R.id.text, CorreioUtil.getListaPesoEstimado()));
	}
	
	private void initSpinnerFormato() {
		spinnerFormato = (Spinner) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.spinnerFormato);
		
		spinnerFormato.setAdapter(new ArrayAdapter<TipoFormato>(getSupportActionBar().getThemedContext(), R.layout.simple_textview, R.id.text, CorreioUtil.getListaFormatos()));
		
		// Each format change rebuilds the packaging adapter, because the packaging list depends on
		// the format's dimensions; this resets the packaging choice.
		spinnerFormato.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				initSpinnerEmbalagem();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
	}
	
	private void initSpinnerEmbalagem() {
		Spinner spinnerEmbalagem = (Spinner) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.spinnerEmbalagem);
		
		TipoFormato formato = CorreioUtil.getListaFormatos().get(spinnerFormato.getSelectedItemPosition());
		
		spinnerEmbalagem.setAdapter(new ArrayAdapter<TipoEmbalagem>(getSupportActionBar().getThemedContext(), R.layout.simple_textview, R.id.text, CorreioUtil.getListaEmbalagens(formato.getDimensoes())));
		
		spinnerEmbalagem.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The format is read again at selection time so the list matches the one the
				// adapter was built from.
				TipoFormato formato = CorreioUtil.getListaFormatos().get(spinnerFormato.getSelectedItemPosition());
				
				TipoEmbalagem e = CorreioUtil.getListaEmbalagens(formato.getDimensoes()).get(position);
				
				TextView textAltura = (TextView) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.textAltura);
				TextView textLargura = (TextView) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.textLargura);
				EditText editAltura = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editAltura);
				EditText editLargura = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editLargura);
				EditText editComprimento = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editComprimento);
				
				// The dimension fields always show the chosen packaging's sizes, even when they
				// are disabled.
				editAltura.setText("" + e.getAltura());
				editLargura.setText("" + e.getLargura());
				editComprimento.setText("" + e.getComprimento());
				
				// Only the custom packagings are editable, matching getCalculoEnvioParam, which
				// reads the fields only for these two.
				if (CorreioUtil.TipoEmbalagem.CAIXA_PERSONALIZADA.equals(e) || CorreioUtil.TipoEmbalagem.ENVELOPE_PERSONALIZADO.equals(e)) {
					editAltura.setEnabled(true);
					editLargura.setEnabled(true);
					editComprimento.setEnabled(true);
				} else {
					editAltura.setEnabled(false);
					editLargura.setEnabled(false);
					editComprimento.setEnabled(false);
				}
				
				// Reset to width on every selection; only the roll or prism branch below relabels
				// it as diameter.
				textLargura.setText("Larg");
				textLargura.setHint("Larg");
				
				// Height is shown only for box or package. INVISIBLE keeps the layout space, so
				// the other fields do not shift.
				if (CorreioUtil.TipoFormato.CAIXA_PACOTE.equals(formato)) {
					textAltura.setVisibility(TextView.VISIBLE);
					editAltura.setVisibility(TextView.VISIBLE);
				} else if (CorreioUtil.TipoFormato.ROLO_PRISMA.equals(formato)) {
					textLargura.setText("Diâm");
					textLargura.setHint("Diâm");
					
					textAltura.setVisibility(TextView.INVISIBLE);
					editAltura.setVisibility(TextView.INVISIBLE);
				} else {
					textAltura.setVisibility(TextView.INVISIBLE);
					editAltura.setVisibility(TextView.INVISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void initActionbar()  {
		ActionBar actionBar = getSupportActionBar(); 
		actionBar.setDisplayShowTitleEnabled(false); 
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST); 
		actionBar.setListNavigationCallbacks(new ArrayAdapter<TipoServicoCorreio>(getSupportActionBar().getThemedContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1, CorreioUtil.getListaServicoCorreios()), this);
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// When no service has been saved, position 7 of the service list is selected.
		servicoSelected = sharedPref.getInt("pref_servico_selecionado", 7);
		actionBar.setSelectedNavigationItem(servicoSelected);
		
		String cepOrigem = sharedPref.getString("pref_cep_origem", ""); 
		
		// An empty stored value means no code was saved yet, so the field keeps its layout
		// default.
		if (!"".equals(cepOrigem)) {
			EditText editCepOrigem = (EditText) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.editCepOrigem);
			
			editCepOrigem.setText(cepOrigem);
		} 
		
		initSpinners();
	}

	/**
	 * Set only in onNavigationItemSelected and null before it runs; getCalculoEnvioParam reads it
	 * first.
	 */
	private TipoServicoCorreio servicoCorreioSelecionado;
	
	/**
	 * Final and built in the constructor with the pt-BR locale, so the declared value field always
	 * shows Brazilian currency.
	 */
	private final NumberFormat currency;

	@Override
	public boolean onNavigationItemSelected(int itemPosition, long itemId) {
		// The new position is saved at once, so reopening the screen selects the same service.
		servicoSelected = itemPosition;
		
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = sharedPref.edit();
		
		editor.putInt("pref_servico_selecionado", servicoSelected);
		editor.commit();
		
		// Same list and order as the navigation adapter, so the position maps to the service
		// shown.
		servicoCorreioSelecionado = CorreioUtil.getListaServicoCorreios().get(itemPosition);
		
		ViewGroup group = (ViewGroup)findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.avancado);
		CheckBox checkMaoPropria = (CheckBox) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.checkBoxMaoPropria);
		TextView textEmbalagem = (TextView) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.textEmbalagem);
		Spinner spinnerEmbalagem = (Spinner) findViewById(br.com.dranotia.android.rastreiocorreios.pro.R.id.spinnerEmbalagem);
		
		// Letter-type services hide the whole advanced group. Parcel services show it with
		// own-hand and packaging. REEMBOLSO_POSTAL shows the group but hides those two. Any other
		// service leaves visibility as it was.
		switch (servicoCorreioSelecionado) {
		case AEROGRAMA:
		case CARTA_REGISTRADA:
		case CARTA_SIMPLES:
		case CARTAO_POSTAL:
		case IMPRESSO:
		case MALA_DIRETA:
		case MALOTE:
			group.setVisibility(LinearLayout.GONE);
			break;
		case PAC:
		case SEDEX:
		case SEDEX_10:
		case SEDEX_12:
		case SEDEX_A_COBRAR:
		case SEDEX_HOJE:
			group.setVisibility(LinearLayout.VISIBLE);
			checkMaoPropria.setVisibility(CheckBox.VISIBLE);
			textEmbalagem.setVisibility(TextView.VISIBLE);
			spinnerEmbalagem.setVisibility(Spinner.VISIBLE);
			break;
		case REEMBOLSO_POSTAL:
			group.setVisibility(LinearLayout.VISIBLE);
			checkMaoPropria.setVisibility(CheckBox.GONE);
			textEmbalagem.setVisibility(TextView.GONE);
			spinnerEmbalagem.setVisibility(Spinner.GONE);
			break;
		default:
			break;
		}
		
		// Rebuilds all three spinners on every service change, which resets the format, weight and
		// packaging choices.
		initSpinners();
		
		return true;
	}
}
