package br.com.dranotia.android.rastreiocorreios.exception;

/**
 * Genaca de exception por tentativa de consultar informacoes
 * 
 */
public class ServiceException extends Exception
{
	public ServiceException(Throwable e) {
		super(e);
	}

	public ServiceException(Exception e) {
		super(e);
	}

	/**
	 * Copies only the localized message. The given exception is not kept as the cause.
	 */
	public ServiceException(ServiceException e) {
		super(e.getLocalizedMessage());
	}

	public ServiceException(String e) {
		super(e);
	}
}
