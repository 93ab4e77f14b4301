/*
 * Hands out a CorreiosService: the object Utils.get returns for "CORREIOS_SERVICE", or else a new
 * CorreiosServiceDefault on the stored context.
 */
package br.com.dranotia.android.rastreiocorreios.service;

import android.content.Context;

import br.com.dranotia.android.rastreiocorreios.service.impl.CorreiosServiceDefault;
import br.com.dranotia.android.rastreiocorreios.util.Utils;

public class ServiceFactory {

	private Context applicationContext;

	public ServiceFactory(Context applicationContext) {
		this.applicationContext = applicationContext;
	}

	public CorreiosService getCorreiosService() {
		CorreiosService correiosService = (CorreiosService) Utils
				.get("CORREIOS_SERVICE");
		// A null result, or any class other than exactly CorreiosServiceDefault (subclasses
		// included), gets a new instance.
		if (correiosService == null
				|| !correiosService.getClass().equals(
						CorreiosServiceDefault.class))
			correiosService = new CorreiosServiceDefault(applicationContext);
		return correiosService;
	}

}
