/*
 * Contract for looking up localities from free text that may be an address or a CEP, reporting
 * failures as ServiceException.
 */
package br.com.dranotia.android.rastreiocorreios.service;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.vo.Localidade;

import java.util.List;

public interface BuscaCEPService {

	List<Localidade> buscarLocalidades(String enderecoOuCep)
	throws ServiceException;



}
