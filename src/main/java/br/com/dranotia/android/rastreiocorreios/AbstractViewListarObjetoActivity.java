/*
 * Shows the user's tracked postal items as an expandable list, with one group per item and its
 * tracking events as children, and handles the actions on those items. The list travels through
 * the Utils cache entry "LISTA_OBJETOS". loadSaved fetches it from CorreiosService in the
 * background using the selected action-bar filter, sorts or groups it by the spinner order, stores
 * it, and then binds or refreshes DetalhesListAdapter, which reads that entry on every call.
 * Deleting, marking as delivered, the long-press context actions and the bulk refresh in
 * loadObjetos all change data through the service and then call loadSaved again. Filter and order
 * indexes are kept in the default SharedPreferences, and subclasses supply the navigation manager,
 * drawer items, filter labels and menus.
 */
package br.com.dranotia.android.rastreiocorreios;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.LayoutInflater.Factory;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dranotia.android.rastreiocorreios.adapter.NavigationDrawerAdapter;
import br.com.dranotia.android.rastreiocorreios.comparator.AtualizacaoComparator;
import br.com.dranotia.android.rastreiocorreios.comparator.InclusaoComparator;
import br.com.dranotia.android.rastreiocorreios.comparator.TempoComparator;
import br.com.dranotia.android.rastreiocorreios.db.RastreioCorreiosDBHelper;
import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.helper.BackupHelper;
import br.com.dranotia.android.rastreiocorreios.navigation.AbstractNavigationManager;
import br.com.dranotia.android.rastreiocorreios.service.CorreiosService;
import br.com.dranotia.android.rastreiocorreios.service.ServiceFactory;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil;
import br.com.dranotia.android.rastreiocorreios.util.HttpUtil;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The activity registers itself as the list-navigation listener in initActionbar, so picking an
 * entry in the action-bar dropdown reaches onNavigationItemSelected with the entry's position used
 * as the filter index.
 */
