package br.com.dranotia.android.rastreiocorreios.vo;

/**
 * A parcel listed on the parcel-list site: its tracking code and the tags the user gave it.
 */
public class ObjetoMuambator {

	private String codigo;
	/**
	 * All tags in one string, as received; nothing here splits them.
	 */
	private String tags;

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
