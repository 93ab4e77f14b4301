/*
 * Orders SituacaoObjeto values by getProgressao descending, so the state with the larger
 * progression value sorts first.
 */
package br.com.dranotia.android.rastreiocorreios.comparator;

import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.util.Comparator;

public class SituacaoComparator implements Comparator<Objeto.SituacaoObjeto> {

	@Override
	public int compare(Objeto.SituacaoObjeto arg0, Objeto.SituacaoObjeto arg1) {
		return arg1.getProgressao().compareTo(arg0.getProgressao());
	}

}
