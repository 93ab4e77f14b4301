/*
 * Checks how Utils.getSituacaoAndamento maps event text to a situation, and that HttpUtil reports
 * an HTTP error status as an exception.
 */
package br.com.dranotia.android.rastreiocorreios.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import br.com.dranotia.android.rastreiocorreios.AppTestCase;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.net.URL;

import org.junit.Test;

public class UtilsTest extends AppTestCase {

	@Test
	public void situacaoAndamentoMapsEventTextCaseInsensitively() {
		// The upper-case "ENTREGUE" still maps, which shows the match ignores case.
		assertEquals(SituacaoObjeto.ENTREGUE, Utils.getSituacaoAndamento("Objeto ENTREGUE ao destinatário"));
		assertEquals(SituacaoObjeto.SAIU_PARA_ENTREGA, Utils.getSituacaoAndamento("Saiu para entrega ao destinatário"));
		assertEquals(SituacaoObjeto.AGUARDANDO_RETIRADA, Utils.getSituacaoAndamento("Aguardando retirada"));
		assertEquals(SituacaoObjeto.CONFERIDO, Utils.getSituacaoAndamento("conferido"));
		assertEquals(SituacaoObjeto.ENCAMINHADO, Utils.getSituacaoAndamento("Encaminhado"));
		assertEquals(SituacaoObjeto.POSTADO, Utils.getSituacaoAndamento("Postado depois do horário limite"));
		assertEquals(SituacaoObjeto.FORA_DO_FLUXO_POSTAL, Utils.getSituacaoAndamento("Objeto fora do fluxo postal"));
		assertEquals(SituacaoObjeto.PENDENTE, Utils.getSituacaoAndamento("Aguardando pagamento"));
		// "não entregue" must map to PENDENTE even though the text contains "entregue", and null
		// input also falls back to PENDENTE.
		assertEquals(SituacaoObjeto.PENDENTE, Utils.getSituacaoAndamento("Objeto não entregue - destinatário ausente"));
		assertEquals(SituacaoObjeto.PENDENTE, Utils.getSituacaoAndamento(null));
	}

	@Test
	public void httpUtilFailsOnAnErrorStatus() throws Exception {
		try {
			HttpUtil.getInstance(app(), false).getConnectionStream(new URL("http://websro.correios.com.br/sro_bin/nada"), app());
			fail();
		} catch (Exception expected) {
			// The message is "Falha ao conectar: " followed by the response's status line.
			assertEquals("Falha ao conectar: HTTP/1.1 404 Not Found", expected.getMessage());
		}
	}
}
