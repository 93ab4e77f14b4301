/*
 * Replaces the HTML page lookup with a query to the postal XML event endpoint. Persistence,
 * updates and the shared httpUtil field all come from CorreiosServiceDefault. A single-code lookup
 * is routed through a private array form, which builds one URL from every code and parses the
 * response with a JAXP SAX parser and SROXMLRastreioHandler. It then converts the resulting SROXml
 * into Objeto instances with CorreioUtil.
 */
package br.com.dranotia.android.rastreiocorreios.service.impl;

import android.content.Context;
import android.util.Log;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.util.CorreioUtil;
import br.com.dranotia.android.rastreiocorreios.util.HttpUtil;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.correios.SROXml;
import br.com.dranotia.android.rastreiocorreios.xml.SROXMLRastreioHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Classe responsável pela realização da pesquisa de encomendas de forma ativa. Faz a comunicação com o sistema dos
 * Correios através do HTTP.
 */
public class CorreiosServiceSROXml extends CorreiosServiceDefault {

    /**
     * The concatenated tracking codes are appended after the final parameter.
     */
    private static final String URL_SRO_XML = "http://websro.correios.com.br/sro_bin/sroii_xml.eventos?usuario=ECT&senha=SRO&tipo=L&resultado=T&objetos=";
    private static final String USUARIO = "ECT";
    private static final String SENHA = "SRO";
    private static final String TAG = "CorreiosServiceSROXml";

    public CorreiosServiceSROXml(Context context) {
        super(context);
    }

    @Override
    public Objeto localizarObjetoCorreios(String codigoObjeto) throws ServiceException {
        List<Objeto> objetos = localizarObjetoCorreios(new String[]{codigoObjeto});
        // Unlike the parent, this returns null when the response yields no objects, instead of an
        // object marked NAO_ENCONTRADO.
        return objetos != null && objetos.size() > 0 ? objetos.get(0) : null;
    }

    /**
     * Joins the codes with no separator; for example {"AB1", "CD2"} yields "AB1CD2".
     */
    private String concatArray(String[] array) {
        StringBuffer buffer = new StringBuffer();
        for (String s : array) {
            buffer.append(s);
        }
        return buffer.toString();
    }

    private List<Objeto> localizarObjetoCorreios(String[] codigosObjeto) throws ServiceException {
        return pesquisarCorreios(codigosObjeto);
    }

    private List<Objeto> pesquisarCorreios(String[] codigosObjeto) throws ServiceException {
        httpUtil = HttpUtil.getInstance(context, false);
        InputStream stream = null;
        // Starts empty, so a missing SROXml or a non-empty error field returns an empty list
        // rather than null.
        List<Objeto> objetos = new LinkedList<Objeto>();
        try {
            URL url = new URL(URL_SRO_XML + concatArray(codigosObjeto));
            // Create a SAXParserFactory and use it to make a
            // SAXParser
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser parser = spf.newSAXParser();
            // Get the XMLReader of the SAXParser we created
            XMLReader xmlR = parser.getXMLReader();
            SROXMLRastreioHandler sroXmlHandler = new SROXMLRastreioHandler();
            // register the ContentHandler to receive calls when
            // parts of the document are parsed
            xmlR.setContentHandler(sroXmlHandler);
            stream = httpUtil.getConnectionStream(url, context);
            InputSource is = new InputSource(new BufferedInputStream(stream));
            is.setEncoding("ISO-8859-1");
            xmlR.parse(is);
            SROXml sroXml = sroXmlHandler.getSROXml();
            // A null or empty error field counts as success; any other value leaves the result
            // empty without raising an exception.
            if (sroXml != null && (sroXml.getErro() == null || "".equals(sroXml.getErro()))) {
                objetos = CorreioUtil.getObjetoFromSROXml(sroXml, codigosObjeto);
            }
        } catch (Throwable e) {
            throw new ServiceException(e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                    Log.i(TAG, "Fechando conexão http");
                } catch (IOException ioe) {
                    Log.e(TAG, "Não foi possível fechar a conexão http");
                    ioe.printStackTrace();
                }
            }
        }
        return objetos;
    }

}
