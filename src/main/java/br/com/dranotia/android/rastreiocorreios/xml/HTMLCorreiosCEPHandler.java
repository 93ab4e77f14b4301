/*
 * Scans an address-lookup HTML page with SAX and turns the rows of one result table into
 * Localidade objects. The table is recognised by four exact attribute values. Inside it, each TR
 * starts a new Localidade and each TD's text fills the next empty field. When that table closes,
 * the handler throws ParseFinishedException to abort the parse, so the caller must catch it and
 * then read getListaLocalidades. The list stays null if the table never appeared.
 */
package br.com.dranotia.android.rastreiocorreios.xml;

import br.com.dranotia.android.rastreiocorreios.vo.Localidade;

import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class HTMLCorreiosCEPHandler extends DefaultHandler {
	private StringBuffer characters = new StringBuffer();
	
	private List<Localidade>	listaLocalidades;
	private Localidade			currentLocalidade;
	private boolean				dataFound = false;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		// The table is identified only by all four of border, cellspacing, cellpadding and bgcolor
		// matching exactly. If any attribute differs or is missing, nothing is collected.
		if (qName.toUpperCase().equals("TABLE") && "0".equals(attributes.getValue("border"))
				&& "1".equals(attributes.getValue("cellspacing")) && "5".equals(attributes.getValue("cellpadding"))
				&& "gray".equals(attributes.getValue("bgcolor"))) {
			listaLocalidades = new LinkedList<Localidade>();
			dataFound = true;
		} else if (qName.toUpperCase().equals("TR") && dataFound) {
			currentLocalidade = new Localidade();
			listaLocalidades.add(currentLocalidade);
		} else if (qName.toUpperCase().equals("TD") && dataFound) {
			// The buffer is reset at each TD start, so a cell's value is all text received from
			// its opening to its closing tag.
			characters = new StringBuffer();
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		if (qName.toUpperCase().equals("TABLE") && dataFound) {
			// Stops the SAX parse at the end of the result table, so anything after it is never
			// read.
			throw new ParseFinishedException();
		} else if (qName.toUpperCase().equals("TD") && dataFound) {
			// Cells fill fields in a fixed order: logradouro, bairro, cidade, uf, cep. An empty
			// cell stores "", which still counts as filled. A sixth cell in a row is ignored.
			if (currentLocalidade.getLogradouro() == null) {
				currentLocalidade.setLogradouro(characters.toString());
			} else if (currentLocalidade.getBairro() == null) {
				currentLocalidade.setBairro(characters.toString());
			} else if (currentLocalidade.getCidade() == null) {
				currentLocalidade.setCidade(characters.toString());
			} else if (currentLocalidade.getUf() == null) {
				currentLocalidade.setUf(characters.toString());
			} else if (currentLocalidade.getCep() == null) {
				currentLocalidade.setCep(characters.toString());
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

	/**
	 * @return the listaLocalidades
	 */
	public List<Localidade> getListaLocalidades() {
		return listaLocalidades;
	}
}
