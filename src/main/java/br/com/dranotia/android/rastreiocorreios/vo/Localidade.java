package br.com.dranotia.android.rastreiocorreios.vo;

/**
 * An address found by the CEP search.
 */
public class Localidade {

	private String logradouro;
	private String bairro;
	private String cidade;
	private String uf;
	private String cep;

	public Localidade() {
	}

	/**
	 * The text is the address as one line, as the old CEP web service answered it.
	 */
	public Localidade(String cep, String texto) {
		// The whole line goes in logradouro, so toString shows it alone while bairro, cidade and
		// uf stay null.
		this.cep = cep;
		this.logradouro = texto;
	}

	public String getLogradouro() {
		return logradouro;
	}

	public void setLogradouro(String logradouro) {
		this.logradouro = logradouro;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCidade() {
		return cidade;
	}

	public void setCidade(String cidade) {
		this.cidade = cidade;
	}

	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	/**
	 * "logradouro, bairro, cidade/uf", leaving out blank parts; "" for a blank address.
	 */
	@Override
	public String toString() {
		// E.g. "Av. Paulista", " ", "São Paulo", "SP" gives "Av. Paulista, São Paulo/SP"; with
		// only uf set it gives "SP".
		StringBuilder sb = new StringBuilder();
		for (String parte : new String[] { logradouro, bairro, cidade }) {
			if (parte != null && parte.trim().length() > 0) {
				sb.append(sb.length() > 0 ? ", " : "").append(parte.trim());
			}
		}
		if (uf != null && uf.trim().length() > 0) {
			sb.append(sb.length() > 0 ? "/" : "").append(uf.trim());
		}
		return sb.toString();
	}
}
