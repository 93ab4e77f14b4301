/*
 * Handles SAX events from the package list page, using boolean flags as a small state machine. The
 * start events set the flags and push a new object for each row. The end events pop rows and copy
 * the buffered text into the current row. A row's code comes from the text of a link containing
 * /detalhes/. Its tags come from the cell that follows a cell whose whole trimmed text matches the
 * date-time pattern.
 */
package br.com.dranotia.android.rastreiocorreios.xml;

import br.com.dranotia.android.rastreiocorreios.vo.ImportMuambator;
import br.com.dranotia.android.rastreiocorreios.vo.ObjetoMuambator;

import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the package list page. Each row inside the package_list div becomes an ObjetoMuambator. A
 * form posting to /login/ means the credentials were rejected: it sets erro and stops the rows
 * after it from being read.
 */
public class HTMLMuambatorHandler extends DefaultHandler {
	private StringBuffer characters = new StringBuffer();
	
	private ImportMuambator importMuambator;
	/**
	 * Matches two digits, slash, two digits, slash, four digits, a space, then hh:mm. It uses
	 * matches(), so the trimmed cell must contain nothing else.
	 */
	private Pattern datePattern = Pattern.compile("[0-9]{2}/[0-9]{2}/[0-9]{4} [0-9]{2}:[0-9]{2}");
	/**
	 * Holds one object per open TR, so text always goes to the innermost open row.
	 */
	private final Stack<ObjetoMuambator> stack = new Stack<ObjetoMuambator>();
	/**
	 * Nothing sets inMain or inLogin back to false. Once the package_list div or the login form
	 * has been seen, the flag stays on for the rest of the document.
	 */
	private boolean inMain = false;
	private boolean inTags = false;
	private boolean inCodigo = false;
	private boolean inLogin = false;

	public HTMLMuambatorHandler() {
		super();
		importMuambator = new ImportMuambator();
		importMuambator.setListaObjetoMuambator(new LinkedList<ObjetoMuambator>());
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		if (qName.toUpperCase().equals("DIV")) {
			if ("package_list".equals(attributes.getValue("id"))) {
				inMain = true;
			}
		} else if (qName.toUpperCase().equals("FORM")){
			if ("/login/".equals(attributes.getValue("action"))) {
				//SENHA / LOGIN INCORRETOS
				importMuambator.setErro("Usu\u00e1rio ou senha inv\u00e1lidos");
				inLogin = true;
			}
		}
		// Rows are captured only after the package_list div starts and only while no login form
		// has been seen.
		if (inMain && !inLogin) {
			if (qName.toUpperCase().equals("TR")) {
				ObjetoMuambator obj = new ObjetoMuambator();
				// The buffer is cleared at both TR and TD starts. A link's text therefore includes
				// any text of its cell that comes before the link.
				characters = new StringBuffer();
				stack.push(obj);
			} else if (qName.toUpperCase().equals("TD")) {
				characters = new StringBuffer();
			} else if (qName.toUpperCase().equals("A")) {
				// Links to /detalhes/ hold the tracking code; any other link, or an A without
				// href, ends both code and tags capture.
				if (attributes.getValue("href") != null && attributes.getValue("href").contains("/detalhes/")) {
					inCodigo = true;
				} else {
					inTags = false;
					inCodigo = false;
				}
			} 
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		List<ObjetoMuambator> lista = importMuambator.getListaObjetoMuambator();
		
		if (inMain && !inLogin) {
			if (qName.toUpperCase().equals("TR")) {
				// Pairs with the push in startElement. A row is added to the list only if it
				// received a codigo, so header and spacer rows are dropped.
				ObjetoMuambator obj = stack.pop();
				if (obj.getCodigo() != null) {
					lista.add(obj);
				}
			} 
			// Closing a link stores the buffered text either as tags or as the code, depending on
			// which flag is on. Tags take precedence when both flags are set.
			if (qName.toUpperCase().equals("A")) {
				if (inTags) {
					stack.peek().setTags(characters.toString().trim());
				} else if (inCodigo) {
					stack.peek().setCodigo(characters.toString().trim());
				}
			} else if (qName.toUpperCase().equals("TD")) {
				if (inTags) {
					stack.peek().setTags(characters.toString().trim());
					inTags = false;
				} else {
					Matcher m = datePattern.matcher(characters.toString().trim());
					if (m.matches()) {
						inTags = true;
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

	/**
	 * @return the importMuambator
	 */
	public ImportMuambator getImportMuambator() {
		return importMuambator;
	}
}
