/*
 * Covers barcode reading through the zxing IntentIntegrator. A fake CaptureActivity answering the
 * SCAN action is registered in the shadow package manager, so the integrator finds a reader and
 * starts it for a result; lerCom then checks that request and answers it. On the list screen, a
 * read code is added to the cached list, rejected with a toast, or opens the add screen prefilled.
 * On the add screen, it fills the tracking field.
 */
package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;

import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ScanTest extends AppTestCase {

	private static final String SCAN = "com.google.zxing.client.android.SCAN";

	@Test
	public void leituraIncluiNaListaAbreOCadastroOuRecusaOCodigo() throws Exception {
		// Registering the component alone is not enough; the intent filter with the default
		// category is what lets the SCAN intent resolve to it.
		ComponentName leitor = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(leitor);
		IntentFilter filtro = new IntentFilter(SCAN);
		filtro.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app().getPackageManager()).addIntentFilterForActivity(leitor, filtro);
		salvar("SS482736152BR", "Livros");
		ViewListarObjetoActivity activity = startList();

		drawerEntry(activity, "Código de Barras").performClick();
		lerCom(activity, "SS482736152BR");
		// After reading the code saved earlier, the cached list under LISTA_OBJETOS holds two
		// entries, the second carrying that code.
		List<?> lista = (List<?>) Utils.get("LISTA_OBJETOS");
		assertEquals(2, lista.size());
		assertEquals("SS482736152BR", ((Objeto) lista.get(1)).getCodigoRastreio());

		// Results are also passed straight to onActivityResult. A nine-character code is refused
		// with the toast text.
		activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, resultado("RB9988776"));
		assertEquals("Código inválido", ShadowToast.getTextOfLatestToast());

		// A full-length code not yet stored starts the add screen with the Objeto in the OBJETO
		// extra.
		activity.onActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, resultado("RB998877664CN"));
		Intent incluir = shadowOf(activity).getNextStartedActivity();
		assertEquals(ViewIncluirObjetoActivity.class.getName(), incluir.getComponent().getClassName());
		assertEquals("RB998877664CN", ((Objeto) incluir.getSerializableExtra("OBJETO")).getCodigoRastreio());
		// The add screen is built from the very intent captured, so its field shows the code
		// carried in the extra.
		ViewIncluirObjetoActivity tela = Robolectric.buildActivity(ViewIncluirObjetoActivity.class, incluir).setup().get();
		EditText rastreio = (EditText) tela.findViewById(R.id.editRastreio);
		assertEquals("RB998877664CN", rastreio.getText().toString());

		tela.findViewById(R.id.btnScan).performClick();
		lerCom(tela, "DU645192837BR");
		assertEquals("DU645192837BR", rastreio.getText().toString());
	}

	/** Checks the scan intent the screen started and answers it with the code read. */
	private static void lerCom(Activity tela, String codigo) {
		ShadowActivity.IntentForResult scan = shadowOf(tela).getNextStartedActivityForResult();
		assertEquals(SCAN, scan.intent.getAction());
		assertEquals(IntentIntegrator.REQUEST_CODE, scan.requestCode);
		shadowOf(tela).receiveResult(scan.intent, Activity.RESULT_OK, resultado(codigo));
	}

	/**
	 * SCAN_RESULT and SCAN_RESULT_FORMAT are the extras IntentIntegrator reads back when parsing a
	 * scan result.
	 */
	private static Intent resultado(String codigo) {
		return new Intent().putExtra("SCAN_RESULT", codigo).putExtra("SCAN_RESULT_FORMAT", "CODE_128");
	}
}
