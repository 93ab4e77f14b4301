/*
 * Looks up a tracking code by fetching the postal tracking web page over HTTP and parsing its HTML
 * into an Objeto. All storage operations are passed to an ObjetoDAO built from the same Context,
 * and each PersistenceException is rethrown wrapped in ServiceException. atualizarObjeto fills
 * missing fields from the stored row before saving. atualizarPendentes chains a query and that
 * update to reclassify pending objects from their first progress entry.
 */
package br.com.dranotia.android.rastreiocorreios.service.impl;

import android.content.Context;
import android.util.Log;

import br.com.dranotia.android.rastreiocorreios.dao.ObjetoDAO;
import br.com.dranotia.android.rastreiocorreios.exception.PersistenceException;
import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.service.CorreiosService;
import br.com.dranotia.android.rastreiocorreios.util.HttpUtil;
import br.com.dranotia.android.rastreiocorreios.vo.Andamento;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;
import br.com.dranotia.android.rastreiocorreios.xml.HTMLRastreioHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class CorreiosServiceDefault implements CorreiosService {

    /**
     * The tracking code is appended to this base as is, with no encoding, so it becomes the last
     * query parameter.
     */
    private static final String URL_CORREIOS = "http://websro.correios.com.br/sro_bin/txect01$.QueryList?P_LINGUA=001&P_TIPO=001&P_COD_UNI=";
    protected final Context context;
    /**
     * Protected and reassigned on every lookup, so the subclass shares the same field when it runs
     * its own lookup.
     */
    protected HttpUtil httpUtil;
    private ObjetoDAO objetoDao;

    private static final String TAG = "CorreioServiceDefault";

    public CorreiosServiceDefault(Context context) {
        this.context = context;
        this.objetoDao = new ObjetoDAO(context);
    }

    @Override
    public Objeto localizarObjetoCorreios(String codigoObjeto) throws ServiceException {
        InputStream istream = null;
        Objeto objeto = null;
        try {
            // The HttpUtil instance is fetched again on each call rather than once in the
            // constructor.
            httpUtil = HttpUtil.getInstance(context, false);
            URL url = new URL(URL_CORREIOS + codigoObjeto);
            // TagSoup's Parser accepts malformed HTML and still emits SAX events, which is what
            // lets a ContentHandler read the tracking page.
            XMLReader xmlR = new Parser();
            HTMLRastreioHandler htmlHandler = new HTMLRastreioHandler();
            // register the ContentHandler to receive calls when
            // parts of the document are parsed
            xmlR.setContentHandler(htmlHandler);
            istream = httpUtil.getConnectionStream(url, context);
            InputSource is = new InputSource(new BufferedInputStream(istream));
            // Forces the bytes to be decoded as ISO-8859-1, so accented text in the page is read
            // with that charset.
            is.setEncoding("ISO-8859-1");
            xmlR.parse(is);
            objeto = htmlHandler.getObjeto();
            // The handler yields null when the page holds no tracking data; the method then
            // returns a NAO_ENCONTRADO object instead of null.
            if (objeto == null) {
                objeto = new Objeto();
                objeto.setSituacaoObjeto(SituacaoObjeto.NAO_ENCONTRADO);
            }
            // Set on both the found and the not-found paths, so the caller can always match the
            // result to the code it asked for.
            objeto.setCodigoRastreio(codigoObjeto);
        } catch (Throwable e) {
            throw new ServiceException(e);
        } finally {
            // On success this guarantees a non-null situation; when an exception was thrown, the
            // object built here is discarded and only the stream cleanup matters.
            if (objeto == null) {
                objeto = new Objeto();
            }
            if (objeto.getSituacaoObjeto() == null) {
                objeto.setSituacaoObjeto(SituacaoObjeto.NAO_ENCONTRADO);
            }
            if (istream != null) {
                try {
                    istream.close();
                    Log.i(TAG, "Fechando conexão http");
                } catch (IOException ioe) {
                    Log.e(TAG, "Não foi possível fechar a conexão http");
                    ioe.printStackTrace();
                }
            }
        }
        return objeto;
    }

    @Override
    public void inserirObjeto(Objeto objeto) throws ServiceException {
        try {
            objetoDao.inserirObjeto(objeto);
        } catch (PersistenceException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public Objeto recuperarObjeto(String codigoRastreio) throws ServiceException {
        try {
            return objetoDao.recuperarObjeto(codigoRastreio);
        } catch (PersistenceException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public List<Objeto> pesquisarObjetos(SituacaoObjeto[] situacaoObjeto,
                                    SituacaoObjeto[] excessaoSituacaoObjeto) throws ServiceException {
        try {
            return objetoDao.pesquisarObjetos(situacaoObjeto, excessaoSituacaoObjeto);
        } catch (PersistenceException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void excluirObjeto(Objeto objeto) throws ServiceException {
        try {
            objetoDao.excluirObjeto(objeto);
        } catch (PersistenceException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void marcarComoVisualizado(Objeto objeto) throws ServiceException {
        try {
            objetoDao.marcarComoVisualizado(objeto);
        } catch (PersistenceException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void atualizarObjeto(Objeto objeto) throws ServiceException {
        try {
            // recuperarObjeto already throws ServiceException, which the PersistenceException
            // catch below does not intercept, so it propagates unchanged.
            Objeto objetoBase = recuperarObjeto(objeto.getCodigoRastreio());
            if (objetoBase != null && objetoBase.get_id() != null) {
                // Copiando a descricao para o objeto
                if (objeto.getDescricao() == null || "".equals(objeto.getDescricao())) {
                    objeto.setDescricao(objetoBase.getDescricao());
                }
                // Copiando o _id para o objeto
                if (objeto.get_id() == null) {
                    objeto.set_id(objetoBase.get_id());
                }
            }
            // The update runs even when no stored row exists, in which case the object goes to the
            // DAO with whatever _id it carries.
            objetoDao.atualizarObjeto(objeto);
        } catch (PersistenceException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void atualizarPendentes() throws ServiceException {
        try {
            // Passing null as the exclusion array asks for every PENDENTE object with no situation
            // excluded.
            List<Objeto> objetos = pesquisarObjetos(new SituacaoObjeto[]{SituacaoObjeto.PENDENTE}, null);
            for (Objeto objeto : objetos) {
                if (objeto.getAndamentos() != null && objeto.getAndamentos().size() > 0) {
                    // Only the entry at index 0 of the progress list decides the new situation.
                    Andamento andamento = objeto.getAndamentos().get(0);
                    String value = andamento.getSituacao();
                    // The checks run in this order, so a text containing both "CONFERIDO" and
                    // "POSTADO" becomes CONFERIDO. A situation such as "Encaminhado para..."
                    // upper-cases to match ENCAMINHADO.
                    if (value != null && value.toUpperCase().contains("CONFERIDO")) {
                        objeto.setSituacaoObjeto(SituacaoObjeto.CONFERIDO);
                    } else if (value != null && value.toUpperCase().contains("ENCAMINHADO")) {
                        objeto.setSituacaoObjeto(SituacaoObjeto.ENCAMINHADO);
                    } else if (value != null && value.toUpperCase().contains("POSTADO")) {
                        objeto.setSituacaoObjeto(SituacaoObjeto.POSTADO);
                    }
                    // The object is saved even when no keyword matched, which keeps its PENDENTE
                    // situation but still merges the description and _id.
                    atualizarObjeto(objeto);
                }
            }
        } catch (ServiceException e) {
            throw e;
        }
    }

    @Override
    public void marcarComoEntregue(Objeto objeto) throws ServiceException {
        try {
            objetoDao.marcarComoEntregue(objeto);
        } catch (PersistenceException e) {
            throw new ServiceException(e);
        }
    }

    @Override
    public void arquivar(Objeto objeto) throws ServiceException {
        try {
            objetoDao.arquivar(objeto);
        } catch (PersistenceException e) {
            throw new ServiceException(e);
        }
    }

}
