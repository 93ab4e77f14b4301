/*
 * Sorts hand-built objects with TempoComparator and sorts an array of situations with
 * SituacaoComparator, then compares the results with a fixed order. obj dates each event a given
 * number of days before now, and ids sorts in place and returns the resulting ids.
 */
package br.com.dranotia.android.rastreiocorreios.comparator;

import static org.junit.Assert.assertEquals;

import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ComparatorsTest {

	private static Objeto obj(long id, SituacaoObjeto situacao, int... dias) {
		Objeto o = new Objeto();
		o.set_id(id);
		o.setSituacaoObjeto(situacao);
		o.setAndamentos(new ArrayList<>());
		for (int d : dias) {
			Andamento a = new Andamento();
			// A day count d becomes now minus d × 86400000 ms. For example, d = 1 is yesterday at
			// the current time.
			a.setData(new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() - d * 86400000L)));
			o.getAndamentos().add(a);
		}
		return o;
	}

	/**
	 * Arrays.sort reorders the varargs array in place, so the returned ids show the comparator's
	 * order.
	 */
	private static List<Long> ids(Comparator<Objeto> comparator, Objeto... objetos) {
		Arrays.sort(objetos, comparator);
		return Arrays.stream(objetos).map(Objeto::get_id).collect(Collectors.toList());
	}

	@Test
	public void comparatorsOrderObjects() {
		// Object 7 has no events and goes first. The spans are 20 days for object 3, 10 days for
		// object 1 (from its 10-day-old event to now) and 2 days for object 5 (30 to 28 days ago).
		// The longest span therefore comes first.
		SituacaoObjeto p = SituacaoObjeto.POSTADO;
		// in transit up to now, delivered up to delivery; empty ones first
		assertEquals(Arrays.asList(7L, 3L, 1L, 5L), ids(new TempoComparator(), obj(1, SituacaoObjeto.ENCAMINHADO, 1, 10),
				obj(5, SituacaoObjeto.ENTREGUE, 28, 30), obj(3, p, 20), obj(7, SituacaoObjeto.NAO_ENCONTRADO)));

		SituacaoObjeto[] situacoes = {p, SituacaoObjeto.ARQUIVADO, SituacaoObjeto.ENTREGUE, SituacaoObjeto.NAO_ENCONTRADO,
				SituacaoObjeto.PENDENTE, SituacaoObjeto.SAIU_PARA_ENTREGA};
		// The array is sorted in place and then compared as a list against the expected situation
		// order.
		Arrays.sort(situacoes, new SituacaoComparator());
		assertEquals(Arrays.asList(SituacaoObjeto.ENTREGUE, SituacaoObjeto.PENDENTE, SituacaoObjeto.SAIU_PARA_ENTREGA, p,
				SituacaoObjeto.NAO_ENCONTRADO, SituacaoObjeto.ARQUIVADO), Arrays.asList(situacoes));
	}
}
