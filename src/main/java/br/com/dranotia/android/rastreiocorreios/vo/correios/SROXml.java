/*
 * Plain bean for the root of an SRO tracking reply: a version, the count of objects, the search
 * and result kinds, an error text, and the list of tracked objects.
 */
package br.com.dranotia.android.rastreiocorreios.vo.correios;

import java.util.List;

/**
 * Reply of the postal SRO XML tracking service.
 */
public class SROXml {

	private String versao;
	private int qtd;
	private String tipoPesquisa;
	private String tipoResultado;
	/**
	 * Error text of the whole reply, null unless set.
	 */
	private String erro;
	/**
	 * Null until set; each entry holds one code's events.
	 */
	private List<ObjetoSRO> objetos;

	public void setVersao(String versao) {
		this.versao = versao;
	}

	public void setQtd(int qtd) {
		this.qtd = qtd;
	}

	public void setTipoPesquisa(String tipoPesquisa) {
		this.tipoPesquisa = tipoPesquisa;
	}

	public void setTipoResultado(String tipoResultado) {
		this.tipoResultado = tipoResultado;
	}

	public String getErro() {
		return erro;
	}

	public void setErro(String erro) {
		this.erro = erro;
	}

	public List<ObjetoSRO> getObjetos() {
		return objetos;
	}

	public void setObjetos(List<ObjetoSRO> objetos) {
		this.objetos = objetos;
	}
}
