/*
 * Robolectric test of the list screen's refresh action. It seeds four objects, opens the list,
 * then registers new stub tracking events for two of them. It clicks the refresh menu item and
 * checks what was stored, the row order and styling, that the progress view is hidden, and the
 * toast. Seeding, lookups and row reading go through helpers inherited from AppTestCase.
 */
package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.Tracking;

public class ViewListarObjetoRefreshTest extends AppTestCase {

	@Test
	public void refreshSavesAndHighlightsOnlyTheChangedObject() throws Exception {
		// An initial delivered event is registered before saving, so ZZ000000001BR is stored with
		// exactly one event.
		Tracking.registerEvent("ZZ000000001BR", "01/12/2026 10:00", "CDD SAVASSI - BELO HORIZONTE/MG", "Entregue ao destinatário", null);
		salvar("ZZ000000001BR", "Entregue");
		// DU645192837BR gets no stub event; it is given a hand-made Postado event and inserted
		// directly, and after the refresh that stored event must still read Postado.
		Objeto perdido = service().localizarObjetoCorreios("DU645192837BR");
		Andamento postado = new Andamento();
		postado.setData("01/12/2026 09:00");
		postado.setLocal("AGF MOEMA - SAO PAULO/SP");
		postado.setSituacao("Postado");
		perdido.setAndamentos(Arrays.asList(postado));
		perdido.setSituacaoObjeto(SituacaoObjeto.POSTADO);
		perdido.setDescricao("Perdido");
		service().inserirObjeto(perdido);
		salvar("SS482736152BR", "Livros");
		salvar("JO551029381BR", "Caneca");
		ViewListarObjetoActivity list = startList();

		// These events are registered only after the list is shown, so only the refresh can bring
		// them in.
		Tracking.registerEvent("JO551029381BR", "12/12/2026 09:00", "CTE CONTAGEM - CONTAGEM/MG", "Encaminhado", "CDD SAVASSI - BELO HORIZONTE/MG");
		Tracking.registerEvent("ZZ000000001BR", "02/12/2026 10:00", "CDD SAVASSI - BELO HORIZONTE/MG", "Devolvido", null);
		// The toast record is cleared here, so the latest-toast check reads the message from this
		// refresh and not from earlier screen activity.
		ShadowToast.reset();
		shadowOf(list).clickMenuItem(R.id.menu_refresh);
		// Lets the refresh work run to completion before anything is asserted.
		idle();

		Objeto caneca = service().recuperarObjeto("JO551029381BR");
		assertTrue(caneca.isAtualizado());
		assertEquals(SituacaoObjeto.ENCAMINHADO, caneca.getSituacaoObjeto());
		assertEquals("Encaminhado", caneca.getAndamentos().get(0).getSituacao());
		assertEquals("Postado", service().recuperarObjeto("DU645192837BR").getAndamentos().get(0).getSituacao());
		assertEquals(1, service().recuperarObjeto("ZZ000000001BR").getAndamentos().size());
		assertEquals(Arrays.asList("Caneca", "Livros", "Perdido", "Entregue"), rows(list));
		// Caneca is the only object that changed, so it alone must be drawn with the yellow
		// background and bold description.
		assertEquals(Arrays.asList("yellow bold", "gray normal", "gray normal", "gray normal"), looks(list));
		assertEquals(View.GONE, list.findViewById(R.id.progressContainer).getVisibility());
		assertEquals(list.getString(R.string.msg_encomendas_atualizadas), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Turns each visible group row into "background weight". The background is yellow, gray or "?"
	 * for any other drawable, and the weight is bold or normal.
	 */
	private static List<String> looks(ViewListarObjetoActivity list) {
		List<String> looks = new ArrayList<String>();
		ViewGroup rows = list.getExpandableListView();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// The Robolectric shadow records which drawable resource the background was created
			// from, so the colour is compared by resource id.
			int bg = shadowOf(row.getBackground()).getCreatedFromResId();
			Typeface face = ((TextView) row.findViewById(R.id.textDescricao)).getTypeface();
			// The typeface is compared by reference to Typeface.DEFAULT_BOLD, so any other
			// typeface object reads as normal.
			looks.add((bg == R.drawable.group_background_yellow ? "yellow" : bg == R.drawable.group_background_gray ? "gray" : "?")
					+ (face == Typeface.DEFAULT_BOLD ? " bold" : " normal"));
		}
		return looks;
	}
}
