package br.com.dranotia.android.rastreiocorreios;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import br.com.dranotia.android.rastreiocorreios.db.RastreioCorreiosDBHelper;
import br.com.dranotia.android.rastreiocorreios.service.impl.RastreioCorreiosUpdateService;
import br.com.dranotia.android.rastreiocorreios.util.SessionHandler;

/**
 * The application: holds the session values shared by the screens and schedules the background
 * update of the objects.
 */
public class AndroidApplication extends Application {

	/**
	 * Set in onCreate; Utils' session and toast helpers read it, so they need the application
	 * created first.
	 */
	private static AndroidApplication instance;

	private final SessionHandler sessionHandler = new SessionHandler();

	public static AndroidApplication getInstance() {
		return instance;
	}

	public SessionHandler getSessionHandler() {
		return sessionHandler;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// One helper shared by the DAOs; the list screen closes it when destroyed.
		sessionHandler.put("DB_HELPER", new RastreioCorreiosDBHelper(this));
		// The list refreshes the objects once per start of the app.
		sessionHandler.put("REFRESH_ON_LOAD", true);

		// Request code 0 and flags 0 give the same PendingIntent on every start, so the alarm set
		// below replaces the earlier one and is not added again.
		PendingIntent pendingIntent = PendingIntent.getService(this, 0,
				new Intent(this, RastreioCorreiosUpdateService.class), 0);
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// First run one hour after start, then about hourly; it wakes the device, and inexact lets
		// the system batch it.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR, AlarmManager.INTERVAL_HOUR, pendingIntent);
	}
}
