/*
 * Runs RastreioCorreiosUpdateService the way the hourly alarm starts it. The scheduled alarm is
 * read, the service is built from the alarm's saved intent, its worker looper is drained, and the
 * service is destroyed. The tests check that only changed objects are marked updated and notified.
 * They also check that the commercial-hours setting blocks a run at 03:00 and allows one at 12:00,
 * and that two updates give one summary notification with the chosen ringtone. nowAt changes the
 * default time zone, so the zone is saved and restored after each test.
 */
package br.com.dranotia.android.rastreiocorreios.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;

import java.lang.reflect.Field;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import stubs.Tracking;

public class RastreioCorreiosUpdateServiceTest extends AppTestCase {

	/**
	 * Captured when the test instance is built, before any test changes the default zone.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void hourlyAlarmSavesTheChangedObjectAndNotifiesIt() throws Exception {
		Tracking.registerEvent("ZZ000000011BR", "01/12/2026 10:00", "AGF SAVASSI - BELO HORIZONTE/MG", "Postado", null);
		salvar("ZZ000000011BR", "Caderno");
		salvar("EC305192742BR", "Notebook");
		// Registered after saving, so ZZ000000011BR has a new event for the service to find.
		// EC305192742BR gets none and must stay not updated.
		Tracking.registerEvent("ZZ000000011BR", "02/12/2026 11:30", "CTE CONTAGEM - CONTAGEM/MG", "Encaminhado", "CDD SAVASSI - BELO HORIZONTE/MG");

		runScheduledService();

		assertTrue(service().recuperarObjeto("ZZ000000011BR").isAtualizado());
		assertFalse(service().recuperarObjeto("EC305192742BR").isAtualizado());
		List<Notification> notifications = notifications();
		assertEquals(1, notifications.size());
		assertEquals("Caderno", shadowOf(notifications.get(0)).getContentTitle());
		// The notification text is the new event's date and situation joined by " - ".
		assertEquals("02/12/2026 11:30 - Encaminhado", shadowOf(notifications.get(0)).getContentText());
	}

	@Test
	public void honoursComercialTimeAndRingtoneSettings() throws Exception {
		Tracking.registerEvent("ZZ000000021BR", "01/12/2026 10:00", "AGF SAVASSI - BELO HORIZONTE/MG", "Postado", null);
		Tracking.registerEvent("ZZ000000031BR", "01/12/2026 10:00", "AGF SAVASSI - BELO HORIZONTE/MG", "Postado", null);
		salvar("ZZ000000021BR", "Caderno");
		salvar("ZZ000000031BR", "Caneta");
		Tracking.registerEvent("ZZ000000021BR", "02/12/2026 11:30", "CTE CONTAGEM - CONTAGEM/MG", "Encaminhado", "CDD SAVASSI - BELO HORIZONTE/MG");
		Tracking.registerEvent("ZZ000000031BR", "02/12/2026 11:30", "CTE CONTAGEM - CONTAGEM/MG", "Encaminhado", "CDD SAVASSI - BELO HORIZONTE/MG");
		// commit writes the preferences synchronously, so the service sees them when it runs
		// immediately afterwards.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_sync_comercial_time", true)
				.putString("pref_notification_ring", "content://media/internal/audio/media/7").commit();

		// At local hour 3 with commercial time on, the run must leave objects untouched and post
		// no notification.
		nowAt(3);
		runScheduledService();
		assertFalse(service().recuperarObjeto("ZZ000000021BR").isAtualizado());
		assertEquals(0, notifications().size());

		nowAt(12);
		runScheduledService();
		assertTrue(service().recuperarObjeto("ZZ000000021BR").isAtualizado());
		assertTrue(service().recuperarObjeto("ZZ000000031BR").isAtualizado());
		assertEquals(1, notifications().size());
		// Two updated objects produce a single notification whose title carries the count.
		assertEquals("2 Encomendas atualizadas", shadowOf(notifications().get(0)).getContentTitle());
		assertEquals(Uri.parse("content://media/internal/audio/media/7"), notifications().get(0).sound);
	}

	/** Calendar reads the real clock, so the default zone is set to make the local time about hour:00. */
	private static void nowAt(int hour) {
		// The offset is hour × 3600000 minus the milliseconds since UTC midnight. Example: at
		// 15:20 UTC with hour 12, the offset is −3h20m, so local time reads 12:00. The offset
		// stays within ±24 h, so it fits in an int.
		long hourMs = 3600000L;
		TimeZone.setDefault(new SimpleTimeZone((int) (hour * hourMs - System.currentTimeMillis() % (24 * hourMs)), "TEST"));
	}

	private static List<Notification> notifications() {
		// Reads every notification posted through the shadowed NotificationManager.
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private static void runScheduledService() throws Exception {
		// Peeking does not remove the alarm, so a second run in the same test finds the same alarm
		// again.
		ScheduledAlarm alarm = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
		// The intent saved in the alarm's PendingIntent is the service start intent, so the
		// service is started exactly as the alarm would start it.
		Intent intent = shadowOf(alarm.operation).getSavedIntent();
		// create followed by startCommand(0, 1) queues the intent on the IntentService worker.
		ServiceController<RastreioCorreiosUpdateService> controller = Robolectric.buildService(RastreioCorreiosUpdateService.class, intent).create().startCommand(0, 1);
		// Reads IntentService's private mServiceLooper field by reflection so the queued work can
		// be run synchronously on that looper; this depends on that field's name.
		Field field = IntentService.class.getDeclaredField("mServiceLooper");
		field.setAccessible(true);
		Looper looper = (Looper) field.get(controller.get());
		shadowOf(looper).idle();
		// once the work has stopped the service, the system destroys it, which ends its thread
		controller.destroy();
		// Waits up to 5 s for the worker thread to end; the next assertion fails if it is still
		// alive.
		looper.getThread().join(5000);
		assertFalse(looper.getThread().isAlive());
	}
}
