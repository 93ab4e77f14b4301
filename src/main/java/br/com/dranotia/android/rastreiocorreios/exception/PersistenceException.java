package br.com.dranotia.android.rastreiocorreios.exception;

/**
 * Genaca de exception por tentativa de Persistir informacoes
 * 
 */
public class PersistenceException extends Exception
{
	/**
	 * Any Exception goes to the Exception overload, and this one receives only other Throwables.
	 * Both keep the argument as the cause.
	 */
	public PersistenceException(Throwable e) {
		super(e);
	}

	public PersistenceException(Exception e) {
		super(e);
	}

	public PersistenceException(String e) {
		super(e);
	}
}
