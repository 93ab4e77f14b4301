/*
 * Contract for shipping quotes: calcularFrete turns one parameter object into a result, and the
 * deprecated buscarLocalidade resolves a single CEP. Both report failures as ServiceException.
 */
package br.com.dranotia.android.rastreiocorreios.service;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.vo.CalculoEnvioParam;
import br.com.dranotia.android.rastreiocorreios.vo.CalculoEnvioResult;
import br.com.dranotia.android.rastreiocorreios.vo.Localidade;

public interface CalculoEnvioService {

	/**
	 * Calcula o valor e prazo de entrega do envio
	 */
	CalculoEnvioResult calcularFrete(CalculoEnvioParam calculoEnvioParam) throws ServiceException ;

	@Deprecated
	Localidade buscarLocalidade(String cepDestino) throws ServiceException;

}
