/*
 * Orders Objeto instances by the date of the first event in each list, later dates first, with
 * objects lacking events placed last.
 */
package br.com.dranotia.android.rastreiocorreios.comparator;

import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AtualizacaoComparator extends AbstractObjetoComparator {
	
	/**
	 * SimpleDateFormat keeps parsing state, so one comparator instance should not be shared across
	 * threads.
	 */
	private SimpleDateFormat dateFormat;
	
	public AtualizacaoComparator(){
		this.dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	}

	@Override
	public int compare(Objeto obj1, Objeto obj2) {
		int result = 0;
		
		List<Andamento> andamentos1 = obj1.getAndamentos();
		List<Andamento> andamentos2 = obj2.getAndamentos();
		
		// An object with no events sorts after the other one; two such objects are equal.
		if(andamentos1 == null || andamentos1.size() == 0){
			result = (andamentos2 == null || andamentos2.size() == 0) ? 0 : 1;
		}
		else if(andamentos2 == null || andamentos2.size() == 0){
			result = -1;
		}
		else{
			try {
				Date data1 = dateFormat.parse(andamentos1.get(0).getData());
				Date data2 = dateFormat.parse(andamentos2.get(0).getData());
				
				// Reversed arguments give newest first: if obj1's event is a day later,
				// data2.compareTo(data1) is negative and obj1 sorts ahead. A ParseException leaves
				// result at 0 after the report.
				result = data2.compareTo(data1);
			} catch (ParseException e) {
				Utils.sendErrorReport(e);
			}
		}
		return result;
	}
	
	
}
