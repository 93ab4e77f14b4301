/*
 * Feeds literal documents to the SAX content handlers and checks what each collects. HTML goes
 * through the TagSoup Parser, which copes with unclosed markup, and XML through the JDK SAX
 * parser. The documents cover the tracking page, the Muambator list, the SRO XML, the CEP results
 * page and the shipping-price XML.
 */
package br.com.dranotia.android.rastreiocorreios.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.io.StringReader;
import java.math.BigDecimal;

import javax.xml.parsers.SAXParserFactory;

import org.ccil.cowan.tagsoup.Parser;
import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class HandlersTest extends AppTestCase {

	/**
	 * The html flag chooses TagSoup for HTML and the JDK parser for well-formed XML. The handler
	 * is returned so its result can be read straight after parsing.
	 */
	private static <H extends ContentHandler> H parse(H handler, String doc, boolean html) throws Exception {
		XMLReader reader = html ? new Parser() : SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader(doc)));
		return handler;
	}

	@Test
	public void rastreioHtmlBuildsEventsFromDateCells() throws Exception {
		// The header row and the colspan row have no date and add no event. Instead, the TRIBUTADO
		// text is appended to the previous event's place after " - " and marks the object
		// tributado.
		var o = parse(new HTMLRastreioHandler(), "<table><tr><td>Data</td><td>Local</td><td>Situação</td></tr>"
				+ "<tr><td>05/03/2014 10:30</td><td>CTE - SP</td><td>Encaminhado</td></tr><tr><td colspan=2>RECEITA - TRIBUTADO</td></tr>"
				+ "<tr><td>01/03/2014 09:00</td><td>AGF</td><td>Postado</td></tr></table>", true).getObjeto();
		assertEquals(2, o.getAndamentos().size());
		var a = o.getAndamentos().get(0);
		var b = o.getAndamentos().get(1);
		assertEquals("05/03/2014 10:30|CTE - SP - RECEITA - TRIBUTADO|Encaminhado", a.getData() + "|" + a.getLocal() + "|" + a.getSituacao());
		assertEquals("01/03/2014 09:00|AGF|Postado", b.getData() + "|" + b.getLocal() + "|" + b.getSituacao());
		assertTrue(o.isTributado());
		assertEquals(SituacaoObjeto.ENCAMINHADO, o.getSituacaoObjeto());
		// A page without the events table gives a null object.
		assertNull(parse(new HTMLRastreioHandler(), "<p>Objeto não encontrado</p>", true).getObjeto());
	}

	@Test
	public void muambatorReadsListRowsAndStopsAtTheLoginForm() throws Exception {
		// %1$s fills both the link target and the link text with the code, and %2$s fills the tags
		// cell.
		String row = "<tr><td><a href=\"/detalhes/%1$s/\">%1$s</a></td><td>01/02/2013 10:30</td><td>%2$s</td></tr>";
		// The "Topo" anchor row is not a package row, so only one item is read.
		var lista = parse(new HTMLMuambatorHandler(), "<div id=package_list><table><tr><td><a name=topo>Topo</a></td></tr>"
				+ String.format(row, "RA123456789CN", "Tênis") + "</table></div>", true).getImportMuambator().getListaObjetoMuambator();
		assertEquals(1, lista.size());
		assertEquals("RA123456789CN Tênis", lista.get(0).getCodigo() + " " + lista.get(0).getTags());
		var importMuambator = parse(new HTMLMuambatorHandler(), "<div id=package_list><table>" + String.format(row, "RA123456789CN", "Tênis")
				+ "</table><form action=\"/login/\"></form><table>" + String.format(row, "RB987654321CN", "Fone") + "</table></div>", true).getImportMuambator();
		assertEquals("Usuário ou senha inválidos", importMuambator.getErro());
	}

	@Test
	public void sroXmlReadsObjectsEventsDestinoAndErro() throws Exception {
		String evento = "<evento><data>05/03/2014</data><hora>10:30</hora><descricao>Encaminhado</descricao><local>CTE</local><cidade>SP</cidade><uf>SP</uf>";
		// The first event carries a destino, whose bairro is ignored. The second event is a copy
		// with the description replaced and has no destino, and JO2 has no events at all.
		var xml = parse(new SROXMLRastreioHandler(), "<?xml version=\"1.0\"?>\n<sroxml><versao>1.0</versao><qtd>2</qtd>\n<objeto><numero>SS1</numero>\n"
				+ evento + "<destino><local>CDD</local><cidade>RIO</cidade><bairro>B</bairro><uf>RJ</uf></destino></evento>\n"
				+ evento.replace("Encaminhado", "Postado") + "</evento></objeto><objeto><numero>JO2</numero></objeto></sroxml>", false).getSROXml();
		assertNull(xml.getErro());
		assertEquals("JO2", xml.getObjetos().get(1).getNumero());
		var eventos = xml.getObjetos().get(0).getEventos();
		var e = eventos.get(0);
		assertEquals("05/03/2014 10:30 CTE SP SP CDD RIO RJ", e.getData() + " " + e.getHora() + " " + e.getLocal() + " " + e.getCidade() + " "
				+ e.getUf() + " " + e.getDestino().getLocal() + " " + e.getDestino().getCidade() + " " + e.getDestino().getUf());
		assertEquals("Postado", eventos.get(1).getDescricao());
		assertNull(eventos.get(1).getDestino());
		xml = parse(new SROXMLRastreioHandler(), "<sroxml><erro>Objeto não encontrado</erro></sroxml>", false).getSROXml();
		assertEquals("Objeto não encontrado", xml.getErro());
		// An erro document leaves the object list null rather than empty.
		assertNull(xml.getObjetos());
	}

	@Test
	public void cepHtmlReadsOnlyTheGrayTableAndStopsAtItsEnd() throws Exception {
		// The format arguments are cellpadding, first cell and CEP. Only the gray table with
		// cellpadding 5 is read, and parsing ends by throwing ParseFinishedException at its close,
		// so the later "Depois" table is never reached.
		String tabela = "<table border=0 cellspacing=1 cellpadding=%s bgcolor=gray><tr><td>%s</td><td>B</td><td>C</td><td>U</td><td>%s</td></tr>";
		HTMLCorreiosCEPHandler handler = new HTMLCorreiosCEPHandler();
		try {
			parse(handler, String.format(tabela, "4", "Outra", "0") + "</table>" + String.format(tabela, "5", "Av Paulista", "01310-100")
					+ "<tr><td>Rua Augusta</td><td>B</td><td>C</td><td>U</td><td>01305-000</td></tr></table>" + String.format(tabela, "5", "Depois", "1"), true);
			// Reaching this line means parsing did not stop with ParseFinishedException.
			fail();
		} catch (ParseFinishedException expected) {
		}
		// The handler still holds the rows read before the exception.
		var lista = handler.getListaLocalidades();
		assertEquals(2, lista.size());
		var l = lista.get(0);
		assertEquals("Av Paulista B C U 01310-100", l.getLogradouro() + " " + l.getBairro() + " " + l.getCidade() + " " + l.getUf() + " " + l.getCep());
		assertEquals("01305-000", lista.get(1).getCep());
	}

	@Test
	public void envioXmlReadsMoneyDaysAndErrors() throws Exception {
		String servico = "<Servicos><cServico><Valor>%s</Valor><PrazoEntrega>%s</PrazoEntrega><Erro>%s</Erro><MsgErro>%s</MsgErro></cServico></Servicos>";
		// The amount "1.234,56" uses a dot for thousands and a comma for decimals and must become
		// 1234.56. compareTo is used because BigDecimal.equals also compares scale.
		var r = parse(new XMLEnvioHandler(), String.format(servico, "1.234,56", "7", "0", ""), false).getResult();
		assertEquals(0, new BigDecimal("1234.56").compareTo(r.getValor()));
		// A delivery time of 7 becomes "7 dias", and 1 becomes "1 dia".
		assertEquals("7 dias", r.getPrazoEntrega());
		assertEquals(0, r.getErro());
		r = parse(new XMLEnvioHandler(), String.format(servico, "0,00", "1", "-3", "CEP invalido"), false).getResult();
		// A negative error code (-3) and its message are both kept.
		assertEquals("1 dia -3 CEP invalido", r.getPrazoEntrega() + " " + r.getErro() + " " + r.getMsgErro());
	}
}
