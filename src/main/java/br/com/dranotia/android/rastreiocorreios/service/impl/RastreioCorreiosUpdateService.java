/*
 * Checks tracked parcels for changes and posts a notification when some have moved. Each intent
 * passes an optional check for the 8:00–18:00 window. It then loads the stored objects, passing
 * SituacaoObjeto.ENTREGUE as the situation argument. Each one is fetched again from Correios by
 * tracking code, and its HTML hash is compared with the stored one. Changed objects are saved and
 * collected, then shown in one notification. onCreate must run first because it builds the
 * ServiceFactory that every getCorreioService call uses, and onDestroy closes the shared HttpUtil
 * client on a background task.
 */
package br.com.dranotia.android.rastreiocorreios.service.impl;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import br.com.dranotia.android.rastreiocorreios.AndroidApplication;
import br.com.dranotia.android.rastreiocorreios.R;
import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.service.CorreiosService;
import br.com.dranotia.android.rastreiocorreios.service.ServiceFactory;
import br.com.dranotia.android.rastreiocorreios.util.HttpUtil;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class RastreioCorreiosUpdateService extends IntentService {

	private static final String TAG = "RastreioCorreiosUpdateService";
	private ServiceFactory serviceFactory;

	public RastreioCorreiosUpdateService() {
		super("RastreioCorreiosUpdateService");
	}

	/**
	 * Decoded in onStartCommand and notificationStub; showNotification reads it as the
	 * notification's large icon.
	 */
	private Bitmap largeIcon;
	/**
	 * Fixed notification id, so each new notification replaces the one shown before instead of
	 * stacking.
	 */
	private int mId = 123482548;
	/**
	 * Recreated at the start of each onHandleIntent, so it only ever holds the objects changed
	 * during the current run.
	 */
	private List<Objeto> objetosModificados;

	@Override
	public void onCreate() {
		super.onCreate();
		serviceFactory = new ServiceFactory(this);
	}

	/**
	 * Fetches two objects by fixed tracking codes and shows them through the multi-object path. It
	 * decodes largeIcon first because showNotification reads it.
	 */
	private void notificationStub() {

		try {

			largeIcon = BitmapFactory.decodeResource(getApplicationContext()
					.getResources(), R.drawable.ic_package_info);

			List<Objeto> objetos = new LinkedList<Objeto>();

			objetos.add(getCorreioService().recuperarObjeto("RA059806848CN"));
			objetos.add(getCorreioService().recuperarObjeto("RB247895639CN"));

			showNotification(objetos);

		} catch (ServiceException e) {
			Utils.sendErrorReport(e);
		}
	}

	@Override
	public void onDestroy() {
		// Releasing the connection does network-side cleanup, so it runs off the main thread that
		// onDestroy is called on.
		new AsyncTask<Void, String, String>() {

			@Override
			protected String doInBackground(Void... params) {
				HttpUtil.getInstance(RastreioCorreiosUpdateService.this, false)
						.releaseConnection();
				return "SUCCESS";
			}

		}.execute();
		super.onDestroy();
	}

	private void showNotification(List<Objeto> objetos) {

		// An empty list posts nothing.
		if (objetos.size() > 0) {

			NotificationCompat.Builder mBuilder;

			// With several objects, the title carries the count and each object gets an inbox
			// line. For example, 3 objects give "3 Encomendas atualizadas" with lines "descricao:
			// situacao".
			if (objetos.size() != 1) {

				String contentTitle = String.valueOf(objetos.size())
						+ " Encomendas atualizadas";

				mBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(R.drawable.ic_rastreio_correios)
						.setLargeIcon(largeIcon)
						.setWhen(new Date().getTime())
						.setContentText("Rastreio Correios")
						.setContentTitle(contentTitle);

				NotificationCompat.InboxStyle inboxStyleNotification = new NotificationCompat.InboxStyle();

				inboxStyleNotification.setBigContentTitle(contentTitle);
				inboxStyleNotification.setSummaryText("Rastreio Correios");

				for (Objeto o : objetos) {
					inboxStyleNotification.addLine(o.getDescricao() + ": "
							+ o.getSituacaoObjeto());
				}

				mBuilder.setStyle(inboxStyleNotification);
			} else {

				Objeto objeto = objetos.get(0);

				// A single object with no progress entries returns here without notifying.
				if (objeto.getAndamentos() == null
						|| objeto.getAndamentos().size() == 0) {
					return;
				}

				// Index 0 is taken as the latest progress entry.
				Andamento ultimoAndamento = objeto.getAndamentos().get(0);

				String andamento = ultimoAndamento.getData() + " - "
						+ ultimoAndamento.getSituacao();

				mBuilder = new NotificationCompat.Builder(this)
						.setLargeIcon(largeIcon)
						.setSmallIcon(R.drawable.ic_rastreio_correios)
						.setContentTitle(objeto.getDescricao())
						.setWhen(new Date().getTime()).setContentText(andamento);
			}

			// The preference is null when unset. A chosen ringtone keeps the default lights and
			// vibration but replaces the default sound; otherwise all system defaults apply.
			String soundUri = getStringSharedPreference("pref_notification_ring");

			if (soundUri != null) {
				mBuilder.setDefaults(Notification.DEFAULT_LIGHTS
						| Notification.DEFAULT_VIBRATE);
				mBuilder.setSound(Uri.parse(soundUri));
			} else {
				mBuilder.setDefaults(Notification.DEFAULT_ALL);

			}

			mBuilder.setAutoCancel(true);

			Class<?> activityClass = null;

			try {
				// The target activity is looked up by name at run time.
				activityClass = Class
						.forName("br.com.dranotia.android.rastreiocorreios.ViewListarObjetoActivity");
			} catch (ClassNotFoundException e) {
				Utils.sendErrorReport(e);
			}

			Intent resultIntent = new Intent(this, activityClass);
			
			// The parent stack lets Back from the opened activity walk up through its declared
			// parents.
			TaskStackBuilder stackBuilder = TaskStackBuilder.from(this);
			stackBuilder.addParentStack(activityClass);
			stackBuilder.addNextIntent(resultIntent);
			// FLAG_UPDATE_CURRENT updates any existing PendingIntent with request code 0 instead
			// of creating a second one.
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(
					0, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = mBuilder.build();
			mNotificationManager.notify(mId, notification);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		boolean syncComercialTime = PreferenceManager
				.getDefaultSharedPreferences(this).getBoolean(
						"pref_sync_comercial_time", false);

		Calendar current = Calendar.getInstance();

		if (syncComercialTime) {

			// set(y, m, d, h, min) keeps the current seconds and milliseconds, so the bounds are
			// today at 08:00:ss and 18:00:ss.
			Calendar cStart = Calendar.getInstance();
			cStart.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
					current.get(Calendar.DAY_OF_MONTH), 8, 0);

			Calendar cEnd = Calendar.getInstance();
			cEnd.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH),
					current.get(Calendar.DAY_OF_MONTH), 18, 0);

			// Both comparisons are strict. At 12:30 the update runs; at 07:59 or 19:00 it is
			// cancelled.
			if (!(current.after(cStart) && current.before(cEnd))) {
				Log.i(TAG, "Atualização cancelada: Fora de horário comercial");
				stopSelf();
				return;
			}else{
				Log.i(TAG, "Atualizando: Em horário comercial");
			}
		}

		objetosModificados = new LinkedList<Objeto>();

		CorreiosService correiosService = getCorreioService();

		try {

			List<Objeto> objetos = correiosService.pesquisarObjetos(null,
					new SituacaoObjeto[] { SituacaoObjeto.ENTREGUE });

			for (Objeto o : objetos) {
				Objeto newO = correiosService.localizarObjetoCorreios(o
						.getCodigoRastreio());
				// && binds tighter than ||. A stored null hash with a new non-null hash counts
				// even for NAO_ENCONTRADO. A stored non-null hash counts only when the new hash
				// differs (a new null hash also differs) and the new situation is not
				// NAO_ENCONTRADO.
				if ((o.getHtmlHash() == null && newO.getHtmlHash() != null)
						|| o.getHtmlHash() != null
						&& !o.getHtmlHash().equals(newO.getHtmlHash())
						&& !SituacaoObjeto.NAO_ENCONTRADO.equals(newO
								.getSituacaoObjeto())) {
					newO.setAtualizado(true);
					correiosService.atualizarObjeto(newO);
					objetosModificados.add(newO);
				}
			}

			// Reached only if every lookup succeeded. A ServiceException anywhere in the loop
			// skips the notification, though objects already saved stay saved.
			showNotification(objetosModificados);

		} catch (ServiceException e) {
			Utils.sendErrorReport(e);
		}

		stopSelf();
	}

	private CorreiosService getCorreioService() {
		return serviceFactory.getCorreiosService();
	}

	@SuppressWarnings("unused")
	private Object get(String key) {

		AndroidApplication application = AndroidApplication.getInstance();

		return application != null ? application.getSessionHandler().get(key)
				: null;

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// The superclass call queues the intent for onHandleIntent on the worker thread.
		super.onStartCommand(intent, startId, startId);

		Log.i(TAG, "Iniciando serviço com id " + startId + ": " + intent);

		largeIcon = BitmapFactory.decodeResource(getApplicationContext()
				.getResources(), R.drawable.ic_package_info);

		// START_STICKY lets the system recreate the service after it is killed.
		return START_STICKY;
	}

	private String getStringSharedPreference(String key) {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(
				key, null);
	}
}
