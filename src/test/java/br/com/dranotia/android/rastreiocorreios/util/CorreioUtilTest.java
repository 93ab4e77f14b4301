/*
 * Tests CorreioUtil in four areas: grouping objects by situation, whole-day counts and their
 * messages, turning parsed SRO XML into objects in the order the codes were requested, and lookups
 * by country or modality code. Small builders create objects, events and SRO entries.
 */
package br.com.dranotia.android.rastreiocorreios.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;
import br.com.dranotia.android.rastreiocorreios.vo.correios.Destino;
import br.com.dranotia.android.rastreiocorreios.vo.correios.Evento;
import br.com.dranotia.android.rastreiocorreios.vo.correios.ObjetoSRO;
import br.com.dranotia.android.rastreiocorreios.vo.correios.SROXml;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;

public class CorreioUtilTest extends AppTestCase {

	private static Objeto obj(SituacaoObjeto situacao) {
		Objeto o = new Objeto();
		o.setSituacaoObjeto(situacao);
		return o;
	}

	private static Evento evento(String descricao, String local, String cidade, String uf) {
		Evento e = new Evento();
		// Every event is dated 05/03/2014 10:30, so the combined date and time expected below is
		// that same value.
		e.setData("05/03/2014");
		e.setHora("10:30");
		e.setDescricao(descricao);
		e.setLocal(local);
		e.setCidade(cidade);
		e.setUf(uf);
		return e;
	}

	private static ObjetoSRO sro(String numero, Evento... eventos) {
		ObjetoSRO o = new ObjetoSRO();
		o.setNumero(numero);
		o.setEventos(Arrays.asList(eventos));
		return o;
	}

	@Test
	public void groupBySituacaoOrdersGroupsByProgressaoKeepingInputOrderInside() {
		Objeto a = obj(SituacaoObjeto.POSTADO), b = obj(SituacaoObjeto.ENTREGUE), c = obj(SituacaoObjeto.POSTADO),
				d = obj(SituacaoObjeto.ENCAMINHADO), e = obj(SituacaoObjeto.ENTREGUE);
		// Groups come in the order ENTREGUE, ENCAMINHADO, POSTADO, and inside each group the input
		// order is kept: b before e, a before c.
		assertEquals(Arrays.asList(b, e, d, a, c), CorreioUtil.groupBySituacao(Arrays.asList(a, b, c, d, e)));
	}

	@Test
	public void tempoPostadoCountsWholeDaysUpToReceiptOrNow() {
		// From 01/03 10:00 to 04/03 11:00 is 3 days and 1 hour, counted as 3, with the plural
		// "Dias". A count of 1 or 0 uses "Dia".
		assertEquals("Recebido após 3 Dias", CorreioUtil.getTempoPostadoMensagem("01/03/2014 10:00", "04/03/2014 11:00"));
		assertEquals("Recebido após 1 Dia", CorreioUtil.getTempoPostadoMensagem("01/03/2014 10:00", "02/03/2014 22:00"));
		// Twelve hours does not reach a whole day, so the count is 0.
		assertEquals("Recebido após 0 Dia", CorreioUtil.getTempoPostadoMensagem("01/03/2014 10:00", "01/03/2014 22:00"));
		String cincoDias = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date(System.currentTimeMillis() - 5 * 86400000L));
		// With no receipt date, the count runs to now and the message begins "Enviado há".
		assertEquals("Enviado há 5 Dias", CorreioUtil.getTempoPostadoMensagem(cincoDias, null));
		assertEquals("3", CorreioUtil.getTempoPostado("01/03/2014 10:00", "04/03/2014 11:00"));
		// A date not in dd/MM/yyyy HH:mm format makes both methods return null rather than throw.
		assertNull(CorreioUtil.getTempoPostadoMensagem("2014-03-01", null));
		assertNull(CorreioUtil.getTempoPostado("01/03/2014 10:00", "ontem"));
	}

	@Test
	public void objetoFromSROXmlFollowsRequestedCodesAndBuildsLocal() {
		// The taxado event's place contains TRIBUTADO, and its object must come out marked
		// tributado. Its city and state are empty.
		Evento transito = evento("Encaminhado", "CTE", "SAO PAULO", "SP"), taxado = evento("Aguardando", "RECEITA - TRIBUTADO", "", "");
		transito.setDestino(new Destino());
		transito.getDestino().setLocal("CDD");
		transito.getDestino().setCidade("RIO");
		transito.getDestino().setUf("RJ");
		var xml = new SROXml();
		// The XML lists SS1 then RA2, but codes are requested as RA2, DU3, SS1. The output follows
		// the request order, and DU3, absent from the XML, becomes a NAO_ENCONTRADO entry.
		xml.setObjetos(Arrays.asList(sro("SS1", transito, evento("Postado", "AGF", "", null)), sro("RA2", taxado)));

		var objetos = CorreioUtil.getObjetoFromSROXml(xml, new String[] {"RA2", "DU3", "SS1"});

		assertEquals(3, objetos.size());
		Objeto t = objetos.get(0), n = objetos.get(1), e = objetos.get(2);
		assertEquals("RA2", t.getCodigoRastreio());
		assertTrue(t.isTributado());
		assertEquals("DU3", n.getCodigoRastreio());
		assertEquals(SituacaoObjeto.NAO_ENCONTRADO, n.getSituacaoObjeto());
		assertEquals(SituacaoObjeto.ENCAMINHADO, e.getSituacaoObjeto());
		assertFalse(e.isTributado());
		Andamento a = e.getAndamentos().get(0);
		// The place is built as "local - city/state - Em trânsito para" followed by the
		// destination's "local - city/state". The date is the event's date and time joined by a
		// space.
		assertEquals("05/03/2014 10:30|CTE - SAO PAULO/SP - Em trânsito para CDD - RIO/RJ|Encaminhado", a.getData() + "|" + a.getLocal() + "|" + a.getSituacao());
		// An event with an empty city and a null state keeps its bare local, "AGF".
		assertEquals("AGF", e.getAndamentos().get(1).getLocal());
	}

	@Test
	public void lookupsGiveEmptyOrTransparentForUnknownCodes() {
		// The country code is matched case-insensitively ("cn"). Unknown codes give an empty
		// string, or the transparent colour for the flag.
		assertEquals("China", CorreioUtil.getPaisEncomenda("cn"));
		assertEquals("", CorreioUtil.getPaisEncomenda("ZZ"));
		assertEquals("CARTA REGISTRADA", CorreioUtil.getModalidadeEncomenda("RB"));
		assertEquals("", CorreioUtil.getModalidadeEncomenda("Q9"));
		assertEquals(android.R.color.transparent, CorreioUtil.getFlagId("ZZ"));
	}
}
