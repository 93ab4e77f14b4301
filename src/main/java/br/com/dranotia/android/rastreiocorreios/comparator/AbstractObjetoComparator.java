/*
 * Base for Objeto comparators, carrying a Sentido enum with ASC and DESC directions.
 */
package br.com.dranotia.android.rastreiocorreios.comparator;

import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.util.Comparator;

public abstract class AbstractObjetoComparator implements Comparator<Objeto> {
	public enum Sentido {ASC, DESC}

}
