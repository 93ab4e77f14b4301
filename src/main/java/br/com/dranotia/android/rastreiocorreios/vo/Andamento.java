package br.com.dranotia.android.rastreiocorreios.vo;

/**
 * One tracking event. For a forwarded object local reads "origin - Em trânsito para destination",
 * as both lookups build it.
 */
public class Andamento extends AbstractVO {

	private static final long serialVersionUID = 1L;

	/**
	 * The spaces on both sides are part of the match.
	 */
	private static final String EM_TRANSITO = " - Em tr\u00e2nsito para ";

	private String data;
	private String local;
	private String situacao;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	/**
	 * The part of local before the destination; the whole local when there is none.
	 */
	public String getLocalOrigem() {
		// E.g. "A - Em trânsito para B" gives origin "A" and destination "B"; a null local gives
		// null for both.
		int i = local != null ? local.indexOf(EM_TRANSITO) : -1;
		return i < 0 ? local : local.substring(0, i);
	}

	/**
	 * The destination after "Em trânsito para", or null when local names none.
	 */
	public String getLocalDestino() {
		int i = local != null ? local.indexOf(EM_TRANSITO) : -1;
		return i < 0 ? null : local.substring(i + EM_TRANSITO.length());
	}
}
