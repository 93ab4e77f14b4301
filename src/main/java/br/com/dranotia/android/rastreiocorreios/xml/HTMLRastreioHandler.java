/*
 * Reads a tracking result page with SAX into one Objeto and its list of Andamento events. Each
 * TABLE start replaces the Objeto with a fresh one. Each TD's text is then sorted by content: a
 * date-time cell opens a new event, and later cells become that event's local or situacao. The
 * first situacao seen sets the item's status through Utils.getSituacaoAndamento. The text
 * "TRIBUTADO" in a local marks the item as tributado. Read the result with getObjeto after
 * parsing.
 */
package br.com.dranotia.android.rastreiocorreios.xml;

import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HTMLRastreioHandler extends DefaultHandler {

	private StringBuffer characters = new StringBuffer();
	
	/**
	 * The pattern is applied with matches() to the untrimmed cell text, so any whitespace around
	 * the date keeps the cell from starting an event.
	 */
	Pattern datePattern = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4} [0-9]{2}:[0-9]{2}");
	

	private Objeto objeto;
	
	private Andamento andamentoAtual;
	private boolean	  hasColspan = false;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (qName.toUpperCase().equals("TABLE")) {
			objeto = new Objeto();
			objeto.setDescricao("");
			objeto.setAndamentos(new LinkedList<Andamento>());
		} else if (qName.toUpperCase().equals("TR")) {
		} else if (qName.toUpperCase().equals("TD")) {
			characters = new StringBuffer();
			String colspan	= attributes.getValue("colspan");
			// A colspan above 1 marks a wide cell, which is appended to the local. A colspan that
			// is not a number throws NumberFormatException from parseInt.
			if (colspan !=  null && Integer.parseInt(colspan) > 1) {
				hasColspan = true;
			} else {
				hasColspan = false;
			}
		}
	}
	
	
	
	public Objeto getObjeto() {
		return objeto;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		if (qName.toUpperCase().equals("TD")) {
			String value	= characters.toString();
			Matcher  m		= datePattern.matcher(value);
			// Cells before the first date cell are ignored, because andamentoAtual is still null.
			if (m.matches()) {
				andamentoAtual = new Andamento();
				objeto.getAndamentos().add(andamentoAtual);
				andamentoAtual.setData(value);;
			} else if (andamentoAtual != null) {
				if (hasColspan) {
					if (andamentoAtual.getLocal() == null) {
						andamentoAtual.setLocal(value);
					} else {
						// Wide cells build up the local with " - " between them. For example,
						// locals "A" then "B" become "A - B".
						andamentoAtual.setLocal(new StringBuilder(andamentoAtual.getLocal()).append(" - ").append(value).toString());
				}
					// Only wide cells are checked for "TRIBUTADO". The check is case-sensitive.
					if (andamentoAtual.getLocal() != null
							&& andamentoAtual.getLocal().contains("TRIBUTADO")) {
						objeto.setTributado(true);
					}
				} else {
					// For ordinary cells, the first after the date sets local. Each later one sets
					// situacao, overwriting any earlier value for the same event.
					if (andamentoAtual.getLocal() == null) {
						andamentoAtual.setLocal(value);
					} else  {
						andamentoAtual.setSituacao(value);
						// Only the first situacao in the page sets the item's status. Later events
						// never change it.
						if (objeto.getSituacaoObjeto() == null) {
							objeto.setSituacaoObjeto(Utils.getSituacaoAndamento(value));
							
						}
					}
				}
			}
		}
	}
	
	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		characters.append(ch, start, length);
	}
	
}
