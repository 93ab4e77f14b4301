/*
 * Static helpers used across the app. get and put reach the session values held by the application
 * instance, so they work only after the application's onCreate has set that instance. The other
 * helpers show toasts and dialogs, share or copy text, check the network and copy streams. They
 * also map an event's text to a state, and encrypt or decrypt short strings with AES. The key is
 * derived from a fixed constant, and the IV travels in front of the cipher text.
 */
package br.com.dranotia.android.rastreiocorreios.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import br.com.dranotia.android.rastreiocorreios.AndroidApplication;
import br.com.dranotia.android.rastreiocorreios.R;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers shared by the screens and services: the session values, messages and dialogs, sharing,
 * the network check and the cipher of stored secrets.
 */
public class Utils {

	private static final String TAG = "Utils";

	/**
	 * CBC needs a 16-byte IV for each encryption, and PKCS5 padding lets text of any length be
	 * encrypted.
	 */
	private static final String CIPHER = "AES/CBC/PKCS5Padding";

	/**
	 * getChave hashes this text into the key, so changing it leaves every stored encrypted value
	 * unreadable; decryptPassword then gives null.
	 */
	private static final String CHAVE = "br.com.dranotia.android.rastreiocorreios";

	public static Object get(String key) {
		return AndroidApplication.getInstance().getSessionHandler().get(key);
	}

	public static void put(String key, Object obj) {
		AndroidApplication.getInstance().getSessionHandler().put(key, obj);
	}

	/**
	 * There is no reporting service: the error is only logged.
	 */
	public static void sendErrorReport(Throwable t) {
		// String.valueOf turns a null message into the text "null" before logging.
		Log.e(TAG, String.valueOf(t.getMessage()), t);
	}

	public static void showMessage(String msg) {
		// Uses the application context, so any screen or a task's onPostExecute can call it; the
		// call must come from a thread with a looper, such as the main thread.
		Toast.makeText(AndroidApplication.getInstance().getApplicationContext(), msg, Toast.LENGTH_LONG).show();
	}

	public static void showConfirmDialog(Context context, String msg, DialogInterface.OnClickListener onYes,
			DialogInterface.OnClickListener onNo) {
		// A null listener just closes the dialog when that button is pressed.
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.sim, onYes)
				.setNegativeButton(R.string.nao, onNo).show();
	}

	public static void showInformationDialog(Context context, String msg, DialogInterface.OnClickListener onOk) {
		new AlertDialog.Builder(context).setMessage(msg).setPositiveButton("OK", onOk).show();
	}

	public static void showAboutDialog(Activity activity) {
		// Stays empty if the package lookup fails, so the dialog still opens, just without a
		// version.
		String versao = "";
		try {
			versao = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			sendErrorReport(e);
		}
		new AlertDialog.Builder(activity).setTitle("Sobre")
				.setMessage(activity.getString(R.string.app_name) + "\nVers\u00e3o " + versao)
				.setPositiveButton("OK", null).show();
	}

	public static void shareText(Context context, String text, String subject) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, "Compartilhar"));
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("CEP", text));
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// With no active network the call gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	/**
	 * AES with a random IV put before the cipher text, all in one Base64 line, so the result fits
	 * a preference or writeUTF.
	 */
	public static String encryptPassword(String text) {
		try {
			byte[] iv = new byte[16];
			// A fresh random IV per call, so the same text encrypts to a different result each
			// time.
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, getChave(), new IvParameterSpec(iv));
			byte[] dados = cipher.doFinal(text.getBytes("UTF-8"));
			// The output is the IV followed by the cipher text. A 5-byte text pads to one 16-byte
			// block, making 32 bytes in all, or 44 Base64 characters.
			byte[] saida = new byte[iv.length + dados.length];
			System.arraycopy(iv, 0, saida, 0, iv.length);
			System.arraycopy(dados, 0, saida, iv.length, dados.length);
			return Base64.encodeToString(saida, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Reverses encryptPassword; text it did not make gives null.
	 */
	public static String decryptPassword(String text) {
		try {
			// The first 16 bytes are split back off as the IV, matching the layout written by
			// encryptPassword.
			byte[] entrada = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, getChave(), new IvParameterSpec(entrada, 0, 16));
			// Input shorter than 16 bytes, a different key or bad padding throws here and ends in
			// the catch.
			return new String(cipher.doFinal(entrada, 16, entrada.length - 16), "UTF-8");
		} catch (Exception e) {
			sendErrorReport(e);
			return null;
		}
	}

	private static SecretKeySpec getChave() throws Exception {
		// SHA-256 gives 32 bytes, and only the first 16 are kept, which makes an AES-128 key.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(CHAVE.getBytes("UTF-8"));
		return new SecretKeySpec(hash, 0, 16, "AES");
	}

	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int lidos;
		// read returns -1 only at the end of the stream, and a short read writes just the bytes
		// read. Neither stream is closed here.
		while ((lidos = in.read(buffer)) != -1) {
			out.write(buffer, 0, lidos);
		}
	}

	/**
	 * The state an event's text tells, case-insensitively; any other text is PENDENTE, never null.
	 */
	public static SituacaoObjeto getSituacaoAndamento(String situacao) {
		// Lower-casing lets "Entregue" and "ENTREGUE" match alike.
		String s = situacao != null ? situacao.toLowerCase() : "";
		// The first matching phrase wins, so the order of checks matters. "Objeto entregue ao
		// destinatário" gives ENTREGUE. A text containing "não entregue" skips this branch and
		// goes on to the later checks, ending at PENDENTE if none of them match.
		if (s.contains("entregue") && !s.contains("n\u00e3o entregue")) {
			return SituacaoObjeto.ENTREGUE;
		} else if (s.contains("saiu para entrega")) {
			return SituacaoObjeto.SAIU_PARA_ENTREGA;
		} else if (s.contains("aguardando retirada")) {
			return SituacaoObjeto.AGUARDANDO_RETIRADA;
		} else if (s.contains("conferido")) {
			return SituacaoObjeto.CONFERIDO;
		} else if (s.contains("encaminhado")) {
			return SituacaoObjeto.ENCAMINHADO;
		} else if (s.contains("postado")) {
			return SituacaoObjeto.POSTADO;
		} else if (s.contains("fora do fluxo")) {
			return SituacaoObjeto.FORA_DO_FLUXO_POSTAL;
		}
		return SituacaoObjeto.PENDENTE;
	}
}
