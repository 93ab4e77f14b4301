/*
 * Stores tracked Objeto rows in the objeto table and their Andamento events in the andamento
 * table, linked by id_objeto, through the SQLite helper. Every method that writes holds one static
 * lock and works inside a transaction, turning any failure into PersistenceException so partial
 * changes roll back; the reading methods take no lock. Readers rebuild each Objeto from its row
 * and then load its events with pesquisarAndamentos on the same database handle. Flags are stored
 * as "true"/"false" text and situations as the int from getValue, mapped back by getEnum.
 */
package br.com.dranotia.android.rastreiocorreios.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.com.dranotia.android.rastreiocorreios.AndroidApplication;
import br.com.dranotia.android.rastreiocorreios.db.RastreioCorreiosDBHelper;
import br.com.dranotia.android.rastreiocorreios.exception.PersistenceException;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.util.LinkedList;
import java.util.List;

public class ObjetoDAO extends AbstractDAO{ 
	
	/**
	 * Static, so writes from every ObjetoDAO instance are serialized on one monitor even when the
	 * instances hold different helpers.
	 */
	private static final Object control = new Object();
	
	private RastreioCorreiosDBHelper helper;
	
	/**
	 * Reuses the helper kept in the session under DB_HELPER; when none is there, a new helper is
	 * built from context and kept only by this instance.
	 */
	public ObjetoDAO(Context context) {
		helper = (RastreioCorreiosDBHelper) AndroidApplication.getInstance().getSessionHandler().get("DB_HELPER");
		
		if (helper == null){
			helper = new RastreioCorreiosDBHelper(context);
		}
	}
	
