/*
 * Looks up localities by posting a search form to the postal service's CEP page and scraping the
 * HTML answer. buscarLocalidades adds the search text to the fixed fields from getParametros and
 * posts them ISO-8859-1 encoded through HttpUtil. It then feeds the response to a TagSoup parser
 * that drives HTMLCorreiosCEPHandler. Results are collected only when the handler stops parsing
 * with ParseFinishedException.
 */
package br.com.dranotia.android.rastreiocorreios.service.impl;

import android.content.Context;
import android.util.Log;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.service.BuscaCEPService;
import br.com.dranotia.android.rastreiocorreios.util.HttpUtil;
import br.com.dranotia.android.rastreiocorreios.vo.Localidade;
import br.com.dranotia.android.rastreiocorreios.xml.HTMLCorreiosCEPHandler;
import br.com.dranotia.android.rastreiocorreios.xml.ParseFinishedException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class BuscaCEPServiceImpl implements BuscaCEPService {

	private static final String TAG = "BuscaCEPServiceImpl";
	private final Context context;
	private final HttpUtil httpUtil;
	private static final String BUSCA_CEP_URL = "http://www.buscacep.correios.com.br/servicos/dnec/consultaEnderecoAction.do";
	
	
	
	public BuscaCEPServiceImpl(Context context) {
		this.context = context;
		this.httpUtil = HttpUtil.getInstance(context, false);
	}

	/**
	 * Builds a new mutable list on each call, so buscarLocalidades can append its search field
	 * without affecting other requests. Every request sends StartRow 1 and EndRow 10 as fixed
	 * fields.
	 */
	protected List<NameValuePair> getParametros() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("TipoCep", "ALL"));
		params.add(new BasicNameValuePair("semelhante", "N"));
		params.add(new BasicNameValuePair("cfm", "1"));
		params.add(new BasicNameValuePair("Metodo", "listaLogradouro"));
		params.add(new BasicNameValuePair("TipoConsulta", "relaxation"));
		params.add(new BasicNameValuePair("StartRow", "1"));
		params.add(new BasicNameValuePair("EndRow", "10"));
		return params;
	}

	public List<Localidade> buscarLocalidades(String enderecoOuCep)
	throws ServiceException {
		HTMLCorreiosCEPHandler htmlHandler = new HTMLCorreiosCEPHandler();
		List<Localidade> listaLocalidades = new ArrayList<Localidade>();
		InputStream stream = null;
		List<NameValuePair> parametros = getParametros();
		parametros.add(new BasicNameValuePair("relaxation", enderecoOuCep));
		HttpPost httpPost = new HttpPost(BUSCA_CEP_URL);
		httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(parametros, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e1) {
			throw new ServiceException(e1);
		}
		try{
			XMLReader xmlR = new Parser();
			xmlR.setContentHandler(htmlHandler);
			

			stream = httpUtil.getConnectionStream(httpPost, context);

			InputSource is = new InputSource(new BufferedInputStream(stream));
			is.setEncoding("ISO-8859-1");
			// If parsing ends normally, listaLocalidades stays the empty list it started as. The
			// handler's list is read only when the handler throws ParseFinishedException to stop
			// early.
			xmlR.parse(is);
		} catch (ParseFinishedException e) {
			listaLocalidades = htmlHandler.getListaLocalidades();
		} catch (Exception e) {
			// Every other failure, from the HTTP call to parsing, is wrapped in ServiceException.
			throw new ServiceException(e);
		} finally{
			// Cleanup runs only if a stream was obtained. It consumes the request entity and then
			// closes the stream. A close error is logged and dropped, so it never replaces the
			// result or the exception already thrown.
			if (stream != null)
				try {
					httpPost.getEntity().consumeContent();
					stream.close();
					Log.i(TAG,"Fechando conexão http");
				} catch (IOException e) {
					Log.e(TAG,"Não foi possível fechar a conexão http");
					e.printStackTrace();
				}
				
		}
		return listaLocalidades;
	}

}
