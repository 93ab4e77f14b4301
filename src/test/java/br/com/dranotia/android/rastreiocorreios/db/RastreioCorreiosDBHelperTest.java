/*
 * Builds a version-1 database file by hand with the old objeto table, which has no tributado
 * column, and inserts one row. It then opens the file through RastreioCorreiosDBHelper and checks
 * that the upgrade to version 2 keeps the row's values and adds a tributado column holding null.
 */
package br.com.dranotia.android.rastreiocorreios.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;

import java.io.File;

import org.junit.Test;

public class RastreioCorreiosDBHelperTest extends AppTestCase {

	@Test
	public void upgradeFromVersion1KeepsRowsAndAddsTributado() {
		File arquivo = app().getDatabasePath("RastreioCorreios.db");
		// The database directory is created first so openOrCreateDatabase can create the file.
		arquivo.getParentFile().mkdirs();
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(arquivo, null);
		v1.execSQL("CREATE TABLE objeto (_id INTEGER PRIMARY KEY , codigo_rastreio text, descricao text, html_hash text, atualizado text, situacao_objeto integer);");
		v1.execSQL(RastreioCorreiosContract.Andamento.CREATE);
		v1.execSQL("INSERT INTO objeto VALUES (?, ?, ?, ?, ?, ?)", new Object[] {7, "SS482736152BR", "Livros", "hash", "true", 8});
		// Marking the file as version 1 and closing it makes the helper see an old database and
		// run its upgrade when it opens it.
		v1.setVersion(1);
		v1.close();

		RastreioCorreiosDBHelper helper = new RastreioCorreiosDBHelper(app());
		try {
			SQLiteDatabase db = helper.getReadableDatabase();
			assertEquals(2, db.getVersion());
			// Naming tributado in the select makes the query fail if the upgrade did not add that
			// column.
			try (Cursor c = db.rawQuery("SELECT _id, codigo_rastreio, descricao, html_hash, atualizado, situacao_objeto, tributado FROM objeto", null)) {
				assertEquals(1, c.getCount());
				c.moveToFirst();
				assertEquals("7|SS482736152BR|Livros|hash|true|8", c.getLong(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|"
						+ c.getString(3) + "|" + c.getString(4) + "|" + c.getInt(5));
				assertTrue(c.isNull(6));
			}
		} finally {
			// Closing in finally keeps the database from staying open after a failed assertion.
			helper.close();
		}
	}
}
