package br.com.dranotia.android.rastreiocorreios.vo.correios;

import java.util.List;

/**
 * One tracked object of an SRO XML reply, its events newest first.
 */
public class ObjetoSRO {

	private String numero;
	/**
	 * Null until set; the newest-first order is the reply's own, nothing here sorts.
	 */
	private List<Evento> eventos;

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public List<Evento> getEventos() {
		return eventos;
	}

	public void setEventos(List<Evento> eventos) {
		this.eventos = eventos;
	}
}
