/*
 * Orders Objeto instances by how many days their tracking spans, longest first. The span runs from
 * the event at the end of the list to the one at index 0 for delivered objects, or to the current
 * time otherwise. The day count comes from CorreioUtil.getDiasIntervalo.
 */
package br.com.dranotia.android.rastreiocorreios.comparator;

import android.annotation.SuppressLint;

import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TempoComparator extends AbstractObjetoComparator {

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");

	@Override
	public int compare(Objeto obj1, Objeto obj2) {

		int result = 0;

		List<Andamento> andamentos1 = obj1.getAndamentos();
		List<Andamento> andamentos2 = obj2.getAndamentos();

		// obj2's list is checked first, so if it has no events the result is 1 whatever obj1
		// holds; only then does an empty obj1 give -1.
		if (andamentos2 == null || andamentos2.size() == 0) {
			result = 1;
		}
		else if (andamentos1 == null	|| andamentos1.size() == 0) {
			result = -1;
		}
		else {
			try {
				Date data1Primeira = dateFormat.parse(andamentos1.get(andamentos1.size() - 1).getData());
				Date data1Ultima;
				if (Objeto.SituacaoObjeto.ENTREGUE.equals(obj1.getSituacaoObjeto())) {
					data1Ultima = dateFormat.parse(andamentos1.get(0).getData());
				} else {
					data1Ultima = new Date();
				}
				
				Date data2Primeira = dateFormat.parse(andamentos2.get(andamentos2.size() - 1).getData());
				Date data2Ultima;
				if (Objeto.SituacaoObjeto.ENTREGUE.equals(obj2.getSituacaoObjeto())) {
					data2Ultima = dateFormat.parse(andamentos2.get(0).getData());
				} else {
					data2Ultima = new Date();
				}

				Integer dias1 = CorreioUtil.getDiasIntervalo(data1Primeira, data1Ultima);
				Integer dias2 = CorreioUtil.getDiasIntervalo(data2Primeira, data2Ultima);

				// Reversed order: spans of 3 days for obj1 and 7 for obj2 give a positive result,
				// placing obj2 first. A ParseException leaves 0.
				result = dias2.compareTo(dias1);
			} catch (ParseException e) {
				Utils.sendErrorReport(e);
			}

		}

		return result;
	}
}
