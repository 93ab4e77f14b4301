/*
 * Empty base class extended by the data access objects; it declares no members.
 */
package br.com.dranotia.android.rastreiocorreios.dao;

public abstract class AbstractDAO {
	
}
