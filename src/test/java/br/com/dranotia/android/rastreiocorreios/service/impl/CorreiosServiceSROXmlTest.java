/*
 * Looks up one known and one unknown code through CorreiosServiceSROXml. The known code must come
 * back ENCAMINHADO with three events, the latest first with its origin and destination and the
 * posting last. The unknown code must come back NAO_ENCONTRADO.
 */
package br.com.dranotia.android.rastreiocorreios.service.impl;

import static org.junit.Assert.assertEquals;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.util.List;

import org.junit.Test;

public class CorreiosServiceSROXmlTest extends AppTestCase {

	@Test
	public void looksUpEventsAndDestinationFromTheXmlService() throws Exception {
		CorreiosServiceSROXml sro = new CorreiosServiceSROXml(app());

		Objeto objeto = sro.localizarObjetoCorreios("SS482736152BR");
		assertEquals(SituacaoObjeto.ENCAMINHADO, objeto.getSituacaoObjeto());
		List<Andamento> andamentos = objeto.getAndamentos();
		assertEquals(3, andamentos.size());
		assertEquals("09/12/2026 22:47", andamentos.get(0).getData());
		// Origin and destination are kept as separate fields on the event, not merged into one
		// place string.
		assertEquals("CTE VILA MARIA - SAO PAULO/SP", andamentos.get(0).getLocalOrigem());
		assertEquals("CTE BENFICA - RIO DE JANEIRO/RJ", andamentos.get(0).getLocalDestino());
		assertEquals("Postado", andamentos.get(2).getSituacao());

		// An unknown code still yields an object rather than null, marked NAO_ENCONTRADO.
		assertEquals(SituacaoObjeto.NAO_ENCONTRADO, sro.localizarObjetoCorreios("RB998877664CN").getSituacaoObjeto());
	}
}
