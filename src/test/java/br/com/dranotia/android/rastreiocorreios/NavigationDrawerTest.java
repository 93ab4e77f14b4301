/*
 * Checks the side drawer of the list screen. The menu key toggles the drawer, each entry closes it
 * and opens either another activity or a dialog, and the settings screen reached from it writes
 * its choices to the default SharedPreferences. Drawer movement only advances when the looper
 * clock moves and computeScroll is called, so every step that opens or closes the drawer is
 * followed by assentar.
 */
package br.com.dranotia.android.rastreiocorreios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.google.zxing.integration.android.IntentIntegrator;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class NavigationDrawerTest extends AppTestCase {

	@Test
	public void teclaMenuAbreEFechaEMenuAbreCadaTela() throws Exception {
		ViewListarObjetoActivity activity = startList();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
		View lista = activity.findViewById(R.id.left_drawer);
		teclaMenu(activity, drawer);
		assertTrue(drawer.isDrawerOpen(lista));
		teclaMenu(activity, drawer);
		assertFalse(drawer.isDrawerOpen(lista));

		// Each pair is an entry label and what it must produce: the class name of the started
		// activity or, when nothing is started, the title of the latest dialog. No scanner is
		// registered in this test, so the barcode entry ends in IntentIntegrator's dialog rather
		// than an activity.
		String[][] entradas = { { "Cálculo de Envio", ViewCalculoFreteActivity.class.getName() },
				{ "Busca CEP", ViewBuscaCEPActivity.class.getName() },
				{ "Importar Muambator", ViewImportarMuambatorActivity.class.getName() },
				{ "Backup/Restaurar", "Backup" }, { "Configurações", SettingsActivity.class.getName() },
				{ "Código de Barras", IntentIntegrator.DEFAULT_TITLE }, { "Sobre", "Sobre" } };
		for (String[] entrada : entradas) {
			teclaMenu(activity, drawer);
			assertTrue(drawer.isDrawerOpen(lista));
			drawerEntry(activity, entrada[0]).performClick();
			assentar(drawer);
			assertFalse(drawer.isDrawerOpen(lista));
			// getNextStartedActivity takes the intent off the queue, so each pass sees only what
			// its own entry started.
			Intent tela = shadowOf(activity).getNextStartedActivity();
			assertEquals(entrada[1], tela != null ? tela.getComponent().getClassName()
					: shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		}
		// The about entry comes last, so its dialog is still the latest when its message is read.
		assertEquals("Rastreio Correios\nVersão 1.0",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void configuracoesSalvamAsPreferencias() throws Exception {
		ViewListarObjetoActivity activity = startList();
		SettingsActivity settings = openFromDrawer(activity, "Configurações", SettingsActivity.class);
		ListView preferencias = settings.getListView();
		// The click on position 0 is what turns on the boolean asserted below. Position 1 opens
		// the ringtone picker, whose result is then fed back as if a tone had been chosen.
		preferencias.performItemClick(null, 0, 0);
		preferencias.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult escolha = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, escolha.intent.getAction());
		Uri toque = Uri.parse("content://media/internal/audio/media/7");
		shadowOf(settings).receiveResult(escolha.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, toque));

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
		assertTrue(prefs.getBoolean("pref_sync_comercial_time", false));
		assertEquals(toque.toString(), prefs.getString("pref_notification_ring", null));
	}

	private static void teclaMenu(ViewListarObjetoActivity activity, DrawerLayout drawer) {
		// Calls onKeyDown directly with a menu key-down event, bypassing normal key dispatch.
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assentar(drawer);
	}

	private static void assentar(DrawerLayout drawer) {
		// Fifty steps of 20 ms give the drawer one second of simulated time. computeScroll on each
		// step lets the drawer move toward its open or closed position.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
	}
}
