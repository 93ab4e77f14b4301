/*
 * Backs up the stored objects to a file on external storage and restores them from it.
 * exportarBackup and importarBackup confirm through Utils dialogs, then run doExportarBackup or
 * doImportarBackup. Their AsyncTasks call exportTask or importTask off the UI thread and report
 * the outcome with a "SUCCESS" sentinel. Each record is a Gson JSON string passed through
 * Utils.encryptPassword and written with writeUTF. Import reverses these steps and inserts only
 * tracking codes not yet stored. getBackupPath, backupExists and both tasks build the same folder
 * and file path.
 */
package br.com.dranotia.android.rastreiocorreios.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import br.com.dranotia.android.rastreiocorreios.AbstractViewListarObjetoActivity;
import br.com.dranotia.android.rastreiocorreios.service.CorreiosService;
import br.com.dranotia.android.rastreiocorreios.service.ServiceFactory;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import com.google.gson.Gson;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Classe auxiliar para realizar backup e restaurar backup.
 * 
 */
public class BackupHelper
{
	private final static String TAG = "BackupHelper";
	/**
	 * This activity is the owner of the dialogs and progress windows, and it is what importTask's
	 * success handler reloads.
	 */
	private AbstractViewListarObjetoActivity activity;
	private ServiceFactory serviceFactory;
	/** Strings Estaticas */
	private static final String BACKUP_FOLDER = "RastreioCorreios";
	private static final String BACKUP_FILE = "rastreio_correios.bck";
	private static final String ERR_EXTERNAL_STORAGE = "Não há midia disponível para gravação";

	public BackupHelper(AbstractViewListarObjetoActivity activity)
	{
		this.activity = activity;
		this.serviceFactory = new ServiceFactory(activity.getApplicationContext());
	}

	/**
	 * Getters
	 * 
	 * @return
	 */
	private CorreiosService getCorreiosService()
	{
		return this.serviceFactory.getCorreiosService();
	}

	private Context getApplicationContext()
	{
		return this.activity.getApplicationContext();
	}

	/**
	 * Retorna path completo do backup
	 * 
	 * @return
	 */
	public String getBackupPath()
	{
		File sdCard = Environment.getExternalStorageDirectory();
		File folder = new File(sdCard, BACKUP_FOLDER);
		// This is the same path that backupExists and both tasks open, and it is shown in the
		// not-found and success messages.
		return folder.getAbsolutePath() + "/" + BACKUP_FILE;
	}

	/**
	 * Verifica se o arquivo de backup existe no SDCard
	 * 
	 * @return
	 */
	public boolean backupExists()
	{
		boolean ret = false;
		File sdCard = Environment.getExternalStorageDirectory();
		File folder = new File(sdCard, BACKUP_FOLDER);
		// When the folder is missing this returns false without creating it, unlike
		// createBackupFolder.
		if (folder.exists())
		{
			File bckFile = new File(folder.getAbsolutePath() + "/" + BACKUP_FILE);
			ret = bckFile.exists();
		}
		return ret;
	}

	/**
	 * Verifica se existe algum media disponível para gravação
	 * 
	 * @return
	 */
	public boolean isExternalStorageAvaliable()
	{
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED sets both flags, so a read-only or any other state returns false.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			// Pode ler e gravar
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			// Pode ler, mas nao gravar
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		}
		else
		{
			// Nao montada ou com erro
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		return (mExternalStorageAvailable && mExternalStorageWriteable);
	}

	/**
	 * Exporta banco para SDCard (para uso por meio de AsyncTask)
	 * 
	 * @throws Exception
	 */
	public void exportTask() throws Exception
	{
		DataOutputStream daos = null;
		FileOutputStream fos = null;
		try
		{
			if (!isExternalStorageAvaliable())
			{
				throw new Exception(ERR_EXTERNAL_STORAGE);
			}
			// The service is called with two nulls; a null or empty list throws before any file is
			// opened, so an existing backup is left as it was.
			List<Objeto> listaObjetos = getCorreiosService().pesquisarObjetos(null, null);
			if (listaObjetos == null || listaObjetos.size() == 0)
			{
				throw new Exception("Não há dados para exportar");
			}
			Gson gson = new Gson();
			File folder = createBackupFolder();
			File bckFile = new File(folder.getAbsolutePath() + "/" + BACKUP_FILE);
			// FileOutputStream truncates an existing backup, which is why exportarBackup asks
			// before overwriting.
			fos = new FileOutputStream(bckFile);
			daos = new DataOutputStream(fos);
			// The list is reversed in place, so records are written in the opposite order to the
			// one the service returned, and importTask inserts them in file order.
			Collections.reverse(listaObjetos);
			for (Objeto o : listaObjetos)
			{
				String json = gson.toJson(o);
				// writeUTF prefixes each record with its two-byte length, which is how readUTF
				// splits records on import; a record whose encoding exceeds 65535 bytes throws
				// UTFDataFormatException.
				daos.writeUTF(Utils.encryptPassword(json));
			}
		}
		finally
		{
			// Close failures are reported and swallowed, so an exception from the try block still
			// reaches the caller.
			try
			{
				if (daos != null)
				{
					daos.close();
				}
				if (fos != null)
				{
					fos.close();
				}
			}
			catch (IOException ioe)
			{
				Utils.sendErrorReport(ioe);
			}
		}
	}

	/**
	 * mkdir creates only the last folder level and its result is not checked, so a failure shows
	 * up later when the backup file is opened.
	 */
	public static File createBackupFolder()
	{
		File sdCard = Environment.getExternalStorageDirectory();
		File folder = new File(sdCard, BACKUP_FOLDER);
		if (!folder.exists())
		{
			folder.mkdir();
		}
		return folder;
	}

