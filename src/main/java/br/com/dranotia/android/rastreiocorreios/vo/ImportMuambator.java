package br.com.dranotia.android.rastreiocorreios.vo;

import java.util.List;

/**
 * Result of one import: the objects read, and erro, a message to show when the import reported a
 * problem instead of a usable list.
 */
public class ImportMuambator {
	private List<ObjetoMuambator> listaObjetoMuambator;
	
	private String erro;

	/**
	 * @return the listaObjetoMuambator
	 */
	public List<ObjetoMuambator> getListaObjetoMuambator() {
		return listaObjetoMuambator;
	}

	/**
	 * @param listaObjetoMuambator the listaObjetoMuambator to set
	 */
	public void setListaObjetoMuambator(List<ObjetoMuambator> listaObjetoMuambator) {
		this.listaObjetoMuambator = listaObjetoMuambator;
	}

	/**
	 * @return the erro
	 */
	public String getErro() {
		return erro;
	}

	/**
	 * @param erro the erro to set
	 */
	public void setErro(String erro) {
		this.erro = erro;
	}
}
