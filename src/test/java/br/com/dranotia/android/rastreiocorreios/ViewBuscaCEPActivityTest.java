/*
 * Exercises the postal-code search screen opened from the drawer. A typed text is searched through
 * the menu item and the matching addresses fill a ListView. Tapping a row offers a copy dialog,
 * and a search with no match shows a toast and leaves the list empty.
 */
package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewBuscaCEPActivityTest extends AppTestCase {

	private static final String TITLE = "Busca CEP";

	@Test
	public void searchesAndCopiesTheTappedAddress() throws Exception {
		ViewBuscaCEPActivity activity = openFromDrawer(startList(), TITLE, ViewBuscaCEPActivity.class);
		ListView list = (ListView) activity.findViewById(R.id.listLocalidades);

		// The query is lower case and unaccented, yet it matches the accented names in the two
		// rows below.
		buscar(activity, "getulio vargas");
		assertEquals("Avenida Getúlio Vargas|Savassi|Belo Horizonte/MG|30112-020", row(list, 0));
		assertEquals(2, list.getChildCount());
		assertEquals("Avenida Getúlio Vargas|Menino Deus|Porto Alegre/RS|90150-001", row(list, 1));

		list.getChildAt(1).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Copiar CEP", shadowOf(dialog).getTitle().toString());
		// Item 2 of the copy dialog puts the whole address on the clipboard, with its fields
		// joined by ", ".
		shadowOf(dialog).clickOnItem(2);
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Avenida Getúlio Vargas, Menino Deus, Porto Alegre/RS, 90150-001",
				clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		buscar(activity, "Rua Inexistente");
		assertEquals("Nenhum endereço encontrado", ShadowToast.getTextOfLatestToast());
		// The list is laid out again before counting, since its child views change only on layout.
		layOut(list);
		assertEquals(0, list.getChildCount());
	}

	private static void buscar(ViewBuscaCEPActivity activity, String texto) {
		((EditText) activity.findViewById(R.id.editBuscaCEP)).setText(texto);
		shadowOf(activity).clickMenuItem(R.id.menu_search);
		idle();
	}

	/** The row's texts joined by '|', after laying the list out. */
	private static String row(ListView list, int i) {
		layOut(list);
		View row = list.getChildAt(i);
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.txtLogradouro, R.id.txtBairro, R.id.txtCidade, R.id.txtCep }) {
			// The separator is added only once the builder has text, so the first field has no
			// leading "|".
			sb.append(sb.length() > 0 ? "|" : "").append(((TextView) row.findViewById(id)).getText());
		}
		return sb.toString();
	}
}