	/**
	 * Updates the row matched by _id and rewrites its events. Old andamento rows are deleted only
	 * when the update touched a row; then each event in the list is inserted and given its new row
	 * id.
	 */
	public void atualizarObjeto(Objeto o) throws PersistenceException{
		synchronized (control) {
			SQLiteDatabase db = this.helper.getWritableDatabase();
			db.beginTransaction();
			try{
				ContentValues values = new ContentValues();  
				values.put("codigo_rastreio", o.getCodigoRastreio());  		            
				values.put("descricao", o.getDescricao());
				// getSituacaoObjeto must not be null; otherwise getValue throws and the whole
				// transaction rolls back as PersistenceException.
				values.put("situacao_objeto", o.getSituacaoObjeto().getValue());
				values.put("html_hash", o.getHtmlHash()); 	
				// Booleans are written as the strings true or false, which the readers turn back
				// with Boolean.parseBoolean.
				values.put("atualizado", o.isAtualizado()+""); 	
				values.put("tributado", o.isTributado()+""); 	
				
				int linesUpdated = db.update("objeto", values, "_id = ?", new String[]{o.get_id()+""});
	
				if(linesUpdated > 0){
					this.excluirAndamentos(o.get_id(), db);
				}
				if(o.getAndamentos() != null)
				{
					for(Andamento a : o.getAndamentos())
					{
						ContentValues valuesAndamento = new ContentValues();
						valuesAndamento.put("id_objeto", o.get_id());
						valuesAndamento.put("data", a.getData());
						valuesAndamento.put("local", a.getLocal());
						valuesAndamento.put("situacao", a.getSituacao());
						long newRowId = db.insert("andamento", null, valuesAndamento);
						a.set_id(newRowId);
					}
				}
				// endTransaction commits only when this call was reached; an exception skips it,
				// so the finally block rolls back every change made in the try.
				db.setTransactionSuccessful();
			}catch(Exception e){
				throw new PersistenceException(e);
			}
			finally{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * The new row id is written into o before the events are inserted, so each andamento row
	 * refers to it through id_objeto; each event then gets its own id the same way.
	 */
	public void inserirObjeto(Objeto o) throws PersistenceException 
	{
		synchronized (control) {
			SQLiteDatabase db = this.helper.getWritableDatabase();
			db.beginTransaction();
			try{		
				ContentValues values = new ContentValues();  
			    values.put("codigo_rastreio", o.getCodigoRastreio());  		            
			    values.put("descricao", o.getDescricao());
			    values.put("situacao_objeto", o.getSituacaoObjeto().getValue());
			    values.put("html_hash", o.getHtmlHash()); 	
			    values.put("atualizado", o.isAtualizado()+""); 	
			    values.put("tributado", o.isTributado()+""); 	
		
			    long newRowId = db.insert("objeto", null, values);
			    o.set_id(newRowId);
			    
			    if(o.getAndamentos() != null){
			    	for(Andamento a : o.getAndamentos()){
			    		ContentValues valuesAndamento = new ContentValues();
			    		valuesAndamento.put("id_objeto", o.get_id());
			    		valuesAndamento.put("data", a.getData());
			    		valuesAndamento.put("local", a.getLocal());
			    		valuesAndamento.put("situacao", a.getSituacao());
			    		a.set_id(db.insert("andamento", null, valuesAndamento));
			    		
			    	}
			    }
			    db.setTransactionSuccessful();
			}catch(Exception e){
				throw new PersistenceException(e);
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Loads every event row whose id_objeto equals idObjeto, with the Long id placed straight into
	 * the selection. The query has no ORDER BY, so events come back in the order SQLite returns
	 * them, and an object without events yields an empty list, never null.
	 */
	private List<Andamento> pesquisarAndamentos(Long idObjeto, SQLiteDatabase db) throws PersistenceException {
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
		    "_id",
		    "data",
		    "local",
		    "situacao"
		};
		Cursor c = null;
		List<Andamento> listaAndamentos = new LinkedList<Andamento>();
		try{
			c = db.query("andamento", projection, "id_objeto=" +idObjeto, null, null, null, null);
			
			if (!c.moveToFirst()) {
				return listaAndamentos;
			}
			
			do{
	            Andamento a = new Andamento();
	            a.set_id(c.getLong(c.getColumnIndexOrThrow("_id")));
	            a.setData(c.getString(c.getColumnIndexOrThrow("data")));
	            a.setLocal(c.getString(c.getColumnIndexOrThrow("local")));
	            a.setSituacao(c.getString(c.getColumnIndexOrThrow("situacao")));
				listaAndamentos.add(a);
			}while (c.moveToNext());            
			
		}catch(Throwable t){
			// Any Throwable, including column lookup failures from getColumnIndexOrThrow, is
			// wrapped; the finally block closes the cursor on every path.
			throw new PersistenceException(t);
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
		}
		
		return listaAndamentos;
	}
	
	/**
	 * Matches codigo_rastreio with LIKE and a bound argument, so in SQLite the match ignores ASCII
	 * case and % or _ in the code act as wildcards; only the first matching row is read.
	 */
	public Objeto recuperarObjeto(String codigoRastreio) throws PersistenceException
	{
		SQLiteDatabase db = this.helper.getReadableDatabase();
		
		// Define a projection that specifies which columns from the database
		// you will actually use after this query.
		String[] projection = {
		    "_id",
		    "codigo_rastreio",
		    "descricao",
		    "situacao_objeto",
		    "html_hash",
		    "atualizado",
		    "tributado"
		};
		
		Objeto o = new Objeto();
		Cursor c = null;
		
		try{
		
			c = db.query(
				    "objeto",  // The table to query
				    projection,            // The columns to return
				    "codigo_rastreio like ?",                                // The columns for the WHERE clause
				    new String[]{codigoRastreio},                            // The values for the WHERE clause
				    null,                                     // don't group the rows
				    null,                                     // don't filter by row groups
				    null                                 // The sort order
				);  
			
			// Returns null when nothing matches, so callers must check for it. html_hash is
			// selected but not copied: the object computes it from its events.
			if (!c.moveToFirst()) {
				return null;
			}
			
            o.set_id(c.getLong(c.getColumnIndexOrThrow("_id")));
            o.setCodigoRastreio(c.getString(c.getColumnIndexOrThrow("codigo_rastreio")));
            o.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
            o.setAtualizado(Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow("atualizado"))));
            o.setTributado(Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow("tributado"))));
            o.setSituacaoObjeto(Objeto.SituacaoObjeto.getEnum(c.getInt(c.getColumnIndexOrThrow("situacao_objeto"))));
            o.setAndamentos(this.pesquisarAndamentos(o.get_id(), db));
			
		}catch(Throwable t){
			throw new PersistenceException(t);
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
		}
		return o;
	}
	
	/**
	 * Builds an SQL list such as (1,3) from values 1 and 3 by appending each value with a comma
	 * and then cutting the final comma. The array must hold at least one value: an empty one
	 * yields just a closing parenthesis.
	 */
	private String situacaoObjetoArrayToIn(Objeto.SituacaoObjeto[] situacaoObjeto){
		StringBuffer sb = new StringBuffer();
		
		sb.append("(");
		
		for(Objeto.SituacaoObjeto situacao : situacaoObjeto){
			sb.append(situacao.getValue()+",");
		}
		
		String finalString = sb.toString();
		
		finalString = finalString.substring(0, finalString.length() - 1);
		finalString += ")";
		
		return finalString;
	}
	
	/**
	 * Either filter may be null to skip it; for example, situacaoObjeto holding ENTREGUE alone
	 * gives the selection situacao_objeto in (v), where v is ENTREGUE's getValue. Rows come
	 * highest _id first, and each row runs one more query for its events.
	 */
	public List<Objeto> pesquisarObjetos(Objeto.SituacaoObjeto[] situacaoObjeto, Objeto.SituacaoObjeto[] excessaoSituacaoObjeto) throws PersistenceException{
		List<Objeto> objetos = new LinkedList<Objeto>();
		SQLiteDatabase db = this.helper.getReadableDatabase();
		Cursor c = null;
		try{
			String[] projection = {
				    "_id",
				    "codigo_rastreio",
				    "descricao",
				    "html_hash",
				    "atualizado",
				    "tributado",
				    "situacao_objeto"
				};
			
			// When both filters are given, the two clauses are joined with AND; with neither, the
			// empty selection returns every row.
			c = db.query("objeto", projection,
					(situacaoObjeto != null? "situacao_objeto in "+situacaoObjetoArrayToIn(situacaoObjeto) : "")+
					(situacaoObjeto != null && excessaoSituacaoObjeto != null? " and " : "")+
					(excessaoSituacaoObjeto != null? "situacao_objeto not in "+situacaoObjetoArrayToIn(excessaoSituacaoObjeto) : ""), 
					null, null, null, "_id DESC");
			
			if (!c.moveToFirst()) {
				return objetos;
			}
			
				
			do{
				Objeto o = new Objeto();			
	            o.set_id(c.getLong(c.getColumnIndexOrThrow("_id")));
	            o.setCodigoRastreio(c.getString(c.getColumnIndexOrThrow("codigo_rastreio")));
	            o.setDescricao(c.getString(c.getColumnIndexOrThrow("descricao")));
	            o.setAtualizado(Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow("atualizado"))));
	            o.setTributado(Boolean.parseBoolean(c.getString(c.getColumnIndexOrThrow("tributado"))));
	            o.setSituacaoObjeto(Objeto.SituacaoObjeto.getEnum(c.getInt(c.getColumnIndexOrThrow("situacao_objeto"))));
	            o.setAndamentos(this.pesquisarAndamentos(o.get_id(), db));
				objetos.add(o);
	            
			}while (c.moveToNext());            		
			
			c.close();
		}catch(Throwable t){
			throw new PersistenceException(t);
		}
		finally
		{
			if(c != null)
			{
				c.close();
			}
		}
		
