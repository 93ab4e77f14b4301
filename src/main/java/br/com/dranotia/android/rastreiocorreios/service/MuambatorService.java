/*
 * Contract for fetching a user's objects with a login and password, plus optional SituacaoObjeto
 * values named exclusivos passed as varargs. Failures come as ServiceException.
 */
package br.com.dranotia.android.rastreiocorreios.service;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;

import java.util.List;

public interface MuambatorService {
	List<Objeto> pesquisarObjetos(String user, String pass,
			SituacaoObjeto... exclusivos) throws ServiceException;

}