	/**
	 * Importa o backup do SDCard para o banco de dados (para uso por meio de AsyncTask)
	 * 
	 * @throws Exception
	 */
	public void importTask() throws Exception
	{
		DataInputStream dais = null;
		FileInputStream fis = null;
		try
		{
			if (!isExternalStorageAvaliable())
			{
				throw new Exception(ERR_EXTERNAL_STORAGE);
			}
			Gson gson = new Gson();
			// The folder is created if absent. A missing file then makes FileInputStream throw
			// FileNotFoundException, which the EOFException handler below does not catch, so it
			// propagates.
			File folder = createBackupFolder();
			File bckFile = new File(folder.getAbsolutePath() + "/" + BACKUP_FILE);
			fis = new FileInputStream(bckFile);
			dais = new DataInputStream(fis);
			String line = dais.readUTF();
			// readUTF never returns null, so the loop ends only when EOFException is thrown at end
			// of file, which is the normal exit and is only logged.
			while (line != null)
			{
				String json = Utils.decryptPassword(line);
				Objeto oNew = gson.fromJson(json, Objeto.class);
				Objeto oOld = getCorreiosService().recuperarObjeto(oNew.getCodigoRastreio());
				// A code already stored with an _id is skipped and its row is not updated, so
				// importing the same file twice adds nothing the second time.
				if (oOld != null && oOld.get_id() != null)
				{
					// Nao Faz nada (codigo ja importado)
				}
				else
				{
					getCorreiosService().inserirObjeto(oNew);
				}
				line = dais.readUTF();
			}
		}
		catch (EOFException e)
		{
			// Fim do arquivo
			Log.i(TAG, "Fim de arquivo");
		}
		finally
		{
			try
			{
				if (dais != null)
				{
					dais.close();
				}
				if (fis != null)
				{
					fis.close();
				}
			}
			catch (IOException e)
			{
				Utils.sendErrorReport(e);
			}
		}
	}

	/**
	 * Restaurar banco de dados do SDCard
	 */
	public void importarBackup()
	{
		if (!backupExists())
		{
			String msg = "Backup não encontrado!\nColoque o arquivo de backup em:\n" + getBackupPath();
			// Nothing else runs after this dialog; the user has to place the file at the shown
			// path and start again.
			Utils.showInformationDialog(this.activity, msg, null);
		}
		else
		{
			String msg = "Deseja realmente restaurar o backup?";
			DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doImportarBackup();
				}
			};
			DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Nao faz nada ao clicar no Nao
				}
			};
			Utils.showConfirmDialog(this.activity, msg, onYes, onNo);
		}
	}

	/**
	 * Realiza a importacao do backup de forma assincrona
	 */
	private void doImportarBackup()
	{
		AsyncTask<String, Void, String> importarBackupTask = new AsyncTask<String, Void, String>()
		{
			private String erroImportar = "Não foi possível importar";
			ProgressDialog progressDialog = new ProgressDialog(BackupHelper.this.activity);

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setMessage("Importando...");
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String ret;
				try
				{
					// Importar banco
					BackupHelper.this.importTask();
					ret = "SUCCESS";
				}
				catch (Exception e)
				{
					Utils.sendErrorReport(e);
					// Any import exception is reported and mapped to one fixed message, so the
					// user never sees its cause.
					ret = this.erroImportar;
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				this.progressDialog.dismiss();
				if (!"SUCCESS".equals(result))
				{
					Utils.showMessage(result);
				}
				else
				{
					// The list is reloaded only on success, before the success message is shown.
					BackupHelper.this.activity.loadSaved(true);
					Utils.showMessage("Backup restaurado com sucesso!");
				}
			}
		};
		importarBackupTask.execute();
	}

	/**
	 * Backup do banco de dados para o SDCard
	 */
	public void exportarBackup()
	{
		// The user is asked only when a backup already exists, since export overwrites it;
		// otherwise the export starts at once.
		if (backupExists())
		{
			String msg = "Já existe um backup em disco. Deseja Sobrescrever?";
			DialogInterface.OnClickListener onYes = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					doExportarBackup();
				}
			};
			DialogInterface.OnClickListener onNo = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Nao faz nada ao clicar no Nao
				}
			};
			Utils.showConfirmDialog(this.activity, msg, onYes, onNo);
		}
		else
		{
			doExportarBackup();
		}
	}

	/**
	 * Realiza a exportacao do banco de dados de forma assincrona
	 */
	private void doExportarBackup()
	{
		new AsyncTask<String, Void, String>()
		{
			ProgressDialog progressDialog = new ProgressDialog(BackupHelper.this.activity);
			private String erroExportar = "Não foi possível exportar";

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				progressDialog.setMessage("Exportando...");
				progressDialog.show();
			}

			@Override
			protected String doInBackground(String... params) {
				String ret;
				try
				{
					// Exportar banco
					BackupHelper.this.exportTask();
					ret = "SUCCESS";
				}
				catch (Exception e)
				{
					Utils.sendErrorReport(e);
					// Unlike import, the error includes the exception's message, for example "Não
					// foi possível exportar: Não há dados para exportar" for an empty database.
					ret = this.erroExportar + ": " + e.getMessage();
				}
				return ret;
			}

			@Override
			protected void onPostExecute(String result) {
				// The progress dialog is closed before either outcome is shown.
				progressDialog.dismiss();
				if (!"SUCCESS".equals(result))
				{
					Utils.showMessage(result);
				}
				else
				{
					String msg = "Backup realizado com sucesso em: " + getBackupPath();
					Utils.showInformationDialog(BackupHelper.this.activity, msg, null);
				}
			}
		}.execute();
	}
}
