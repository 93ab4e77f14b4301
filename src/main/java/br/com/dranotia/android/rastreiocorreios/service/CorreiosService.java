/*
 * Contract for tracked postal objects: a search filtered by arrays of SituacaoObjeto to include
 * and exclude, two lookups by tracking code, changes to a single Objeto (insert, update, archive,
 * delete, mark delivered or viewed), and a no-argument refresh of pending objects. Every method
 * declares ServiceException.
 */
package br.com.dranotia.android.rastreiocorreios.service;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.util.List;

public interface CorreiosService {
	List<Objeto> pesquisarObjetos(SituacaoObjeto[] inclusiveSituacoes, SituacaoObjeto[] exclusiveSituacoes)
			throws ServiceException;

	Objeto localizarObjetoCorreios(String codRastreio) throws ServiceException;

	Objeto recuperarObjeto(final String sCodRastreio) throws ServiceException;

	void inserirObjeto(final Objeto objeto)
			throws ServiceException;

	void marcarComoEntregue(final Objeto obj)
			throws ServiceException;

	void excluirObjeto(final Objeto obj) throws ServiceException;

	void marcarComoVisualizado(final Objeto obj)
			throws ServiceException;

	void atualizarPendentes() throws ServiceException;

	void arquivar(final Objeto obj) throws ServiceException;

	void atualizarObjeto(final Objeto obj) throws ServiceException;

}