		return objetos;
	}
	
	/**
	 * Deletes every event of the object; it opens no transaction and takes no lock, relying on the
	 * calling method for both.
	 */
	private void excluirAndamentos(Long idObjeto, SQLiteDatabase db){
		db.delete("andamento", "id_objeto = ?",
			    new String[] { idObjeto+"" });
	}
	
	/**
	 * Events are removed by _id but the objeto row by an exact codigo_rastreio match, so both
	 * fields must be set on the argument; the two deletes commit together or not at all.
	 */
	public void excluirObjeto(Objeto objeto) throws PersistenceException{
		synchronized (control) {
			SQLiteDatabase db = this.helper.getWritableDatabase();
			try{
				db.beginTransaction();
				
				this.excluirAndamentos(objeto.get_id(), db);
	
				db.delete("objeto", "codigo_rastreio = ?",
					    new String[] { objeto.getCodigoRastreio() });
	
				db.setTransactionSuccessful();
			}catch(Throwable t){
				throw new PersistenceException(t);
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Only the atualizado column changes, set to the string false; the other columns and the
	 * events stay as they are.
	 */
	public void marcarComoVisualizado(Objeto objeto) throws PersistenceException
	{
		synchronized (control) {
			SQLiteDatabase db = this.helper.getWritableDatabase();
			try{
				db.beginTransaction();
				
				ContentValues values = new ContentValues();  
			    values.put("atualizado", false+""); 	
			    
				db.update("objeto", values, "_id = ?", new String[]{objeto.get_id()+""});
	
				db.setTransactionSuccessful();
			}catch(Throwable t){
				throw new PersistenceException(t);
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Sets only situacao_objeto to ENTREGUE's value for the row with this _id; an id matching no
	 * row changes nothing and raises no error.
	 */
	public void marcarComoEntregue(Objeto objeto) throws PersistenceException {
		synchronized (control) {
			SQLiteDatabase db = this.helper.getWritableDatabase();
			try{
				db.beginTransaction();
				
				ContentValues values = new ContentValues();  
			    values.put("situacao_objeto", Objeto.SituacaoObjeto.ENTREGUE.getValue()); 	
			    
				db.update("objeto", values, "_id = ?", new String[]{objeto.get_id()+""});
	
				db.setTransactionSuccessful();
			}catch(Throwable t){
				throw new PersistenceException(t);
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	/**
	 * Like marcarComoEntregue, but stores ARQUIVADO's value.
	 */
	public void arquivar(Objeto objeto) throws PersistenceException {
		synchronized (control) {
			SQLiteDatabase db = this.helper.getWritableDatabase();
			try{
				db.beginTransaction();
				
				ContentValues values = new ContentValues();  
			    values.put("situacao_objeto", Objeto.SituacaoObjeto.ARQUIVADO.getValue()); 	
			    
				db.update("objeto", values, "_id = ?", new String[]{objeto.get_id()+""});
	
				db.setTransactionSuccessful();
			}catch(Throwable t){
				throw new PersistenceException(t);
			}
			finally
			{
				db.endTransaction();
			}
		}
	}
}
