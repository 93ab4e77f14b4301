/*
 * Wraps a single shared AndroidHttpClient used for GET and POST requests, kept in static fields.
 * getInstance creates the wrapper on first use or when renew is true. The constructor releases any
 * previous client before replacing the static one. Both getConnectionStream overloads require
 * network connectivity and try up to 10 times, replacing the shared client after each failure.
 * They reject status codes of 400 and above and return a buffered body stream. releaseConnection
 * closes the current client and shuts down its connection manager.
 */
package br.com.dranotia.android.rastreiocorreios.util;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import br.com.dranotia.android.rastreiocorreios.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtil
{

    private static final String TAG = "HttpUtil";
    private static HttpUtil httpUtil;
    private HttpParams httpParameters;
    /**
     * Static, so renewing through newClientInstance changes the client that every later execute
     * call uses, including the next iteration of a retry loop.
     */
    private static AndroidHttpClient httpClient;
    private Context context;

    private HttpUtil(AndroidHttpClient httpClient)
    {

        this.httpParameters = new BasicHttpParams();

        // 5 s to open a connection, 15 s to wait for data, and a 1 s linger on close. Only the GET
        // overload attaches these parameters to its request.
        int timeoutConnection = 5000; // 5s
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);

        int timeoutSocket = 15000; // 15seg
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpConnectionParams.setTcpNoDelay(httpParameters, true);
        HttpConnectionParams.setStaleCheckingEnabled(httpParameters, true);
        HttpConnectionParams.setLinger(httpParameters, 1);
        
        // releaseConnection acts on the static field, which still holds the old client at this
        // point, so the old client is closed before the new one is stored.
        if(HttpUtil.httpClient != null){
        	releaseConnection();
        }

        HttpUtil.httpClient = httpClient;
    }

    public static HttpUtil getInstance(Context context, boolean renew){
    
    	// renew = true forces a fresh client even when one exists.
    	if(HttpUtil.httpUtil == null || renew){
    		newClientInstance(context);
    	}
    	
    	return HttpUtil.httpUtil;
    }
    
    private static void newClientInstance(Context context){
    	AndroidHttpClient httpClient = AndroidHttpClient.newInstance("pesquisaCorreios", context);
    	httpUtil = new HttpUtil(httpClient);
    }
    
    public InputStream getConnectionStream(URL url, Context context, String... range) throws Exception
    {

        if (!Utils.isNetworkConnected(context))
        {
            throw new ConnectException(context.getString(R.string.msg_sem_acesso_internet));
        }

        HttpResponse response = null;

        // Each failed attempt replaces the client and decrements the counter, and a success breaks
        // out. After 10 straight failures, response stays null.
        int tentativas = 10;

        while (tentativas > 0)
        {

            try
            {
                // A new HttpGet is built on each attempt; the retried request goes out on the
                // renewed client.
                HttpGet get = new HttpGet(url.toURI());
                get.setHeader("Cache-Control", "no-cache");
                get.setParams(httpParameters);

                response = httpClient.execute(get);
                
                break;

            }
            catch (Throwable e)
            {
            	e.printStackTrace();
            	renewClient(context);
            }
            tentativas --;
        }

        if (response == null)
        {
            throw new Exception("Falha ao conectar");
        }

        failOnErrorStatus(response);

        // The caller owns this stream and must read or close it to free the connection.
        return new BufferedInputStream(response.getEntity().getContent(), 4096);
    }

    public InputStream getConnectionStream(HttpPost httpPost, Context context) throws Exception
    {

        if (!Utils.isNetworkConnected(context))
        {
            throw new ConnectException(context.getString(R.string.msg_sem_acesso_internet));
        }

        HttpResponse response = null;

        int tentativas = 10;

        // The same HttpPost object is reused on every attempt.
        httpPost.setHeader("Cache-Control", "no-cache");
        
        while (tentativas > 0)
        {

            try
            {
            	response = httpClient.execute(httpPost);
                break;

            }
            catch (Throwable e)
            {
            	e.printStackTrace();
            	renewClient(context);
            	
            }

            tentativas--;

        }

        if (response == null)
        {
            throw new Exception("Falha ao conectar");
        }

        failOnErrorStatus(response);

        return new BufferedInputStream(response.getEntity().getContent(), 1024);
    }

    /** An error status such as 404 or 500 fails the request; its page is not handed on as content. */
    @SuppressWarnings("deprecation")
    private void failOnErrorStatus(HttpResponse response) throws Exception
    {
        if (response.getStatusLine().getStatusCode() >= 400)
        {
            // The body is read out before throwing so the connection is not left holding an unread
            // entity.
            response.getEntity().consumeContent();
            throw new Exception("Falha ao conectar: " + response.getStatusLine());
        }
    }

    public AndroidHttpClient getHttpClient(){
    	return httpClient;
    }
    
    /**
     * Replaces both the singleton and the static client; the current instance keeps working
     * because it reads the static client.
     */
    private void renewClient(Context context){
    	Log.i(TAG, ">>>>>>>>>>> Renovando Http Util");    	
    	newClientInstance(context);
    }
    
    @SuppressWarnings("deprecation")
	public void releaseConnection()
    {
    	Log.i(TAG, ">>>>>>>>>>> Encerrando Http Util");
    	// Closes the client, then also shuts down its connection manager if present.
    	httpClient.close();
        ClientConnectionManager manager = httpClient.getConnectionManager();
    	
        if (manager != null)
        {
            manager.closeExpiredConnections();
            manager.shutdown();
        }
    }

}
