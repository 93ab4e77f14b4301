/*
 * Follows an object through the add screen opened from the list's add menu item. A code one
 * character short is refused without storing anything or closing the screen. A valid code is
 * stored with its status and events, and the screen closes to the list. Editing from the expanded
 * row reopens the screen filled in, where saving the same code with a new description updates the
 * stored object instead of adding a second one.
 */
package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewIncluirObjetoActivityTest extends AppTestCase {

	@Test
	public void addsAndEditsObjectFromTheList() throws Exception {
		ViewListarObjetoActivity list = startList();
		shadowOf(list).clickMenuItem(R.id.menu_add);
		ViewIncluirObjetoActivity add = next(list, ViewIncluirObjetoActivity.class);

		// Twelve characters, one fewer than the thirteen the message requires.
		salvarNaTela(add, "CP10034571DE", "Relógio");
		assertEquals("O código de rastreio deve ter 13 caracteres", ShadowToast.getTextOfLatestToast());
		assertEquals(Collections.emptyList(), service().pesquisarObjetos(null, null));
		assertFalse(add.isFinishing());

		salvarNaTela(add, "CP100345715DE", "Relógio");
		Objeto salvo = service().recuperarObjeto("CP100345715DE");
		assertEquals("Relógio", salvo.getDescricao());
		// A new object starts as CONFERIDO with three events, the first being "Conferido".
		assertEquals(Objeto.SituacaoObjeto.CONFERIDO, salvo.getSituacaoObjeto());
		assertEquals(3, salvo.getAndamentos().size());
		assertEquals("Conferido", salvo.getAndamentos().get(0).getSituacao());
		assertTrue(add.isFinishing());
		list = next(add, ViewListarObjetoActivity.class);
		assertEquals(Arrays.asList("Relógio"), rows(list));

		list.getExpandableListView().expandGroup(0);
		rows(list);
		list.getExpandableListView().getChildAt(0).findViewById(R.id.detalhesEditObjeto).performClick();
		add = next(list, ViewIncluirObjetoActivity.class);
		assertEquals("CP100345715DE", ((EditText) add.findViewById(R.id.editRastreio)).getText().toString());
		assertEquals("Relógio", ((EditText) add.findViewById(R.id.editDescricao)).getText().toString());
		salvarNaTela(add, "CP100345715DE", "Relógio de pulso");
		list = next(add, ViewListarObjetoActivity.class);
		assertEquals(Arrays.asList("Relógio de pulso"), rows(list));
		// Still one object, because saving an existing code replaced it.
		assertEquals(1, service().pesquisarObjetos(null, null).size());
	}

	private static void salvarNaTela(Activity add, String codigo, String descricao) {
		((EditText) add.findViewById(R.id.editRastreio)).setText(codigo);
		((EditText) add.findViewById(R.id.editDescricao)).setText(descricao);
		shadowOf(add).clickMenuItem(R.id.menu_save);
		idle();
	}
}
