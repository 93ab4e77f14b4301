/*
 * Creates and upgrades the app's SQLite schema, taking the CREATE statements from
 * RastreioCorreiosContract. SQLiteOpenHelper calls onCreate on a fresh database and onUpgrade when
 * the stored version is lower than DATABASE_VERSION. onUpgrade rebuilds the objeto table through
 * migrateTable, which uses columnsAsSql and columnsAsSelect to build its copy statement.
 */
package br.com.dranotia.android.rastreiocorreios.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.dranotia.android.rastreiocorreios.db.RastreioCorreiosContract.Objeto;

/**
 * Classe que herda/implementa Classe de acesso a base de dados do aplicativo.
 * 
 */
public class RastreioCorreiosDBHelper extends SQLiteOpenHelper
{
	/** Versao Corrent do DB */
	private static final int DATABASE_VERSION = 2;
	/** Nome do DB */
	private static final String DATABASE_NAME = "RastreioCorreios.db";

	/**
	 * Construtor
	 * 
	 * @param context
	 */
	public RastreioCorreiosDBHelper(Context context)
	{
		// The stored database version is compared with this one, so raising DATABASE_VERSION is
		// what makes onUpgrade run.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Builds a parenthesised column list for an INSERT: each name gets a trailing comma and the
	 * substring cuts the last one, so {"_id","descricao"} gives "(_id,descricao)".
	 */
	private String columnsAsSql(String[] colunas)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		for (String coluna : colunas)
		{
			sb.append(coluna + ",");
		}
		String finalString = sb.toString();
		finalString = finalString.substring(0, finalString.length() - 1);
		return finalString + ")";
	}

	/**
	 * Builds the same comma-joined list without parentheses, for a SELECT; an empty array makes
	 * substring(0, -1) throw, so at least one column is required.
	 */
	private String columnsAsSelect(String[] colunas)
	{
		StringBuffer sb = new StringBuffer();
		for (String coluna : colunas)
		{
			sb.append(coluna + ",");
		}
		String finalString = sb.toString();
		finalString = finalString.substring(0, finalString.length() - 1);
		return finalString;
	}

	/**
	 * Rebuilds a table in place by renaming it to TempOldTable_<name>, creating it again from
	 * newTableDDL, copying the rows and dropping the renamed copy. The rename must come first so
	 * the DDL can reuse the original name. INSERT ... SELECT pairs columns by position, so both
	 * arrays need the same length and order, and columns that exist only in the new DDL are left
	 * null.
	 */
	private void migrateTable(SQLiteDatabase db, String tableName, String newTableDDL, String[] oldColumnsSet,
			String[] newColumnsSet)
	{
		String tempTable = "TempOldTable_" + tableName;
		String sql = "ALTER TABLE " + tableName + " RENAME TO " + tempTable;
		db.execSQL(sql);
		db.execSQL(newTableDDL);
		String oldColums = columnsAsSelect(oldColumnsSet);
		sql = "INSERT INTO " + tableName + " " + columnsAsSql(newColumnsSet) + " SELECT " + oldColums + " FROM "
				+ tempTable + ";";
		db.execSQL(sql);
		sql = "DROP TABLE " + tempTable;
		db.execSQL(sql);
	}

	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(RastreioCorreiosContract.Objeto.CREATE);
		db.execSQL(RastreioCorreiosContract.Andamento.CREATE);
	}

	/**
	 * Migra a tabela objeto para a nova estrutura, copiando as colunas existentes
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Runs for any upgrade that starts below 2 and ends above 1, such as 1 to 2. Both arrays
		// are identical, so each listed column is copied onto itself, and tributado, which is in
		// Objeto.CREATE but not listed, is null in the copied rows.
		if (oldVersion < 2 && newVersion > 1)
		{
			String[] oldColumns = { Objeto._ID, Objeto.CODIGO_RASTREIO, Objeto.DESCRICAO, Objeto.HTML_HASH,
					Objeto.ATUALIZADO, Objeto.SITUACAO_OBJETO };
			String[] newColumns = { Objeto._ID, Objeto.CODIGO_RASTREIO, Objeto.DESCRICAO, Objeto.HTML_HASH,
					Objeto.ATUALIZADO, Objeto.SITUACAO_OBJETO };
			migrateTable(db, Objeto.TABLE_NAME, Objeto.CREATE, oldColumns, newColumns);
		}
	}
}
