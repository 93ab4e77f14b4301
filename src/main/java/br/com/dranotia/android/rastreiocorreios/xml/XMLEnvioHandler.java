/*
 * Parses a shipping-cost XML response with SAX into a CalculoEnvioResult. A cServico start creates
 * the result. Every other start clears the text buffer, and its end writes the text to a field
 * chosen by the element name. Money fields go through asBigDecimal, and PrazoEntrega becomes a
 * day-count label. If there are several cServico elements, only the last result is kept.
 */
package br.com.dranotia.android.rastreiocorreios.xml;

import br.com.dranotia.android.rastreiocorreios.vo.CalculoEnvioResult;

import java.math.BigDecimal;
import java.math.MathContext;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLEnvioHandler extends DefaultHandler {
	private StringBuffer characters = new StringBuffer();
	
	private CalculoEnvioResult result;
	
	public CalculoEnvioResult getResult(){
		return result;
	}
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The field elements must follow a cServico start. Before it, result is null.
		if (qName.equals("cServico")) {
			result = new CalculoEnvioResult();
		}  else {
			characters = new StringBuffer();
		}
	}

	/**
	 * Removes every non-digit and divides by 100, so the text is read as whole cents. For example,
	 * "1.234,56" becomes 123456, which becomes 1234.56, and "12" becomes 0.12. DECIMAL32 keeps 7
	 * significant digits, so longer values are rounded. Null or "" gives ZERO.
	 */
	private BigDecimal asBigDecimal(String value) {
		return value != null && !"".equals(value)
				? new BigDecimal(value.replaceAll("[^\\d]", ""), MathContext.DECIMAL32).divide(new BigDecimal(100))
				: BigDecimal.ZERO;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.equals("Codigo")) {
			result.setCodigo(characters.toString());
		} else if (qName.equals("Valor")) {
			result.setValor(asBigDecimal(characters.toString()));
		} else if (qName.equals("PrazoEntrega")) {
			
			String sDias	  = characters.toString();
			// An empty deadline counts as 0 days. Text that is not a number still throws
			// NumberFormatException.
			if (sDias == null || "".equals(sDias)) {
				sDias = "0";
			}
			
			Integer dias = Integer.parseInt(sDias);

			String msg;
			// Only counts above 1 use the plural. For example, 3 gives "3 dias", while 0 and 1
			// give "0 dia" and "1 dia".
			if (dias > 1) {
				msg = dias + " dias";
			} else {
				msg = dias + " dia";
			}
			
			result.setPrazoEntrega(msg);
		} else if (qName.equals("ValorMaoPropria")) {
			result.setValorMaoPropria(asBigDecimal(characters.toString()));
		} else if (qName.equals("ValorAvisoRecebimento")) {
			result.setValorAvisoRecebimento(asBigDecimal(characters.toString()));
		} else if (qName.equals("ValorValorDeclarado")) {
			result.setValorDeclarado(asBigDecimal(characters.toString()));
		} else if (qName.equals("EntregaDomiciliar")) {
			result.setEntregaDomiciliar(characters.toString());
		} else if (qName.equals("EntregaSabado")) {
			result.setEntregaSabado(characters.toString());
		} else if (qName.equals("Erro")) {
			// An empty or non-numeric Erro throws NumberFormatException and ends the parse.
			result.setErro(Integer.parseInt(characters.toString()));
		} else if (qName.equals("MsgErro")) {
			result.setMsgErro(characters.toString());
		}
	}
	
	
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		characters.append(ch, start, length);
	}
}
