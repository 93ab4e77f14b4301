/*
 * Plain bean for the destination of a forwarded SRO event: the place, its code, city,
 * neighbourhood and state, as the XML gives them.
 */
package br.com.dranotia.android.rastreiocorreios.vo.correios;

/**
 * Where a forwarded object is going, in an SRO XML event.
 */
public class Destino {

	/**
	 * Name of the place the object is heading to.
	 */
	private String local;
	private String codigo;
	private String cidade;
	private String bairro;
	private String uf;

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}
}
