/*
 * Computes a shipping quote in two remote steps. It validates the parameters, then fetches and
 * SAX-parses the XML reply for the URL the parameters build. After that it asks
 * BuscaCEPServiceImpl for the destination locality and stores its text on the result. The older
 * buscarLocalidade reads plain text from a separate web service instead. Both methods share one
 * HttpUtil and the context given to the constructor.
 */
package br.com.dranotia.android.rastreiocorreios.service.impl;

import android.content.Context;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.service.BuscaCEPService;
import br.com.dranotia.android.rastreiocorreios.service.CalculoEnvioService;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil;
import br.com.dranotia.android.rastreiocorreios.util.HttpUtil;
import br.com.dranotia.android.rastreiocorreios.vo.CalculoEnvioParam;
import br.com.dranotia.android.rastreiocorreios.vo.CalculoEnvioResult;
import br.com.dranotia.android.rastreiocorreios.vo.Localidade;
import br.com.dranotia.android.rastreiocorreios.xml.XMLEnvioHandler;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class CalculoEnvioServiceDefault implements CalculoEnvioService {
	private static final String TAG = "CalculoEnvioServiceDefault";
	private Context context;
	private BuscaCEPService buscaCEPService;
	private final HttpUtil httpUtil;
	public CalculoEnvioServiceDefault(Context context) {
		this.httpUtil = HttpUtil.getInstance(context, false);
		this.context = context;
		buscaCEPService = new BuscaCEPServiceImpl(context);
	}

	
	/**
	 * Gathers every problem into one message, one line each and trimmed, instead of stopping at
	 * the first, and throws only if something was found. The minimums come from the
	 * CAIXA_PERSONALIZADA package type, converted with intValue. For example, with a minimum
	 * length of 16, a length of 15.9 adds the length message.
	 */
	private void validateCalculoEnvioParam(CalculoEnvioParam calculoEnvioParam) throws ServiceException {
		StringBuffer problems = new StringBuffer();
		// Only the exact empty string counts as missing here.
		if ("".equals(calculoEnvioParam.getsCepOrigem()))
			problems.append("- O CEP de origem deve ser informado\n");
		if ("".equals(calculoEnvioParam.getsCepDestino()))
			problems.append("- O CEP de destino deve ser informado\n");
		// validar dimensoes
		int minComprimento = CorreioUtil.TipoEmbalagem.CAIXA_PERSONALIZADA.getComprimento().intValue();
		int minLargura = CorreioUtil.TipoEmbalagem.CAIXA_PERSONALIZADA.getLargura().intValue();
		int minAltura = CorreioUtil.TipoEmbalagem.CAIXA_PERSONALIZADA.getAltura().intValue();
		if (calculoEnvioParam.getnVlComprimento().doubleValue()<minComprimento)
			problems.append("- O comprimento não pode ser inferior a " + minComprimento + "\n");
		// For rolls and prisms the diameter stands in for the width, so only the wording changes.
		boolean rolo = calculoEnvioParam.getnCdFormato().equals(String.valueOf(CorreioUtil.TipoFormato.ROLO_PRISMA.getCodigo()));
		BigDecimal largura = rolo ? calculoEnvioParam.getnVlDiametro() : calculoEnvioParam.getnVlLargura();
		if (largura.doubleValue()<minLargura)
			if (rolo)
				problems.append("- O diâmetro não pode ser inferior a " + minLargura + "\n");
			else
				problems.append("- A largura não pode ser inferior a " + minLargura + "\n");
		// Height is checked only for the CAIXA_PACOTE format; every other format skips the height
		// check.
		if (calculoEnvioParam.getnCdFormato().equals(String.valueOf(CorreioUtil.TipoFormato.CAIXA_PACOTE.getCodigo())) && calculoEnvioParam.getnVlAltura().doubleValue()<minAltura)
			problems.append("- A Altura não pode ser inferior a " + minAltura + "\n");
		
		if (problems.length() > 0)
			throw new ServiceException(problems.toString().trim());
	}

	public CalculoEnvioResult calcularFrete(CalculoEnvioParam calculoEnvioParam)
			throws ServiceException  {

		try {
			// Validation runs before any network call, so invalid input never reaches the server.
			validateCalculoEnvioParam(calculoEnvioParam);
			URL url = calculoEnvioParam.getEncoded();
			
			InputStream is = this.httpUtil.getConnectionStream(url, context);

			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp = spf.newSAXParser();
			XMLReader xmlR = sp.getXMLReader();
			// nao resolver entidades externas da resposta
			try {
				xmlR.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xmlR.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				// parser sem suporte a estas opcoes
			}
			XMLEnvioHandler xmlHandler = new XMLEnvioHandler();
			xmlR.setContentHandler(xmlHandler);

			InputSource inputSource = new InputSource(is);
			inputSource.setEncoding("ISO-8859-1");
			
			xmlR.parse(inputSource);

			CalculoEnvioResult result = xmlHandler.getResult();
			
			// A second request for the destination CEP follows the quote. With no match an empty
			// Localidade is used, so setLocalidadeDestino receives that object's toString.
			List<Localidade> localidades = buscaCEPService.buscarLocalidades(calculoEnvioParam.getsCepDestino());
			Localidade localidade;
			if (localidades != null && localidades.size() > 0)
				 localidade= localidades.get(0);
			else
				localidade = new Localidade();
			
			result.setLocalidadeDestino(localidade.toString());
			return result;
		} catch (ServiceException e) {
			// A ServiceException, including the validation message, is not rethrown as is. Like
			// any other exception below, it becomes the cause of a new ServiceException.
			throw new ServiceException(e);
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}

	@Deprecated
	public Localidade buscarLocalidade(String cepDestino) throws ServiceException{
		// The request carries the CEP with hyphens removed and UTF-8 URL-encoded, so 12345-678 is
		// sent as 12345678.
		try {
			// Este web service foi substituido pela busca em html correios
			URL url = new URL("http://www.byjg.com.br/site/webservice.php/ws/cep?httpmethod=obterLogradouroAuth&usuario=YOUR_USER&senha=YOUR_PASSWORD&cep=" + URLEncoder.encode(cepDestino.replace("-", ""), "UTF-8"));
			InputStream is = this.httpUtil.getConnectionStream(url, context);
			BufferedReader r = new BufferedReader(new InputStreamReader(is));
			StringBuilder total = new StringBuilder();
			// Lines are joined without separators, so line breaks in the reply are lost. The whole
			// body becomes the Localidade text, paired with the CEP as given, hyphen included.
			while (true) {
				String line = r.readLine();
				if (line == null)
					break;
				total.append(line);
			}
			return new Localidade(cepDestino, total.toString());
		} catch (Exception e) {
			throw new ServiceException(e);
		}
	}
}
