package br.com.dranotia.android.rastreiocorreios.helper;

import java.io.Serializable;

/**
 * Interface de Generica Para criacao de callbacks
 * 
 */
public interface CallbackMethod
{
	/**
	 * Arguments and return value are Serializable so callbacks can be passed between components.
	 * Their meaning is set by each implementation.
	 */
	public Serializable execute(Serializable... params);
}
