/*
 * Imports the pending packages from a user's account on an external package-tracking site into
 * local storage. A single DefaultHttpClient keeps the session in its cookie store across three
 * requests. It fetches the home page for cookies, posts the login form using the first cookie as
 * the CSRF token, and then fetches the pending-package page. TagSoup and HTMLMuambatorHandler turn
 * that page into an ImportMuambator. Each code not yet stored is looked up through CorreiosService
 * and inserted, and errors are sent to Utils.sendErrorReport before being rethrown.
 */
package br.com.dranotia.android.rastreiocorreios.service.impl;

import android.content.Context;

import br.com.dranotia.android.rastreiocorreios.exception.ServiceException;
import br.com.dranotia.android.rastreiocorreios.service.CorreiosService;
import br.com.dranotia.android.rastreiocorreios.service.MuambatorService;
import br.com.dranotia.android.rastreiocorreios.util.HttpUtil;
import br.com.dranotia.android.rastreiocorreios.util.Utils;
import br.com.dranotia.android.rastreiocorreios.vo.ImportMuambator;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto;
import br.com.dranotia.android.rastreiocorreios.vo.Objeto.SituacaoObjeto;
import br.com.dranotia.android.rastreiocorreios.vo.ObjetoMuambator;
import br.com.dranotia.android.rastreiocorreios.xml.HTMLMuambatorHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.ccil.cowan.tagsoup.Parser;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MuambatorServiceDefault implements MuambatorService {

    private final Context context;
    private final HttpUtil httpUtil;

    public MuambatorServiceDefault(Context context) {
        this.context = context;
        this.httpUtil = HttpUtil.getInstance(context, false);
    }

    /**
     * The service is cached in Utils under a fixed key, so repeated imports share one instance;
     * the instance created here is the HTML-based CorreiosServiceDefault.
     */
    private CorreiosService getCorreiosService() {
        CorreiosService correiosService = (CorreiosService) Utils.get("CORREIOS_SERVICE");
        if (correiosService == null) {
            correiosService = new CorreiosServiceDefault(context);
            Utils.put("CORREIOS_SERVICE", correiosService);
        }
        return correiosService;
    }

    @Override
    public List<Objeto> pesquisarObjetos(String username, String password,
                                         SituacaoObjeto... situacaoObjeto) throws ServiceException {
        InputStream istream = null;
        try {
            // The same client must serve every request, because its cookie store carries the login
            // session from the POST to the pending-page GET.
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet("https://www.muambator.com.br");

            // HttpUriRequest gets a response from the server
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            System.out.println("Login form get: " + response.getStatusLine());
            // Consuming the body releases the connection so the same client can issue the next
            // request.
            entity.consumeContent();

            System.out.println("Initial set of cookies:");
            List<Cookie> cookies = httpclient.getCookieStore().getCookies();
            if (cookies.isEmpty()) {
                System.out.println("None");
            } else {
                for (int i = 0; i < cookies.size(); i++) {
                    // Only the name is printed; cookie values hold session tokens
                    System.out.println("- " + cookies.get(i).getName());
                }
            }

            HttpPost httpost = new HttpPost(
                    "https://www.muambator.com.br/login/");

            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            // Requires that the first cookie set by the home page is the CSRF token. With no
            // cookies, get(0) throws IndexOutOfBoundsException, which ends in the generic
            // connection-failure ServiceException.
            nvps.add(new BasicNameValuePair("csrfmiddlewaretoken", cookies
                    .get(0).getValue()));
            nvps.add(new BasicNameValuePair("username", username));
            nvps.add(new BasicNameValuePair("password", password));

            // The credentials are form-encoded as ISO-8859-1.
            httpost.setEntity(new UrlEncodedFormEntity(nvps, "ISO-8859-1"));
            response = httpclient.execute(httpost);
            istream = response.getEntity().getContent();

            System.out.println("Login form get: " + response.getStatusLine());
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // The whole login response is read into memory so that it can be printed.
            Utils.copyStream(istream, baos);
            System.out.println(new String(baos.toByteArray()));

            System.out.println("Post logon cookies:");
            cookies = httpclient.getCookieStore().getCookies();
            if (cookies.isEmpty()) {
                System.out.println("None");
            } else {
                for (int i = 0; i < cookies.size(); i++) {
                    System.out.println("- " + cookies.get(i).getName());
                }
            }

            // HTTP GET para a URL dos pacotes
            HttpGet httpget2 = new HttpGet(
                    "https://www.muambator.com.br/pacotes/pendentes/");

            // HttpUriRequest gets a response from the server
            response = httpclient.execute(httpget2);
            entity = response.getEntity();
            // istream is reassigned here, so the finally block closes only this last stream.
            istream = entity.getContent();

            // Faz o parser da página obtida
            XMLReader xmlR = new Parser();
            HTMLMuambatorHandler htmlHandler = new HTMLMuambatorHandler();
            xmlR.setContentHandler(htmlHandler);
            InputSource is = new InputSource(istream);
            is.setEncoding("ISO-8859-1");
            xmlR.parse(is);

            // Carrega as encomendas na memória
            ImportMuambator importMuambator = htmlHandler.getImportMuambator();
            // An error detected by the handler on the parsed page is turned into a
            // ServiceException carrying that text.
            if (importMuambator.getErro() != null) {
                throw new ServiceException(importMuambator.getErro());
            }
            CorreiosService correiosService = getCorreiosService();
            int added = 0;
            for (ObjetoMuambator objetoMuambator : importMuambator
                    .getListaObjetoMuambator()) {
                Objeto objeto = correiosService.recuperarObjeto(objetoMuambator
                        .getCodigo());
                // Only codes without a stored row that has an _id are counted and inserted. For
                // example, three listed codes of which two are already stored give added = 1.
                if (objeto == null || objeto.get_id() == null) {
                    added++;
                    objeto = correiosService
                            .localizarObjetoCorreios(objetoMuambator
                                    .getCodigo());
                    // The site's tags become the local description of the newly inserted object.
                    objeto.setDescricao(objetoMuambator.getTags());
                    correiosService.inserirObjeto(objeto);
                }
            }
            // Finding zero new codes is reported as an error even when login and parsing
            // succeeded.
            if (added == 0) {
                throw new ServiceException(
                        "Não há novas encomendas para importar");
            }
            System.out.println("OK");
        } catch (ServiceException e) {
            Utils.sendErrorReport(e);
            throw e;
        } catch (Exception e) {
            Utils.sendErrorReport(e);
            throw new ServiceException(
                    "Não foi possível se conectar ao site do muambator");
        } finally {
            // A failure to close the stream is reported but does not replace an exception already
            // propagating.
            if (istream != null) {
                try {
                    istream.close();
                } catch (IOException e) {
                    Utils.sendErrorReport(e);
                }
            }
        }
        return null;
    }

}
