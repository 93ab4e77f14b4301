/*
 * Drives the object list screen end to end under Robolectric. Each test stores objects through the
 * AppTestCase helpers, opens the list with startList and reads the visible descriptions with rows.
 * The tests cover how order and filter change the rows and are kept, how expanding a group shows
 * its tracking events and clears its updated mark, and how the row icons, the long-press action
 * mode and the share dialog act on the stored objects. Confirmations go through the latest
 * AlertDialog, and idle runs after each UI action so that queued work has finished before anything
 * is asserted.
 */
package br.com.dranotia.android.rastreiocorreios;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class ListarObjetosJobsTest extends AppTestCase {

	@Test
	public void filtroEOrdemMudamAsLinhasESaoLembrados() throws Exception {
		// The unfiltered list first shows these three in the reverse of this saving order.
		salvar("EC305192742BR", "Notebook");
		salvar("SS482736152BR", "Livros");
		salvar("RB123456785CN", "Tênis");
		ViewListarObjetoActivity activity = startList();
		assertEquals(asList("Tênis", "Livros", "Notebook"), rows(activity));

		((Spinner) activity.findViewById(R.id.spinnerOrder)).setSelection(1);
		// idle lets the spinner's selection callback run before the rows are read. Order position
		// 1 gives back the saving order.
		idle();
		assertEquals(asList("Notebook", "Livros", "Tênis"), rows(activity));
		// Navigation item 1 keeps only the object whose code ends in CN, and item 2 keeps the two
		// ending in BR.
		activity.getSupportActionBar().setSelectedNavigationItem(1);
		idle();
		assertEquals(asList("Tênis"), rows(activity));
		activity.getSupportActionBar().setSelectedNavigationItem(2);
		idle();
		assertEquals(asList("Notebook", "Livros"), rows(activity));

		// A fresh list activity must come back with the last filter and order, so both choices
		// outlive the activity that made them.
		activity = startList();
		assertEquals(asList("Notebook", "Livros"), rows(activity));
		assertEquals(1, ((Spinner) activity.findViewById(R.id.spinnerOrder)).getSelectedItemPosition());
		assertEquals(2, activity.getSupportActionBar().getSelectedNavigationIndex());
	}

	@Test
	public void expandirMostraAndamentosEMarcaComoVisto() throws Exception {
		// Fetched through the service rather than salvar so the object carries its tracking
		// events. It is then flagged as updated before insertion, which gives the yellow
		// background and bold description checked below.
		Objeto objeto = service().localizarObjetoCorreios("SS482736152BR");
		objeto.setDescricao("Livros");
		objeto.setAtualizado(true);
		service().inserirObjeto(objeto);
		ViewListarObjetoActivity activity = startList();
		// The returned list is unused; it is called before reading child views, as the helpers
		// here do after any change to the list.
		rows(activity);
		View grupo = activity.getExpandableListView().getChildAt(0);
		TextView descricao = grupo.findViewById(R.id.textDescricao);
		assertEquals(R.drawable.group_background_yellow, shadowOf(grupo.getBackground()).getCreatedFromResId());
		assertTrue(negrito(descricao));

		// Expanding the group is what clears the updated flag, both on screen (gray background,
		// not bold) and in storage.
		activity.getExpandableListView().expandGroup(0);
		rows(activity);
		ExpandableListView list = activity.getExpandableListView();
		grupo = list.getChildAt(0);
		assertEquals("- BRASIL", texto(grupo, R.id.textOrigem));
		assertEquals("- SEDEX FÍSICO", texto(grupo, R.id.textModalidade));
		assertEquals(R.drawable.group_background_gray, shadowOf(grupo.getBackground()).getCreatedFromResId());
		assertFalse(negrito(descricao));
		assertFalse(service().recuperarObjeto("SS482736152BR").isAtualizado());

		// One group view plus its three events. The newest event comes right after the group at
		// index 1, and the oldest is at index 3.
		assertEquals(4, list.getChildCount());
		View novo = list.getChildAt(1);
		assertEquals("09/12/2026 22:47", texto(novo, R.id.textHoraAndamento));
		assertEquals("ENCAMINHADO", texto(novo, R.id.textSituacaoAndamento));
		assertEquals("De:", texto(novo, R.id.de));
		assertEquals("CTE VILA MARIA - SAO PAULO/SP", texto(novo, R.id.textDescricaoAndamentoDe));
		// This event has a destination, so its "para" line is shown.
		assertEquals(View.VISIBLE, novo.findViewById(R.id.para).getVisibility());
		assertEquals("CTE BENFICA - RIO DE JANEIRO/RJ", texto(novo, R.id.textDescricaoAndamentoPara));
		assertEquals(R.drawable.ic_encaminhado, icone(novo));
		View antigo = list.getChildAt(3);
		assertEquals("09/12/2026 15:12", texto(antigo, R.id.textHoraAndamento));
		assertEquals("POSTADO", texto(antigo, R.id.textSituacaoAndamento));
		assertEquals(R.drawable.ic_postado, icone(antigo));
	}

	@Test
	public void marcarEntregueEExcluirPelosIconesDaLinha() throws Exception {
		// With two objects, the first row is the one saved last (SS482736152BR), so the icons
		// below act on it.
		salvar("EC305192742BR", "Notebook");
		salvar("SS482736152BR", "Livros");
		ViewListarObjetoActivity activity = startList();

		View entregue = icone(activity, R.id.detalhesMarcarComoEntregue);
		assertEquals(View.VISIBLE, entregue.getVisibility());
		// Each icon asks for confirmation, and the negative button must leave the object as it
		// was.
		entregue.performClick();
		responder(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(SituacaoObjeto.ENCAMINHADO, service().recuperarObjeto("SS482736152BR").getSituacaoObjeto());
		entregue.performClick();
		responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals(SituacaoObjeto.ENTREGUE, service().recuperarObjeto("SS482736152BR").getSituacaoObjeto());
		assertEquals(activity.getString(R.string.msg_encomenda_marcada_entregue), ShadowToast.getTextOfLatestToast());

		View excluir = icone(activity, R.id.detalhesExcluirObjeto);
		assertEquals(View.VISIBLE, excluir.getVisibility());
		excluir.performClick();
		responder(AlertDialog.BUTTON_NEGATIVE);
		// After cancelling, both rows are still listed in the same order.
		assertEquals(asList("Livros", "Notebook"), rows(activity));
		excluir.performClick();
		responder(AlertDialog.BUTTON_POSITIVE);
		assertEquals(asList("Notebook"), rows(activity));
		assertNull(service().recuperarObjeto("SS482736152BR"));
		assertEquals(activity.getString(R.string.msg_encomenda_excluida), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void marcarEntregueEExcluirPeloModoDeAcao() throws Exception {
		salvar("EC305192742BR", "Notebook");
		salvar("SS482736152BR", "Livros");
		ViewListarObjetoActivity activity = startList();

		// Row 1 is the Notebook object and row 0 is Livros. Each acao call opens the action mode
		// on that row, runs the menu item and confirms it.
		acao(activity, 1, R.id.menu_marcar_entregue);
		assertEquals(SituacaoObjeto.ENTREGUE, service().recuperarObjeto("EC305192742BR").getSituacaoObjeto());
		acao(activity, 0, R.id.menu_remove);
		assertEquals(asList("Notebook"), rows(activity));
		assertNull(service().recuperarObjeto("SS482736152BR"));
	}

	@Test
	public void compartilharUltimoOuTodosOsAndamentos() throws Exception {
		salvar("SS482736152BR", "Livros");
		ViewListarObjetoActivity activity = startList();

		// Dialog item 0 shares only the newest event, so no time from the older events appears.
		// Item 1 shares every event.
		String ultimo = compartilhar(activity, 0);
		assertTrue(ultimo, ultimo.startsWith("09/12/2026 22:47\nCTE VILA MARIA - SAO PAULO/SP"));
		assertTrue(ultimo, ultimo.endsWith("\nEncaminhado"));
		assertFalse(ultimo, ultimo.contains("17:05"));
		String todos = compartilhar(activity, 1);
		for (String parte : asList("09/12/2026 22:47\nCTE VILA MARIA", "09/12/2026 17:05\nAGF VILA MARIANA",
				"09/12/2026 15:12\nAGF VILA MARIANA - SAO PAULO/SP\nPostado")) {
			assertTrue(todos, todos.contains(parte));
		}
	}

	private static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * A null typeface counts as not bold; otherwise the BOLD bit of the style decides.
	 */
	private static boolean negrito(TextView v) {
		return v.getTypeface() != null && (v.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	/**
	 * Gives the drawable resource id that the event's status image was created from, read through
	 * Robolectric's drawable shadow, so it can be compared with R.drawable ids.
	 */
	private static int icone(View andamento) {
		return shadowOf(((ImageView) andamento.findViewById(R.id.imgSituacao)).getDrawable()).getCreatedFromResId();
	}

	/** Expands the first row and gives its icon. */
	private static View icone(ViewListarObjetoActivity activity, int id) {
		// Expanding and then calling rows before getChildAt(0) follows the same order as the
		// tests, so the group view searched is the expanded one.
		activity.getExpandableListView().expandGroup(0);
		rows(activity);
		return activity.getExpandableListView().getChildAt(0).findViewById(id);
	}

	/**
	 * Clicks the given button of the most recent dialog, then idles so the click's work, such as
	 * the storage change and the toast, is done before the caller asserts.
	 */
	private static void responder(int botao) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
		idle();
	}

	/**
	 * Opens the action mode by calling the list's long-click listener directly for the given row,
	 * then runs one item of the mode's menu and confirms its dialog.
	 */
	private static void acao(ViewListarObjetoActivity activity, int linha, int item) {
		rows(activity);
		ExpandableListView list = activity.getExpandableListView();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(linha), linha, list.getItemIdAtPosition(linha));
		// The mode is read by reflection from the platform action bar's mActionMode field, since
		// the test has no other handle on it. If it is absent, the next line throws
		// NullPointerException.
		android.view.ActionMode mode = ReflectionHelpers.getField(activity.getActionBar(), "mActionMode");
		mode.getMenu().performIdentifierAction(item, 0);
		responder(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Taps the share icon of the first row, picks the dialog item and unwraps the chooser. The
	 * outer intent must be ACTION_CHOOSER, and its EXTRA_INTENT an ACTION_SEND whose EXTRA_TEXT is
	 * returned.
	 */
	private static String compartilhar(ViewListarObjetoActivity activity, int item) {
		icone(activity, R.id.shareObjeto).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}
}
