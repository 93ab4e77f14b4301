/*
 * Drives the Backup/Restaurar drawer entry of the list screen, where dialog item 0 exports and
 * item 1 restores. The tests check the messages, the backup path under external storage, and that
 * restoring twice does not duplicate objects. A missing backup file, an empty database and
 * unmounted storage each produce their own message.
 */
package br.com.dranotia.android.rastreiocorreios.helper;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;
import br.com.dranotia.android.rastreiocorreios.ViewListarObjetoActivity;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BackupHelperTest extends AppTestCase {

	@Before
	public void cartaoMontado() {
		// Storage is reported as mounted before each test; the second test unmounts it only to
		// reach the no-media error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void exportaERestauraSemDuplicar() throws Exception {
		salvar("SS482736152BR", "Livros");
		salvar("RB123456785CN", "Tênis");
		ViewListarObjetoActivity activity = startList();
		backup(activity, 0);
		assertEquals("Backup realizado com sucesso em: " + arquivo(), mensagem());
		for (Objeto o : service().pesquisarObjetos(null, null)) {
			service().excluirObjeto(o);
		}

		// Restoring twice keeps two objects and the same rows, so a restore over existing objects
		// must not add copies.
		for (int i = 0; i < 2; i++) {
			backup(activity, 1);
			// Restore asks for confirmation first, and the positive button confirms it.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			idle();
			assertEquals("Backup restaurado com sucesso!", ShadowToast.getTextOfLatestToast());
			assertEquals(asList("Tênis", "Livros"), rows(activity));
			assertEquals(2, service().pesquisarObjetos(null, null).size());
		}
	}

	@Test
	public void semArquivoSemDadosOuSemMidia() throws Exception {
		ViewListarObjetoActivity activity = startList();
		backup(activity, 1);
		// A missing backup file is reported in a dialog that gives the expected path, while an
		// export with no objects is reported in a toast.
		assertEquals("Backup não encontrado!\nColoque o arquivo de backup em:\n" + arquivo(), mensagem());
		backup(activity, 0);
		assertEquals("Não foi possível exportar: Não há dados para exportar", ShadowToast.getTextOfLatestToast());

		salvar("SS482736152BR", "Livros");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		backup(activity, 0);
		assertEquals("Não foi possível exportar: Não há midia disponível para gravação", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Opens the drawer entry, picks an item from the dialog it shows, and lets the resulting work
	 * finish.
	 */
	private static void backup(ViewListarObjetoActivity activity, int item) {
		drawerEntry(activity, "Backup/Restaurar").performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		idle();
	}

	private static String arquivo() {
		// The expected backup file is RastreioCorreios/rastreio_correios.bck under the external
		// storage directory.
		return new File(Environment.getExternalStorageDirectory(), "RastreioCorreios/rastreio_correios.bck").getAbsolutePath();
	}

	private static String mensagem() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
