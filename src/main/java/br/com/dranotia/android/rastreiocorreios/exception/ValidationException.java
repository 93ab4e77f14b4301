package br.com.dranotia.android.rastreiocorreios.exception;

/**
 * Genaca de exception por tentativa de consultar ou persistir informacoes incosistentes
 * 
 */
public class ValidationException extends Exception
{
	/**
	 * Exceptions pick the more specific Exception overload. Both store the argument as the cause.
	 */
	public ValidationException(Throwable e) {
		super(e);
	}

	public ValidationException(Exception e) {
		super(e);
	}

	public ValidationException(String e) {
		super(e);
	}
}
