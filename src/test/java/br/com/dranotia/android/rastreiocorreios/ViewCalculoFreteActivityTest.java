/*
 * Fills the freight quote form opened from the drawer and reads the quote back from the result
 * screen. calcular submits the form by button or menu. It then either builds the result activity
 * from the started intent and joins its fields with "|" in the order of its id list, or, when no
 * activity started, returns the latest toast, which is where validation messages appear.
 */
package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ViewCalculoFreteActivityTest extends AppTestCase {

	private static final String TITLE = "Cálculo de Envio";
	private static final String RIO = "Avenida Rio Branco, Centro, Rio de Janeiro/RJ";

	@Test
	public void quotesPacAndSedexForABox() throws Exception {
		ViewCalculoFreteActivity form = openFromDrawer(startList(), TITLE, ViewCalculoFreteActivity.class);
		type(form, R.id.editCepOrigem, "01310100");
		type(form, R.id.editCepDestino, "20090003");
		// The field reformats eight digits as a CEP with a hyphen.
		assertEquals("01310-100", text(form, R.id.editCepOrigem));
		// default PAC, 300 g, first box, declared value untouched
		assertEquals("PAC|R$ 35,00|9 dias|R$ 0,00|R$ 0,00|Sim|Não|" + RIO, calcular(form, true));

		// Navigation item 9 selects the service that the quote below reports as SEDEX.
		form.getSupportActionBar().setSelectedNavigationItem(9);
		pick(form, R.id.spinnerPesoEstimado, "2 kg");
		pick(form, R.id.spinnerEmbalagem, "Caixa Personalizada");
		type(form, R.id.editComprimento, "40");
		type(form, R.id.editLargura, "30");
		type(form, R.id.editAltura, "20");
		((CheckBox) form.findViewById(R.id.checkBoxMaoPropria)).setChecked(true);
		((CheckBox) form.findViewById(R.id.checkBoxAvisoRecebimento)).setChecked(true);
		type(form, R.id.editValorDeclarado, "15000");
		// The declared value field reads digits as cents, so 15000 is shown as R$ 150,00.
		assertEquals("R$ 150,00", text(form, R.id.editValorDeclarado));
		// 40x30x20 bills 4 kg: (20 + 4 x 4) x 2,2 + 7,00 + 5,50 + 2,60
		assertEquals("SEDEX|R$ 94,30|4 dias|R$ 5,50|R$ 2,60|Sim|Sim|" + RIO, calcular(form, false));
	}

	@Test
	public void rollsAreQuotedByDiameterAndBadFormsShowTheValidatorsMessage() throws Exception {
		ViewCalculoFreteActivity form = openFromDrawer(startList(), TITLE, ViewCalculoFreteActivity.class);
		// An empty form starts nothing, so the toast with both missing-CEP messages, one per line,
		// is returned.
		assertEquals("- O CEP de origem deve ser informado\n- O CEP de destino deve ser informado", calcular(form, true));

		type(form, R.id.editCepOrigem, "01310100");
		type(form, R.id.editCepDestino, "20090003");
		pick(form, R.id.spinnerFormato, "Rolo/Prisma");
		pick(form, R.id.spinnerEmbalagem, "Envelope Personalizado");
		type(form, R.id.editComprimento, "100");
		type(form, R.id.editLargura, "10");
		// For a roll, the width field is checked as the diameter, and 10 is under the minimum of
		// 11.
		assertEquals("- O diâmetro não pode ser inferior a 11", calcular(form, true));
		// 100 x 11 x 11 bills 3 kg: (15 + 3 x 2,5) x 2
		type(form, R.id.editLargura, "11");
		assertEquals("PAC|R$ 45,00|9 dias|R$ 0,00|R$ 0,00|Sim|Não|" + RIO, calcular(form, true));
	}

	/** Asks for the quote; gives the result screen's texts joined by '|', or the message shown. */
	private static String calcular(ViewCalculoFreteActivity form, boolean botao) {
		// Reset so a toast from an earlier call can't be taken for this call's result.
		ShadowToast.reset();
		if (botao) {
			form.findViewById(R.id.btnBuscar).performClick();
		} else {
			shadowOf(form).clickMenuItem(R.id.menu_search);
		}
		idle();
		Intent intent = shadowOf(form).getNextStartedActivity();
		// No started activity means validation failed and the message went to a toast.
		if (intent == null) {
			return ShadowToast.getTextOfLatestToast();
		}
		Activity result = Robolectric.buildActivity(ViewCalculoFreteResultActivity.class, intent).setup().get();
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] { R.id.textServico, R.id.textValor, R.id.textPrazoEntrga, R.id.textAvisoRecebimento,
				R.id.textValorDeclarado, R.id.textEntregaDomiciliar, R.id.textEntregaSabado, R.id.textLocalidade }) {
			sb.append(sb.length() > 0 ? "|" : "").append(text(result, id));
		}
		return sb.toString();
	}

	private static void pick(Activity activity, int id, String item) {
		Spinner spinner = (Spinner) activity.findViewById(id);
		// Selects the item whose text equals item. With no match, the selection stays as it was
		// and no error is raised.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (item.equals(spinner.getItemAtPosition(i).toString())) {
				spinner.setSelection(i);
			}
		}
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		// Non-breaking spaces are replaced so currency text, which can hold U+00A0 after the
		// symbol, compares equal to expectations written with plain spaces.
		return ((TextView) activity.findViewById(id)).getText().toString().replace('\u00a0', ' ');
	}
}
