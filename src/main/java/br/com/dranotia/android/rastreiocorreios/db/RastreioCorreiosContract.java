package br.com.dranotia.android.rastreiocorreios.db;

import android.provider.BaseColumns;

/**
 * Classe que encapsula todas as informacoes referentes a base de dados, incluindo nome das tabelas e colunas, tipos e
 * sentencas para gerenciamento de banco de dados.
 * 
 */
public class RastreioCorreiosContract
{
	// To prevent someone from accidentally instantiating the contract class,
	// give it an empty constructor.
	private RastreioCorreiosContract() {
	}

	/** Constantes SQL */
	private static final String CREATE_TABLE = "CREATE TABLE ";
	/**
	 * Each type constant begins with a space so it can be appended directly after a column name,
	 * e.g. "descricao" + TYPE_TEXT gives "descricao text".
	 */
	private static final String DROP_TABLE = "DROP TABLE IF EXISTS ";
	private static final String COMMA_SEP = ", ";
	private static final String TYPE_NULL = " null";
	private static final String TYPE_INTEGER = " integer";
	private static final String TYPE_TEXT = " text";
	private static final String TYPE_REAL = " real";
	private static final String TYPE_BLOB = " blob";
	private static final String INT_PKEY = " INTEGER PRIMARY KEY ";

	/**
	 * References the other table's key: getForeignKey("id_objeto", "objeto") gives "FOREIGN
	 * KEY(id_objeto) REFERENCES objeto(_id)".
	 */
	static private String getForeignKey(String column, String refTable)
	{
		return "FOREIGN KEY(" + column + ")" + " REFERENCES " + refTable + "(" + BaseColumns._ID + ")";
	}

	/** Classe que encapsula informacoes da tabela tabela objeto */
	public static abstract class Objeto implements BaseColumns
	{
		/**
		 * Column names are shared by CREATE, the upgrade column lists in RastreioCorreiosDBHelper
		 * and queries, so renaming one changes the schema.
		 */
		public static final String TABLE_NAME = "objeto";
		public static final String CODIGO_RASTREIO = "codigo_rastreio";
		public static final String DESCRICAO = "descricao";
		public static final String HTML_HASH = "html_hash";
		public static final String ATUALIZADO = "atualizado";
		public static final String SITUACAO_OBJETO = "situacao_objeto";
		/**
		 * TRIBUTADO is in CREATE but not in the version 2 upgrade lists, so rows carried over by
		 * onUpgrade keep it null.
		 */
		public static final String TRIBUTADO = "tributado";

		/** Comando SQL para Deletar */
		public static final String DROP = DROP_TABLE + TABLE_NAME;

		/** Comando SQL para criar tabela objeto */
		public static final String CREATE = //
				CREATE_TABLE + //
				TABLE_NAME + " (" +//
				_ID + INT_PKEY + COMMA_SEP +//
				CODIGO_RASTREIO + TYPE_TEXT + COMMA_SEP +//
				DESCRICAO + TYPE_TEXT + COMMA_SEP +//
				HTML_HASH + TYPE_TEXT + COMMA_SEP +//
				ATUALIZADO + TYPE_TEXT + COMMA_SEP +//
				TRIBUTADO + TYPE_TEXT + COMMA_SEP +//
				SITUACAO_OBJETO + TYPE_INTEGER +//
				");";
	}

	/** Classe que encapsula informacoes da tabela tabela andamento */
	public static abstract class Andamento implements BaseColumns
	{
		/**
		 * Andamento rows point to an objeto through ID_OBJETO. That link is declared by the
		 * foreign key clause at the end of CREATE.
		 */
		public static final String TABLE_NAME = "andamento";
		public static final String ID_OBJETO = "id_objeto";
		public static final String DATA = "data";
		public static final String LOCAL = "local";
		public static final String SITUACAO = "situacao";

		/** Comando SQL para Deletar */
		public static final String DROP = DROP_TABLE + TABLE_NAME;

		/** Comando SQL para criar tabela andamento */
		public static final String CREATE = //
				CREATE_TABLE + //
				TABLE_NAME + " (" +//
				_ID + INT_PKEY + COMMA_SEP +//
				ID_OBJETO + TYPE_INTEGER + COMMA_SEP +//
				DATA + TYPE_TEXT + COMMA_SEP +//
				LOCAL + TYPE_TEXT + COMMA_SEP +//
				SITUACAO + TYPE_TEXT + COMMA_SEP +//
				getForeignKey(ID_OBJETO, Objeto.TABLE_NAME) +//
				");";
	}
}
