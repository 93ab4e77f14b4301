/*
 * Logs into the import screen from the drawer, first with a wrong password and then with the right
 * one and remember checked. It then checks that the imported parcels appear in the list, that the
 * stored password is kept encrypted and is restored with the login on the next visit, and that a
 * second import finds nothing new. Each import is triggered from the menu, and its outcome is read
 * from the latest toast.
 */
package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.dranotia.android.rastreiocorreios.util.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ViewImportarMuambatorActivityTest extends AppTestCase {

	private static final String TITLE = "Importar Muambator";

	@Test
	public void importsTheUsersParcelsOnceAndRemembersTheLogin() throws Exception {
		ViewImportarMuambatorActivity screen = openFromDrawer(startList(), TITLE, ViewImportarMuambatorActivity.class);
		((EditText) screen.findViewById(R.id.editUsuario)).setText("maria");
		((EditText) screen.findViewById(R.id.editSenha)).setText("errada");
		assertEquals("Usuário ou senha inválidos", importar(screen));

		((EditText) screen.findViewById(R.id.editSenha)).setText("segredo123");
		((CheckBox) screen.findViewById(R.id.checkLembrarSenha)).setChecked(true);
		assertEquals("Objetos importados com sucesso!", importar(screen));
		ViewListarObjetoActivity list = next(screen, ViewListarObjetoActivity.class);
		// A successful import opens the list, which shows the three imported descriptions in this
		// order.
		assertEquals(Arrays.asList("livros", "fone bluetooth", "capa de celular"), rows(list));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		// The preference must not hold the plain password, yet Utils.decryptPassword must recover
		// it.
		assertNotEquals("segredo123", prefs.getString("pref_password_muambator", null));
		assertEquals("segredo123", Utils.decryptPassword(prefs.getString("pref_password_muambator", null)));

		screen = openFromDrawer(list, TITLE, ViewImportarMuambatorActivity.class);
		assertEquals("maria", ((EditText) screen.findViewById(R.id.editUsuario)).getText().toString());
		assertEquals("segredo123", ((EditText) screen.findViewById(R.id.editSenha)).getText().toString());
		assertTrue(((CheckBox) screen.findViewById(R.id.checkLembrarSenha)).isChecked());
		// Importing the same account again adds nothing, as those parcels are already stored.
		assertEquals("Não há novas encomendas para importar", importar(screen));
	}

	private static String importar(ViewImportarMuambatorActivity screen) {
		// Reset so the returned text belongs to this import only.
		ShadowToast.reset();
		shadowOf(screen).clickMenuItem(R.id.menu_import);
		idle();
		return ShadowToast.getTextOfLatestToast();
	}
}
