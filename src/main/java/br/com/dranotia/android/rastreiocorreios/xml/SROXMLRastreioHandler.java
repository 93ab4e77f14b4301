/*
 * Builds an SROXml tree from an SRO tracking XML response using SAX. The structural elements
 * sroxml, objeto, evento and destino each create an object on start and attach it to the most
 * recent parent. Every other start clears the text buffer, and its end copies that text into a
 * field chosen by the element name. While inside destino, the address fields go to the Destino
 * instead of the Evento. Element names are compared case-sensitively.
 */
package br.com.dranotia.android.rastreiocorreios.xml;

import br.com.dranotia.android.rastreiocorreios.vo.correios.Destino;
import br.com.dranotia.android.rastreiocorreios.vo.correios.Evento;
import br.com.dranotia.android.rastreiocorreios.vo.correios.ObjetoSRO;
import br.com.dranotia.android.rastreiocorreios.vo.correios.SROXml;

import java.util.LinkedList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SROXMLRastreioHandler extends DefaultHandler {

	private StringBuffer characters = new StringBuffer();
	
	
	private SROXml		sroXml;
	private ObjetoSRO	objetoSRO;
	private Evento		evento;
	private Destino		destino;
	
	private boolean inDestino;
	
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		super.startElement(uri, localName, qName, attributes);
		
		// sroxml must come first. An objeto before it finds sroXml null, and an evento outside any
		// objeto finds objetoSRO null.
		if (qName.equals("sroxml")) {
			sroXml	  = new SROXml();
		} else if (qName.equals("objeto")) {
			objetoSRO = new ObjetoSRO();
			// Lists are created on first use, so an objeto with no evento keeps a null event list
			// rather than an empty one.
			if (sroXml.getObjetos() == null) {
				sroXml.setObjetos(new LinkedList<ObjetoSRO>());
			}
			sroXml.getObjetos().add(objetoSRO);
		} else if (qName.equals("evento")) {
			evento = new Evento();
			if (objetoSRO.getEventos() == null) {
				objetoSRO.setEventos(new LinkedList<Evento>());
			}
			objetoSRO.getEventos().add(evento);
		} else if (qName.equals("destino")) {
			destino = new Destino();
			evento.setDestino(destino);
			// Routes the following local, codigo, cidade, bairro and uf elements to this Destino
			// until destino closes.
			inDestino = true;
		} else {
			// Structural starts do not clear the buffer, so the value read at their end is
			// whatever text came after the last leaf element started.
			characters = new StringBuffer();
		}
	}
	
	public SROXml getSROXml() {
		return sroXml;
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		super.endElement(uri, localName, qName);
		
		String	value = characters.toString();
		
		// erro is checked before inDestino, so it is stored on sroXml even when it appears inside
		// destino.
		if (qName.equals("erro")) {
			sroXml.setErro(value);
		} else if (inDestino) {
			if (qName.equals("local")) {
				destino.setLocal(value);
			} else if (qName.equals("codigo")) {
				destino.setCodigo(value);
			} else if (qName.equals("cidade")) {
				destino.setCidade(value);
			} else if (qName.equals("bairro")) {
				destino.setBairro(value);
			} else if (qName.equals("uf")) {
				destino.setUf(value);
			} else if (qName.equals("destino")) {
				inDestino = false;
			}
		} else if (qName.equals("versao")) {
			sroXml.setVersao(value);
		} else if (qName.equals("qtd")) {
			// A missing or non-numeric qtd throws NumberFormatException, which ends the parse.
			sroXml.setQtd(Integer.parseInt(value));
		} else if (qName.equals("TipoPesquisa")) {
			sroXml.setTipoPesquisa(value);
		} else if (qName.equals("TipoResultado")) {
			sroXml.setTipoResultado(value);
			
		} else if (qName.equals("numero")) {
			objetoSRO.setNumero(value);
		} 
		else if (qName.equals("tipo")) {
			evento.setTipo(value);
		} else if (qName.equals("status")) {
			evento.setStatus(value);
		} else if (qName.equals("data")) {
			evento.setData(value);
		} else if (qName.equals("hora")) {
			evento.setHora(value);
		} else if (qName.equals("descricao")) {
			evento.setDescricao(value);
		} else if (qName.equals("recebedor")) {
			evento.setRecebedor(value);
		} else if (qName.equals("documento")) {
			evento.setDocumento(value);
		} else if (qName.equals("comentario")) {
			evento.setComentario(value);
		} else if (qName.equals("local")) {
			evento.setLocal(value);
		} else if (qName.equals("codigo")) {
			evento.setCodigo(value);
		} else if (qName.equals("cidade")) {
			evento.setCidade(value);
		} else if (qName.equals("uf")) {
			evento.setUf(value);
		} else if (qName.equals("sto")) {
			evento.setSto(value);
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
