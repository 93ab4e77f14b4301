/*
 * Orders Objeto instances by _id descending, so an object with _id 5 sorts before one with _id 3.
 */
package br.com.dranotia.android.rastreiocorreios.comparator;

import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

public class InclusaoComparator extends AbstractObjetoComparator {

	@Override
	public int compare(Objeto arg0, Objeto arg1) {
		return arg1.get_id().compareTo(arg0.get_id());
	}

}