public abstract class AbstractViewListarObjetoActivity extends SherlockExpandableListActivity
		implements ActionBar.OnNavigationListener {

	/**
	 * Bundle key under which onSaveInstanceState writes the selected dropdown index and
	 * onRestoreInstanceState reads it back.
	 */
	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	
    private static final String TAG = "AbstractViewListarObjetoActivity";
	
	/**
	 * Filter index read by loadSaved: 0 queries the service with both situation arrays null, 1
	 * passes ENTREGUE in the first array, 2 passes it in the second, and 3 reuses whatever list is
	 * already cached. It is restored from "pref_filtro_selecionado" in initActionbar.
	 */
	private int listSelectedFilter;

	/**
	 * Order index read by loadSaved: 0, 1 and 2 sort with the inclusion, update and time
	 * comparators, and 3 replaces the list with CorreioUtil.groupBySituacao. Any other value keeps
	 * the order the service returned.
	 */
	private int listOrder;

	/**
	 * Row that was long-pressed. The action mode highlights it and stores it as the mode tag, and
	 * the remove action reads it back from there.
	 */
	private View listSelectedView;

	/**
	 * Item behind the long-pressed row, taken from the row's holder tag. If the tag is neither
	 * holder type, the previous value stays and the context actions act on that item.
	 */
	private Objeto objetoSelected;

	private DrawerLayout mDrawerLayout;

	private ListView mDrawerList;

	private ActionBarDrawerToggle mDrawerToggle;

	/**
	 * Titles the ICS drawer toggle puts on the native action bar when the drawer settles closed
	 * (mTitle) or open (mDrawerTitle).
	 */
	private CharSequence mDrawerTitle;

	private CharSequence mTitle;

	protected ShareActionProvider mShareActionProvider;
	
	/**
	 * Context action bar started by the long-press listener. It relies on listSelectedView and
	 * objetoSelected being set before startActionMode is called.
	 */
	private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {

			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.activity_view_listar_objeto_context, menu);
			// Group rows lose this highlight on the reload triggered from onDestroyActionMode,
			// because getGroupView sets their background resource again.
			listSelectedView.setBackgroundColor(getResources().getColor(
					R.color.holo_blue_bright));
			// The remove branch reads the row back from this tag rather than from the field, which
			// a later long press may overwrite.
			mode.setTag(listSelectedView);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false reports that the menu was left unchanged, so nothing is redrawn when
			// the mode is invalidated.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			boolean handled = false;

			// Each branch finishes the mode right after calling its action. Remove and
			// mark-as-delivered only open a confirmation dialog at this point, so the reload from
			// onDestroyActionMode runs before the user answers.
			if (R.id.menu_remove == item.getItemId()) {
				excluirObjeto((View) mode.getTag(),
						objetoSelected);
				mode.finish();
				handled = true;
			} else if (R.id.menu_edit == item.getItemId()) {
				alterarObjeto(objetoSelected);
				mode.finish();
				handled = true;
			} else if (R.id.menu_share == item.getItemId()) {
				shareObjeto(objetoSelected);
				mode.finish();
				handled = true;
			} else if (R.id.menu_marcar_entregue == item.getItemId()) {
				marcarObjetoComoEntregue(objetoSelected);
				mode.finish();
				handled = true;
			}

			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// Reloads with the current adapter kept, which redraws the rows that were changed
			// while the mode was open.
			loadSaved(false);
		}
	};

	/**
	 * Offers the two entries of R.array.share. Entry 0 builds the text with CorreioUtil's flag set
	 * to true and entry 1 with it set to false, and both use the subject "Andamento <description>
	 * - <code>". Any other index does nothing.
	 */
	private void shareObjeto(final Objeto obj) {
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Utils.shareText(AbstractViewListarObjetoActivity.this,
							CorreioUtil.getShareAndamentoObjetoString(obj, true),
							"Andamento " + obj.getDescricao() + " - "
									+ obj.getCodigoRastreio());
					break;
				case 1:
					Utils.shareText(AbstractViewListarObjetoActivity.this,
							CorreioUtil.getShareAndamentoObjetoString(obj, false),
							"Andamento " + obj.getDescricao() + " - "
									+ obj.getCodigoRastreio());
					break;
				}
			}
		};
		new AlertDialog.Builder(this).setTitle("Compartilhar Andamento")
				.setItems(R.array.share, listener).show();

	}

	/**
	 * Plays the clockwise 180-degree animation once on the view, without fill-after, so the view
	 * returns to its starting angle when it ends.
	 */
	private void rotateView180(final int groupPosition, final View v, Animation.AnimationListener listener) {
		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_clockwise_180);
		v.startAnimation(rotation);
	}

	/**
	 * Faster 180-degree variant with fill-after, so the view stays turned. The listener is
	 * attached only when one is given.
	 */
	private void rotateView180Fast(final View v, AnimationListener listener) {
		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_clockwise_180_fast);
		rotation.setFillAfter(true);
		
		if(listener != null) {
			rotation.setAnimationListener(listener);
		}
		
		v.startAnimation(rotation);
	}

	/**
	 * Plays the 360-degree rotation once on the view.
	 */
	private void rotateView360(final View v, AnimationListener listener) {
		Animation rotation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_clockwise_360);
		v.startAnimation(rotation);
	}

	/**
	 * Reloads the cached list on a background thread and rebinds it on the UI thread. Pass
	 * forceNewAdapter true when filter or order changed or an item was removed, so the list view
	 * gets a fresh adapter. Pass false to keep the adapter and only notify it.
	 */
	public void loadSaved(final boolean forceNewAdapter) {

		new AsyncTask<String, Void, String>() {

			private List<Objeto> listaObjetos;

			@Override
			protected String doInBackground(final String... params) {
				String result = null;
				try {

					// Only the service query runs off the UI thread. A ServiceException is
					// reported and yields "FAIL", in which case the cache is not touched.
					switch (listSelectedFilter) {
					case 0:
						listaObjetos = getCorreiosService().pesquisarObjetos(
								null, null);
						break;
					case 1:
						listaObjetos = getCorreiosService().pesquisarObjetos(
								new SituacaoObjeto[] { SituacaoObjeto.ENTREGUE },
								null);
						break;
					case 2:
						listaObjetos = getCorreiosService().pesquisarObjetos(
								null,
								new SituacaoObjeto[] { SituacaoObjeto.ENTREGUE });
						break;
					case 3:
						// Filter 3 reuses the cached list. On first use it creates an empty list
						// and stores it, so the adapter and the empty check later find a non-null
						// list.
						listaObjetos = (List<Objeto>) Utils.get("LISTA_OBJETOS");
						if(listaObjetos == null) {
							listaObjetos = new ArrayList<Objeto>();
							Utils.put("LISTA_OBJETOS", listaObjetos);
						}
						break;
					}

					result = "SUCCESS";
				} catch (ServiceException e) {
					Utils.sendErrorReport(e);
					result = "FAIL";
				}
				return result;
			};

			@Override
			protected void onPostExecute(final String result) {
				super.onPostExecute(result);

				if ("SUCCESS".equals(result)) {
					try {
						// Sorting and grouping run on the UI thread after the fetch. Any Throwable
						// from a comparator or from groupBySituacao is printed, and the list is
						// stored in whatever state it reached.
						switch (listOrder) {
						case 0:
							Collections.sort(listaObjetos,
									new InclusaoComparator());
							break;
						case 1:
							Collections.sort(listaObjetos,
									new AtualizacaoComparator());
							break;
						case 2:
							Collections.sort(listaObjetos,
									new TempoComparator());
							break;
						case 3:
							listaObjetos = CorreioUtil
									.groupBySituacao(listaObjetos);
							break;
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}

					// The cache is written before the adapter is touched, because
					// DetalhesListAdapter keeps no copy and reads "LISTA_OBJETOS" on every call.
					Utils.put("LISTA_OBJETOS", listaObjetos);

					restoreListView(forceNewAdapter);

				}
				
				// This also runs after "FAIL", so on failure the empty label reflects the list
				// that was cached before.
				checkListNotEmpty();
			};

		}.execute();
	}

	/**
	 * Binds a new DetalhesListAdapter when forced or when none is set yet, otherwise tells the
	 * existing one that the cached list changed.
	 */
	private void restoreListView(final boolean forceNewAdapter) {
		BaseAdapter adapter = (BaseAdapter) getExpandableListView()
				.getAdapter();

		if (forceNewAdapter || adapter == null) {
			getExpandableListView().setAdapter(
					new DetalhesListAdapter(getApplicationContext()));
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Shows the R.id.empty label when the cached list is null or has no items, and hides it
	 * otherwise.
	 */
	protected void checkListNotEmpty() {
		List<Objeto> listaObjetos = (List<Objeto>) Utils.get("LISTA_OBJETOS");

		TextView empty = (TextView) this.findViewById(R.id.empty);
		if ((listaObjetos == null) || (listaObjetos.size() <= 0)) {
			empty.setVisibility(View.VISIBLE);
		} else {
			empty.setVisibility(View.GONE);
		}
	}

	/**
	 * Asks for confirmation first. Only the positive button starts the background call to
	 * marcarComoEntregue, and the negative button just dismisses the dialog.
	 */
	private void marcarObjetoComoEntregue(final Objeto objeto) {
		
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new AsyncTask<Void, String, String>() {
					@Override
					protected String doInBackground(Void... params) {
						String result = null;

						try {
							getCorreiosService()
									.marcarComoEntregue(objeto);
							// A ServiceException leaves result null, so onPostExecute changes
							// nothing on screen and only the error report is sent.
							result = "SUCCESS";
						} catch (ServiceException e) {
							Utils.sendErrorReport(e);
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						if ("SUCCESS".equals(result)) {
							List<Objeto> listaObjetos = (List<Objeto>) Utils
									.get("LISTA_OBJETOS");
							// Collapses every group index of the cached list before the item is
							// removed from it.
							for (int i = 0; i < listaObjetos.size(); i++) {
								getExpandableListView().collapseGroup(i);
							}
							// The entry is located through Objeto's equals. The list is then
							// redrawn without the item, and the forced reload brings in the
							// server's view of it.
							listaObjetos.remove(objeto);
							refreshListView();
							Utils.showMessage(getString(R.string.msg_encomenda_marcada_entregue));
							loadSaved(true);
						}
					}

					private void refreshListView() {
						BaseAdapter adapter = (BaseAdapter) getExpandableListView()
								.getAdapter();
						adapter.notifyDataSetChanged();
					}

				}.execute();
			}
		};
		
		DialogInterface.OnClickListener negateListenger = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		};

		Utils.showConfirmDialog(this, "Deseja marcar a encomenda como ENTREGUE?", positiveListener, negateListenger);
	}

	/**
	 * Same flow as marcarObjetoComoEntregue, but calls excluirObjeto on the service and shows the
	 * deletion message. The view argument is not read.
	 */
	private void excluirObjeto(View v, final Objeto objeto) {
		
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				new AsyncTask<Void, String, String>() {

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected String doInBackground(Void... params) {
						String result = null;

						try {
							getCorreiosService().excluirObjeto(objeto);
							result = "SUCCESS";
						} catch (ServiceException e) {
							Utils.sendErrorReport(e);
						}
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						if ("SUCCESS".equals(result)) {
							List<Objeto> listaObjetos = (List<Objeto>) Utils
									.get("LISTA_OBJETOS");
							for (int i = 0; i < listaObjetos.size(); i++) {
								getExpandableListView().collapseGroup(i);
							}
							listaObjetos.remove(objeto);
							refreshListView();
							Utils.showMessage(getString(R.string.msg_encomenda_excluida));
							loadSaved(true);
						}
					}

					private void refreshListView() {
						BaseAdapter adapter = (BaseAdapter) getExpandableListView()
								.getAdapter();
						adapter.notifyDataSetChanged();
					}

				}.execute();
			}
		};
		
		DialogInterface.OnClickListener negateListenger = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		};

		Utils.showConfirmDialog(this, "Deseja excluir esta encomenda?", positiveListener, negateListenger);

	}

	/**
	 * Opens the editing screen for the item through the subclass's navigation manager and then
	 * overrides the transition with the platform slide animations.
	 */
	private void alterarObjeto(Objeto obj) {
		this.getNavigationManager().goIncluirObjeto(obj);
		overridePendingTransition(android.R.anim.slide_in_left,
				android.R.anim.slide_out_right);
	}

	protected void onPostResume() {
		super.onPostResume();
	}

	/**
	 * From ICS onward it returns the native action bar's themed context; on older systems it
	 * returns the activity itself.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private Context getActionBarThemedContextCompat() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			return getActionBar().getThemedContext();
		} else {
			return this;
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The dropdown selection is restored only when the key is present in the bundle.
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			getSupportActionBar().setSelectedNavigationItem(
					savedInstanceState
					.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}

		// After the process was killed the cache is empty; loadSaved, started in onCreate, then
		// sets the adapter once the list is stored.
		if (Utils.get("LISTA_OBJETOS") != null) {
			restoreListView(false);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Besides the views' own state, only the navigation index is saved; the list contents
		// come back from the LISTA_OBJETOS cache through restoreListView.
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar()
				.getSelectedNavigationIndex());
	}

	/**
	 * Fills the progress text as "Atualizando - current/max" and sets the bar to the rounded
	 * percentage. For 3 of 8, 3/8*100 = 37.5 rounds to 38. For the initial 0 of 0 the float
	 * division gives NaN, and Math.round returns 0 for NaN.
	 */
	private void setProgressValue(int current, int max) {
		TextView textProgresso = (TextView) findViewById(R.id.textProgresso);
		textProgresso.setText("Atualizando - " + current + "/" + max);
		ProgressBar progressBarEncomendas = (ProgressBar) findViewById(R.id.progressBarEncomendas);
		progressBarEncomendas
				.setProgress(Math.round(((float) current / (float) max) * 100f));
		progressBarEncomendas.refreshDrawableState();
	}

	/**
	 * Refreshes every undelivered item from the Correios service in the background. The menu item
	 * becomes a spinning image and stays disabled until the task ends, and the progress container
	 * shows a count for each item.
	 */
	protected void loadObjetos(final MenuItem item) {

		new AsyncTask<List<Objeto>, Integer, String>() {

			@Override
			protected void onPreExecute() {
				ImageView iv = (ImageView) getInflater().inflate(
						R.layout.loading_image, null);
				Animation rotation = AnimationUtils.loadAnimation(
						getApplicationContext(),
						R.anim.rotate_clockwise_360);
				rotation.setRepeatCount(Animation.INFINITE);
				iv.startAnimation(rotation);
				item.setActionView(iv);
				item.setEnabled(false);

				setProgressValue(0, 0);
				ViewGroup viewGroup = (ViewGroup) findViewById(R.id.progressContainer);
				viewGroup.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				setProgressValue(values[0], values[1]);
			}

			@Override
			protected String doInBackground(List<Objeto>... params) {
				try {

					// Uses the same query as filter 2, with ENTREGUE in the second situation
					// array.
					List<Objeto> objetos = getCorreiosService().pesquisarObjetos(
							null,
							new SituacaoObjeto[] { SituacaoObjeto.ENTREGUE });

					int i = 1;
					for (Objeto o : objetos) {
						Objeto newO = getCorreiosService().localizarObjetoCorreios(
								o.getCodigoRastreio());
						// By operator precedence this reads (stored hash null and new hash
						// non-null) or (stored hash non-null, hashes differ and the new copy is
						// not NAO_ENCONTRADO). Example: a stored null hash, a new hash present and
						// a new situation of NAO_ENCONTRADO gets saved by the first branch, but is
						// not flagged as updated by the inner check.
						if (((o.getHtmlHash() == null)
								&& (newO.getHtmlHash() != null))
								|| (o.getHtmlHash() != null)
								&& !o.getHtmlHash().equals(newO.getHtmlHash())
								&& !SituacaoObjeto.NAO_ENCONTRADO.equals(newO
										.getSituacaoObjeto())) {
							if (!SituacaoObjeto.NAO_ENCONTRADO.equals(newO
									.getSituacaoObjeto())) {
								newO.setAtualizado(true);
							}

							getCorreiosService().atualizarObjeto(
									newO);
						}

						// Counting starts at 1, so the last update reports size of size. For 5
						// items the bar steps 20, 40, 60, 80, 100.
						publishProgress(i++, objetos.size());
					}
					System.out.println("Objetos adicionados");

					return "SUCCESS";
				} catch (ServiceException e) {
					Utils.sendErrorReport(e);
					return getString(R.string.msg_nao_foi_possivel_atualizar);
				}
			}

			@Override
			protected void onPostExecute(String result) {
				// Stops the spinner, gives the menu item back its normal look, hides the progress
				// area and re-enables the item whatever the result. It reloads the list, keeping
				// the adapter, only on success.
				item.getActionView().clearAnimation();
				item.setActionView(null);

				ViewGroup viewGroup = (ViewGroup) findViewById(R.id.progressContainer);
				viewGroup.setVisibility(View.GONE);

				item.setEnabled(true);

				if ("SUCCESS".equals(result)) {
					loadSaved(false);
					Utils.showMessage(getString(R.string.msg_encomendas_atualizadas));
				} else {
					Utils.showMessage(result);
				}
			}

		}.execute();
	}

	/**
	 * Stores the dropdown position as the filter, persists it and reloads with a new adapter. The
	 * id is only printed.
	 */
	@Override
	public boolean onNavigationItemSelected(int position, long id) {
		System.out.println("ID >>> " + id);

		this.listSelectedFilter = position;
		
		setIntSharedPreference("pref_filtro_selecionado", listSelectedFilter);

		loadSaved(true);

		return true;
	}

	/**
	 * Inflater from the application context, used for the adapter's rows and for the loading image
	 * in loadObjetos.
	 */
	protected LayoutInflater getInflater() {
		return (LayoutInflater) getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Releases the shared HTTP connection off the UI thread once the activity is no longer
	 * visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		new AsyncTask<Void,String,String>() {
			protected String doInBackground(Void... nothing) {
				HttpUtil.getInstance(AbstractViewListarObjetoActivity.this, false).releaseConnection();
				return "SUCCESS";
			}
		}.execute();
	}

	/**
	 * setContentView must come first because every init step looks views up by id. initActionbar
	 * runs before initListView so that listSelectedFilter is already restored when initListView's
	 * loadSaved call reads it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println(">>>>>> Create: " + hashCode());

		this.setContentView(R.layout.activity_view_listar_objeto);

		initActionbar();

		initNavigationDrawer();

		initListView();

		initBackup();
	}

	private void initBackup() {
		BackupHelper.createBackupFolder();
	}

	/**
	 * When "pref_atualizar_pendentes" is still 0, the pending update runs on the UI thread. The
	 * flag is set to 1 only on success, so a failure is retried on the next onCreate.
	 */
	private void initListView() {

		int atualizarPendentes = getIntSharedPreference("pref_atualizar_pendentes");
		if(atualizarPendentes == 0) {
			try {
				getCorreiosService().atualizarPendentes();
				setIntSharedPreference("pref_atualizar_pendentes", 1);
			} catch (ServiceException e) {
				Utils.sendErrorReport(e);
			}
		}
		
		getExpandableListView().setClickable(true);
		getExpandableListView().setLongClickable(true);
		getExpandableListView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int pos, long id) {
						// Both fields are set before startActionMode because the mode callback
						// reads them as soon as it is created.
						listSelectedView = view;

						Object object = view.getTag();

						if (object instanceof ViewAndamentoHolder) {
							ViewAndamentoHolder holder = (ViewAndamentoHolder) object;
							objetoSelected = holder.obj;
						} else if (object instanceof ViewObjetoHolder) {
							ViewObjetoHolder holder = (ViewObjetoHolder) object;
							objetoSelected = holder.obj;
						}

						startActionMode(mActionModeCallback);
						// Returning true consumes the long press, so no click is delivered for it.
						return true;
					}

				});

		Spinner spinnerOrder = (Spinner) findViewById(R.id.spinnerOrder);
		// Restores the saved order before the listener is attached, and the listener persists
		// every new choice and forces a new adapter.
		listOrder = getIntSharedPreference("pref_order_spinner_selecionado");
		spinnerOrder.setSelection(listOrder);
		spinnerOrder
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int pos, long id) {
						

						listOrder = pos;
						setIntSharedPreference("pref_order_spinner_selecionado", listOrder);

						loadSaved(true);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// Do nothing
					}
				});

		loadSaved(false);
	}

	/**
	 * Keys never written read as 0, so a fresh install starts on filter 0 and order 0 and runs the
	 * pending update once.
	 */
	private int getIntSharedPreference(String key) {
		SharedPreferences settings =
			    PreferenceManager.getDefaultSharedPreferences(this);
		return settings.getInt(key, 0);
	}

	private void setIntSharedPreference(String key, int value) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt(key, value);
		// commit writes synchronously and blocks the calling thread, which here is the UI thread.
		editor.commit();
	}

	/**
	 * Hides the title and switches the action bar to a dropdown list filled from the subclass's
	 * getNavigationOptions, then selects the saved filter index.
	 */
	private void initActionbar() {
		ActionBar actionBar = getSupportActionBar();

		actionBar.setDisplayShowTitleEnabled(false);

		// Set the navigation mode to navigation list
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

		// Create an ArrayAdapter using the navigation options and a simple
		// list item layout
		ArrayAdapter<String> dropDownAdapter = new ArrayAdapter<String>(
				getSupportActionBar().getThemedContext(),
				android.R.layout.simple_list_item_1, android.R.id.text1,
				getNavigationOptions());

		// Set the adapter and context-sensitive callback to
		// handle navigation item selections
		actionBar.setListNavigationCallbacks(dropDownAdapter, this);
		
		listSelectedFilter = getIntSharedPreference("pref_filtro_selecionado");
		actionBar.setSelectedNavigationItem(listSelectedFilter);
	}
	
	/**
	 * Installs a LayoutInflater factory that builds the legacy icon menu item view itself and
	 * restyles it with a black background and white 18 text. It returns null for every other tag,
	 * or when creation fails, so the inflater falls back to its default. LayoutInflater accepts
	 * only one factory and throws IllegalStateException if one is already set.
	 */
	protected void setMenuBackground() {

		getLayoutInflater().setFactory(new Factory() {

			@Override
			public View onCreateView(String name, Context context,
					AttributeSet attrs) {
				if (name
						.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						LayoutInflater f = getLayoutInflater();
						final View view = f.createView(name, null, attrs);
						// The styling is posted to the UI thread's queue, so it runs after the
						// inflater has returned the view.
						new Handler().post(new Runnable() {
							public void run() {
								view.setBackgroundResource(R.color.black);
								((TextView) view).setTextColor(Color.WHITE);
								((TextView) view).setTextSize(18);
							}
						});
						return view;
					} catch (InflateException e) {
					} catch (ClassNotFoundException e) {
					}
				}
				return null;
			}
		});

	}

	/**
	 * Before ICS the home button has no drawer toggle, so this path opens or closes the drawer by
	 * hand and then still passes the item on.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId,
			android.view.MenuItem item) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& android.R.id.home == item.getItemId()) {
			toggleDrawer();
		}
		return super.onMenuItemSelected(featureId, item);
	}

	/**
	 * Closes the drawer when it is open and opens it otherwise. It needs initNavigationDrawer to
	 * have run.
	 */
	protected void toggleDrawer() {
		if (mDrawerLayout.isDrawerOpen(mDrawerList)) {
			mDrawerLayout.closeDrawer(mDrawerList);
		} else {
			mDrawerLayout.openDrawer(mDrawerList);
		}
	}

	/**
	 * Before ICS the drawer icon is set straight on the home "up" image. It is found by the system
	 * id "up" when that id exists, otherwise by ActionBarSherlock's abs__up, and it is skipped if
	 * neither view is found.
	 */
	protected void initNavigationDrawer() {

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// Before ICS, set the drawer icon on the 'up' view directly
			int upId = Resources.getSystem().getIdentifier("up", "id",
					"android");

			ImageView up;
			if (upId > 0) {
				up = (ImageView) findViewById(upId);
			} else {
				up = (ImageView) findViewById(R.id.abs__up);
			}
			if (up != null) {
				up.setImageResource(R.drawable.ic_drawer_light);
			}

		} else {
			toggleDrawerICS();
		}

		// The drawer entries come from the subclass and are shown through NavigationDrawerAdapter.
		List<MenuItemWrapper> menuList = getMenuItemList();

		mDrawerList.setAdapter(new NavigationDrawerAdapter(menuList));
	}

	/**
	 * Builds the toggle with the light drawer icon and the sim/nao strings as descriptions, and
	 * registers it as the drawer listener so it can update the native action bar title.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void toggleDrawerICS() {
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer_light, /* nav drawer icon to replace 'Up' caret */
		R.string.sim, /* "open drawer" description */
		R.string.nao /* "close drawer" description */
		) {

			/**
			 * Called when a drawer has settled in a completely closed state.
			 */
			public void onDrawerClosed(View view) {
				getActionBar().setTitle(mTitle);
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
				getActionBar().setTitle(mDrawerTitle);
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
	}

	/**
	 * Adapter that reads "LISTA_OBJETOS" on every call instead of holding a list. holderAndamento
	 * and holderObjeto hold the holder of the row being bound, and the view helper methods write
	 * into those fields, so a get*View method must set them before calling any helper.
	 */
	public class DetalhesListAdapter extends BaseExpandableListAdapter {

		private Context context;
		/**
		 * dateFormat parses "dd/MM/yyyy HH:mm" and newDateFormat prints day/month, the year and
		 * the time on separate lines, with a blank line before the time. getFormatedDate returns
		 * null and reports the error when parsing fails.
		 */
		private final SimpleDateFormat dateFormat;
		private final SimpleDateFormat newDateFormat;
		private ViewAndamentoHolder holderAndamento;
		private ViewObjetoHolder holderObjeto;

		private String getFormatedDate(String dateString) {
			String result = null;
			try {
				Date data = dateFormat.parse(dateString);
				result = newDateFormat.format(data);
			} catch (ParseException e) {
				Utils.sendErrorReport(e);
			}
			return result;
		}

		public DetalhesListAdapter(Context context) {
			this.context = context;
			this.dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			this.newDateFormat = new SimpleDateFormat("dd/MM\nyyyy\n\nHH:mm");
		}

		private List<Objeto> getObjetos() {
			return (List<Objeto>) Utils.get("LISTA_OBJETOS");
		}

		/**
		 * Returns null when the group is missing, has no event list, or childPosition is past its
		 * end.
		 */
		@Override
		public Andamento getChild(int groupPosition, int childPosition) {
			Objeto obj = getGroup(groupPosition);
			if (obj != null && obj.getAndamentos() != null
					&& childPosition < obj.getAndamentos().size()) {
				return obj.getAndamentos().get(childPosition);
			} else {
				return null;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids come from hashCode, with 0 for a missing event, and hasStableIds below declares
			// them stable.
			Andamento andamento = getChild(groupPosition, childPosition);
			return andamento != null ? andamento.hashCode() : 0;
		}

		/**
		 * Reuses the tag holder of a recycled row, or creates the holder and fills it with
		 * getHolderAndamento for a new one. A position without an event still returns a row,
		 * hidden with GONE.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			Andamento andamento = getChild(groupPosition, childPosition);

			if (convertView == null) {
				convertView = getInflater().inflate(
						R.layout.detalhes_andamento_item, parent, false);
				holderAndamento = new ViewAndamentoHolder();
				getHolderAndamento(convertView);
				convertView.setTag(holderAndamento);
			} else {
				holderAndamento = (ViewAndamentoHolder) convertView.getTag();
			}

			if (andamento == null) {
				convertView.setVisibility(View.GONE);
			} else {

				// Stores the owning item so a long press on an event row can select that item.
				holderAndamento.obj = getGroup(groupPosition);

				holderAndamento.textData.setText(andamento.getData());

				String situacaoString = andamento.getSituacao();
				if (situacaoString != null) {
					holderAndamento.textSituacaoAndamento
							.setText(situacaoString.toUpperCase());
				} else {
					holderAndamento.textSituacaoAndamento.setText("");
				}

				// Chooses the icon and the text layout from the event's situation. PENDENTE shows
				// a single free description line, ENCAMINHADO shows origin and destination,
				// POSTADO and SAIU_PARA_ENTREGA show "De:", and ENTREGUE, FORA_DO_FLUXO_POSTAL,
				// AGUARDANDO_RETIRADA and CONFERIDO show "Em:".
				SituacaoObjeto situacao = Utils.getSituacaoAndamento(andamento
						.getSituacao());

				switch (situacao) {
				case PENDENTE:
					holderAndamento.imgSituacao
							.setImageResource(R.drawable.ic_warn);
					viewAndamentoExcessao(andamento);
					break;
				case ENTREGUE:
					holderAndamento.imgSituacao
							.setImageResource(R.drawable.ic_ok);
					viewAndamentoOutros(andamento);
					break;
				case FORA_DO_FLUXO_POSTAL:
					holderAndamento.imgSituacao
							.setImageResource(R.drawable.ic_fora_fluxo);
					viewAndamentoOutros(andamento);
					break;
				case SAIU_PARA_ENTREGA:
					holderAndamento.imgSituacao
							.setImageResource(R.drawable.ic_saiu_entrega);
					viewAndamentoPostadoSaiuEntrega(andamento);
					break;
				case AGUARDANDO_RETIRADA:
					holderAndamento.imgSituacao
							.setImageResource(R.drawable.ic_warn);
					viewAndamentoOutros(andamento);
					break;
				case CONFERIDO:
					holderAndamento.imgSituacao
							.setImageResource(R.drawable.ic_conferido);
					viewAndamentoOutros(andamento);
					break;
				case ENCAMINHADO:
					holderAndamento.imgSituacao
							.setImageResource(R.drawable.ic_encaminhado);
					viewAndamentoEncaminhado(andamento);
					break;
				case POSTADO:
					holderAndamento.imgSituacao
							.setImageResource(R.drawable.ic_postado);
					viewAndamentoPostadoSaiuEntrega(andamento);
					break;
				}

				// Index 0 is the latest event, as getGroupView also treats it, so only that row
				// shows the arrow.
				if (childPosition == 0) {
					holderAndamento.imgHoraArrow.setVisibility(View.VISIBLE);
				} else {
					holderAndamento.imgHoraArrow.setVisibility(View.INVISIBLE);
				}

			}

			return convertView;
		}

		/**
		 * Looks up every event subview once for a newly inflated row and stores it in the current
		 * holderAndamento.
		 */
		private void getHolderAndamento(View convertView) {
			holderAndamento.textData = (TextView) convertView
					.findViewById(R.id.textHoraAndamento);
			holderAndamento.textDescricaoAndamento = (TextView) convertView
					.findViewById(R.id.textDescricaoAndamento);
			holderAndamento.textDescricaoAndamentoDe = (TextView) convertView
					.findViewById(R.id.textDescricaoAndamentoDe);
			holderAndamento.textDescricaoAndamentoPara = (TextView) convertView
					.findViewById(R.id.textDescricaoAndamentoPara);
			holderAndamento.de = (TextView) convertView.findViewById(R.id.de);
			holderAndamento.para = (TextView) convertView.findViewById(R.id.para);
			holderAndamento.textSituacaoAndamento = (TextView) convertView
					.findViewById(R.id.textSituacaoAndamento);
			holderAndamento.imgHoraArrow = (ImageView) convertView
					.findViewById(R.id.imgHoraArrow);
			holderAndamento.imgSituacao = (ImageView) convertView
					.findViewById(R.id.imgSituacao);
		}

		/**
		 * String.valueOf prints "null" for a missing place, and the regex collapses runs of spaces
		 * and tabs into one space, so "A  \t B" becomes "A B".
		 */
		private void viewAndamentoPostadoSaiuEntrega(Andamento andamento) {
			holderAndamento.textDescricaoAndamentoDe.setText(String.valueOf(
					andamento.getLocal()).replaceAll("[ \t]+", " "));
			holderAndamento.de.setText("De:");
			holderAndamento.de.setVisibility(View.VISIBLE);
			holderAndamento.para.setVisibility(View.GONE);
			holderAndamento.textDescricaoAndamentoDe.setVisibility(View.VISIBLE);
			holderAndamento.textDescricaoAndamentoPara.setVisibility(View.GONE);
			holderAndamento.textDescricaoAndamento.setVisibility(View.GONE);
		}

		private void viewAndamentoOutros(Andamento andamento) {
			holderAndamento.textDescricaoAndamentoDe.setText(String.valueOf(
					andamento.getLocal()).replaceAll("[ \t]+", " "));
			holderAndamento.de.setText("Em:");
			holderAndamento.de.setVisibility(View.VISIBLE);
			holderAndamento.para.setVisibility(View.GONE);
			holderAndamento.textDescricaoAndamentoDe.setVisibility(View.VISIBLE);
			holderAndamento.textDescricaoAndamentoPara.setVisibility(View.GONE);
			holderAndamento.textDescricaoAndamento.setVisibility(View.GONE);
		}

		/**
		 * The only layout that shows both the origin line and the destination line, labelled "De:"
		 * and "Para".
		 */
		private void viewAndamentoEncaminhado(Andamento andamento) {
			holderAndamento.textDescricaoAndamentoDe.setText(String.valueOf(
					andamento.getLocalOrigem()).replaceAll("[ \t]+", " "));
			holderAndamento.textDescricaoAndamentoPara.setText(String.valueOf(
					andamento.getLocalDestino() ).replaceAll("[ \t]+", " "));
			holderAndamento.de.setText("De:");
			holderAndamento.de.setVisibility(View.VISIBLE);
			holderAndamento.para.setVisibility(View.VISIBLE);
			holderAndamento.textDescricaoAndamentoDe.setVisibility(View.VISIBLE);
			holderAndamento.textDescricaoAndamentoPara.setVisibility(View.VISIBLE);
			holderAndamento.textDescricaoAndamento.setVisibility(View.GONE);
		}

		/**
		 * Hides both labels and both place lines, and shows the place in the single description
		 * line instead.
		 */
		private void viewAndamentoExcessao(Andamento andamento) {
			holderAndamento.textDescricaoAndamento.setText(String.valueOf(
					andamento.getLocal()).replaceAll("[ \t]+", " "));
			holderAndamento.de.setVisibility(View.GONE);
			holderAndamento.para.setVisibility(View.GONE);
			holderAndamento.textDescricaoAndamentoDe.setVisibility(View.GONE);
			holderAndamento.textDescricaoAndamentoPara.setVisibility(View.GONE);
			holderAndamento.textDescricaoAndamento.setVisibility(View.VISIBLE);
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Counts the events of the group straight from the cached list.
			return getObjetos().get(groupPosition).getAndamentos().size();
		}

		/**
		 * Returns null when the cached list is null or groupPosition is past its end, and the row
		 * getters then hide the row.
		 */
		@Override
		public Objeto getGroup(int groupPosition) {
			List<Objeto> listaObjetos = getObjetos();
			return listaObjetos != null
					&& groupPosition < listaObjetos.size() ? listaObjetos
					.get(groupPosition) : null;
		}

		@Override
		public int getGroupCount() {
			// A null LISTA_OBJETOS throws here; loadSaved stores a list before it sets the
			// adapter, and onRestoreInstanceState sets none while it is null.
			return getObjetos().size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			Objeto obj = getGroup(groupPosition);
			return obj != null ? obj.hashCode() : 0;
		}

		/**
		 * Each action button carries the item in its tag, and its click handler reads the tag, so
		 * a recycled row acts on the item it was last bound to. Delete passes the button's
		 * grandparent view along with the item.
		 */
		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {

			final Objeto obj = getGroup(groupPosition);

			if (convertView == null) {
				convertView = getInflater().inflate(R.layout.detalhes_objeto_item,
						parent, false);
				getHolderObjeto(convertView);
				convertView.setTag(holderObjeto);
			} else {
				holderObjeto = (ViewObjetoHolder) convertView.getTag();
			}

			if (obj == null) {

				convertView.setVisibility(View.GONE);

			} else {

				holderObjeto.shareObjeto.setTag(obj);
				holderObjeto.shareObjeto
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Objeto obj = (Objeto) v.getTag();
								shareObjeto(obj);
							}
						});

				holderObjeto.detalhesEditObjeto.setTag(obj);
				holderObjeto.detalhesEditObjeto
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								alterarObjeto((Objeto) v.getTag());
							}
						});

				holderObjeto.detalhesExcluirObjeto.setTag(obj);
				holderObjeto.detalhesExcluirObjeto
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								excluirObjeto((View) v.getParent().getParent(),
										(Objeto) v.getTag());
							}
						});

				holderObjeto.detalhesMarcarComoEntregue.setTag(obj);
				holderObjeto.detalhesMarcarComoEntregue
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								marcarObjetoComoEntregue((Objeto) v.getTag());
							}
						});

				// The mark-as-delivered button is hidden for items that are ENTREGUE, ARQUIVADO or
				// NAO_ENCONTRADO.
				if (!SituacaoObjeto.ENTREGUE.equals(obj.getSituacaoObjeto())
						&& !SituacaoObjeto.ARQUIVADO.equals(obj.getSituacaoObjeto())
						&& !SituacaoObjeto.NAO_ENCONTRADO.equals(obj.getSituacaoObjeto())) {
					holderObjeto.detalhesMarcarComoEntregue
							.setVisibility(View.VISIBLE);
				} else {
					holderObjeto.detalhesMarcarComoEntregue
							.setVisibility(View.GONE);
				}

				holderObjeto.obj = obj;
				holderObjeto.textDescricao.setText(obj.getDescricao());
				holderObjeto.textCodigoRastreio.setText("- "
						+ obj.getCodigoRastreio());
				// Characters from index 11 onward are the suffix used for the flag and the origin
				// country. A tracking code shorter than 11 characters makes substring throw.
				String sufixo = obj.getCodigoRastreio().substring(11);

				holderObjeto.flagIcon.setImageDrawable(getResources()
						.getDrawable(CorreioUtil.getFlagId(sufixo)));

				if (obj.isTributado()) {
					holderObjeto.tributadoIcon.setVisibility(View.VISIBLE);
				} else {
					holderObjeto.tributadoIcon.setVisibility(View.GONE);
				}

				List<Andamento> andamentos = obj.getAndamentos();

				if (!SituacaoObjeto.NAO_ENCONTRADO.equals(obj.getSituacaoObjeto())
						&& (andamentos != null) && (andamentos.size() > 0)) {
					holderObjeto.textDiasEnvio.setVisibility(View.VISIBLE);

					// Events are stored newest first, so the earliest is the last element. For
					// delivered items the elapsed time runs from that earliest event to the
					// delivery event at index 0; for others the end is passed as null.
					Andamento primeiroAndamento = andamentos
							.get(andamentos.size() - 1);
					Andamento ultimoAndamento = andamentos.get(0);

					String dataPrimeiroAndamento = primeiroAndamento.getData();
					String dataUltimoAndamento = null;
					if (SituacaoObjeto.ENTREGUE.equals(obj.getSituacaoObjeto())) {
						dataUltimoAndamento = ultimoAndamento.getData();
					}

					if (dataUltimoAndamento != null) {
						String dias = CorreioUtil.getTempoPostadoMensagem(
								dataPrimeiroAndamento, dataUltimoAndamento);
						holderObjeto.textTempoPostado.setText("- " + dias);

						holderObjeto.textDiasEnvio.setText(CorreioUtil
								.getTempoPostado(dataPrimeiroAndamento,
										dataUltimoAndamento));
					} else {
						String dias = CorreioUtil.getTempoPostadoMensagem(
								dataPrimeiroAndamento, null);
						holderObjeto.textTempoPostado.setText("- " + dias);

						holderObjeto.textDiasEnvio.setText(CorreioUtil
								.getTempoPostado(dataPrimeiroAndamento, null));
					}

				} else {
					holderObjeto.textDiasEnvio.setVisibility(View.GONE);
					holderObjeto.textTempoPostado.setVisibility(View.GONE);
				}

				// Expanded groups show origin country, modality from the first two code
				// characters, elapsed time and the action bar, and hide the situation line;
				// collapsed groups do the reverse.
				if (isExpanded) {
					holderObjeto.textSituacao.setVisibility(View.GONE);
					holderObjeto.textOrigem.setText("- "
							+ CorreioUtil.getPaisEncomenda(sufixo).toUpperCase());
					holderObjeto.textOrigem.setVisibility(View.VISIBLE);
					String prefixo = obj.getCodigoRastreio().substring(0, 2);

					holderObjeto.textModalidade.setVisibility(View.VISIBLE);
					holderObjeto.textModalidade.setText("- " + CorreioUtil.getModalidadeEncomenda(prefixo));

					if (!SituacaoObjeto.NAO_ENCONTRADO.equals(obj.getSituacaoObjeto())) {
						holderObjeto.textTempoPostado
								.setVisibility(View.VISIBLE);
					} else {
						holderObjeto.textTempoPostado.setVisibility(View.GONE);
					}

					holderObjeto.detalhesActionBar.setVisibility(View.VISIBLE);

					holderObjeto.groupIndicator.setVisibility(View.VISIBLE);

					// Opening an updated item clears its flag in memory at once and persists the
					// "viewed" state in the background, so the check further down already sees
					// false and draws the row gray.
					if (obj.isAtualizado()) {
						obj.setAtualizado(false);
						new AsyncTask<Objeto, Void, String>() {

							@Override
							protected String doInBackground(Objeto... objetos) {
								try {
									getCorreiosService().marcarComoVisualizado(objetos[0]);
								} catch (ServiceException e) {
									Utils.sendErrorReport(e);
								}
								return "Feito";
							}
						}.execute(obj);
					}

				} else {
					holderObjeto.groupIndicator.setVisibility(View.GONE);

					holderObjeto.detalhesActionBar.setVisibility(View.GONE);

					holderObjeto.textTempoPostado.setVisibility(View.GONE);
					holderObjeto.textModalidade.setVisibility(View.GONE);
					holderObjeto.textOrigem.setVisibility(View.GONE);
					holderObjeto.textSituacao.setVisibility(View.VISIBLE);

				}

				if (obj.isAtualizado()) {
					convertView
							.setBackgroundResource(R.drawable.group_background_yellow);					
					holderObjeto.textDescricao.setTypeface(null, Typeface.BOLD);
				} else {
					convertView
							.setBackgroundResource(R.drawable.group_background_gray);
					holderObjeto.textDescricao.setTypeface(null, Typeface.NORMAL);
				}

				// The situation line shows the latest event's text, or the not-found message when
				// the item has no events.
				if (andamentos != null && andamentos.size() > 0) {
					Andamento ultimoAndamento = andamentos.get(0);
					String strUltimoAndamento = ultimoAndamento
							.getSituacao();
					holderObjeto.textSituacao.setText("- "
							+ strUltimoAndamento);
				} else {
					holderObjeto.textSituacao.setText("- "
							+ context
							.getString(R.string.msg_encomenda_nao_encontrada));
				}

				setItemImage(obj);

			}

			return convertView;
		}

		/**
		 * Picks the package icon from the item's situation. Situations not listed, such as
		 * PENDENTE or ARQUIVADO, get the warning icon.
		 */
		protected void setItemImage(Objeto obj) {
			switch (obj.getSituacaoObjeto()) {
			case ENTREGUE:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_ok);
				break;
			case NAO_ENCONTRADO:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_err);
				break;
			case FORA_DO_FLUXO_POSTAL:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_fora_fluxo);
				break;
			case SAIU_PARA_ENTREGA:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_saiu_entrega);
				break;
			case AGUARDANDO_RETIRADA:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_warn);
				break;
			case CONFERIDO:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_conferido);
				break;
			case ENCAMINHADO:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_encaminhado);
				break;
			case POSTADO:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_postado);
				break;
			default:
				holderObjeto.imageView
						.setImageResource(R.drawable.ic_package_warn);
				break;
			}
		}

		/**
		 * Creates a new holder and fills it for a newly inflated group row; getGroupView then sets
		 * it as the row's tag.
		 */
		private void getHolderObjeto(View convertView) {
			holderObjeto = new ViewObjetoHolder();
			holderObjeto.textDescricao = (TextView) convertView
					.findViewById(R.id.textDescricao);
			holderObjeto.textOrigem = (TextView) convertView
					.findViewById(R.id.textOrigem);
			holderObjeto.textCodigoRastreio = (TextView) convertView
					.findViewById(R.id.textCodigoRastreio);
			holderObjeto.textSituacao = (TextView) convertView
					.findViewById(R.id.textSituacao);
			holderObjeto.textModalidade = (TextView) convertView
					.findViewById(R.id.textModalidade);
			holderObjeto.textTempoPostado = (TextView) convertView
					.findViewById(R.id.textTempoPostado);
			holderObjeto.textDiasEnvio = (TextView) convertView
					.findViewById(R.id.textDiasEnvio);
			holderObjeto.imageView = (ImageView) convertView
					.findViewById(R.id.packageIcon);
			holderObjeto.flagIcon = (ImageView) convertView
					.findViewById(R.id.flagIcon);
			holderObjeto.tributadoIcon = (ImageView) convertView
					.findViewById(R.id.tributadoIcon);
			holderObjeto.detalhesActionBar = (LinearLayout) convertView
					.findViewById(R.id.detalhesActionBar);
			holderObjeto.shareObjeto = (ImageView) convertView
					.findViewById(R.id.shareObjeto);
			holderObjeto.detalhesEditObjeto = (ImageView) convertView
					.findViewById(R.id.detalhesEditObjeto);
			holderObjeto.detalhesMarcarComoEntregue = (ImageView) convertView
					.findViewById(R.id.detalhesMarcarComoEntregue);
			holderObjeto.groupIndicator = (ImageView) convertView
					.findViewById(R.id.imgCollapse);
			holderObjeto.detalhesExcluirObjeto = (ImageView) convertView
					.findViewById(R.id.detalhesExcluirObjeto);
		}

		@Override
		public boolean hasStableIds() {
			// Ids come from hashCode of items and events, which is what makes them stable here.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Event rows cannot be selected.
			return false;
		}

	}

	/**
	 * Subviews of a group row, looked up once per inflated row. obj is the item bound last and is
	 * read by the long-press listener.
	 */
	static class ViewObjetoHolder {
		View detalhes_objeto_item;
		ImageView groupIndicator;
		TextView textDescricao;
		TextView textCodigoRastreio;
		TextView textOrigem;
		TextView textModalidade;
		TextView textTempoPostado;
		TextView textDiasEnvio;
		TextView textSituacao;
		ImageView imageView;
		ImageView flagIcon;
		ImageView tributadoIcon;
		LinearLayout detalhesActionBar;
		ImageView shareObjeto;
		ImageView detalhesMarcarComoEntregue;
		ImageView detalhesEditObjeto;
		ImageView detalhesExcluirObjeto;
		Objeto obj;
	}

	/**
	 * Subviews of an event row. obj is the owning item, set on every bind so a long press on an
	 * event selects that item.
	 */
	static class ViewAndamentoHolder {
		View detalhes_andamento_item;
		TextView textData;
		TextView textSituacaoAndamento;
		ImageView imgHoraArrow;
		ImageView imgSituacao;
		TextView textDescricaoAndamento;
		TextView textDescricaoAndamentoDe;
		TextView textDescricaoAndamentoPara;
		TextView de;
		TextView para;
		Objeto obj;
	}

	static class ViewHolder {
		ViewGroup viewGroup;
		ProgressBar progressBarEncomendas;
		TextView textProgresso;
	}

	/**
	 * Builds a new ServiceFactory from the application context on every call, so each service call
	 * goes through a newly created factory.
	 */
	protected ServiceFactory getServiceFactory() {
		return new ServiceFactory(this.getApplicationContext());
	}

	protected CorreiosService getCorreiosService() {
		return getServiceFactory().getCorreiosService();
	}

	protected BackupHelper getBackupHelper() {
		return new BackupHelper(this);
	}

	/**
	 * Subclass hook used by alterarObjeto to open the editing screen.
	 */
	protected abstract AbstractNavigationManager getNavigationManager();

	/**
	 * Subclass hook that supplies the drawer entries shown by NavigationDrawerAdapter.
	 */
	protected abstract List<MenuItemWrapper> getMenuItemList();

	/**
	 * Subclass hook that supplies the dropdown labels; their positions are the filter indexes that
	 * loadSaved reads.
	 */
	public abstract String[] getNavigationOptions();

	
	public abstract boolean onCreateOptionsMenu(Menu menu);
	
	@Override
	public abstract boolean onMenuItemSelected(int featureId, MenuItem item);

	/**
	 * The hardware MENU key opens or closes the drawer and is consumed; every other key goes to
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			Log.d(TAG, ">>>> Bot"+ (char) 0xE3 + "o MENU pressionado");
			toggleDrawer();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Closes the database helper kept in the Utils cache under "DB_HELPER", if one is there.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		RastreioCorreiosDBHelper helper = (RastreioCorreiosDBHelper)Utils.get("DB_HELPER");
		if(helper!=null) {
			helper.close();
		}
	}
}
