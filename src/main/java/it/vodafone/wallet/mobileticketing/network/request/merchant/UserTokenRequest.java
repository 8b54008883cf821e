package it.vodafone.wallet.mobileticketing.network.request.merchant;

import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.network.request.BaseRequestTask;
import it.vodafone.wallet.mobileticketing.util.Logger;

/**
 * Task per richiedere al server un token utente e l'url associato.
 */
@Deprecated
public class UserTokenRequest extends AsyncTask {

    private static final String TAG = UserTokenRequest.class.getCanonicalName();

    private TokenCallback listener;
    private String idCode;

    private String userToken;
    private String url;

    /**
     * Richiede un token alla controparte.
     *
     * @param listener la callback in cui il risultato dell'operazione sarà notificato.
     */
    public UserTokenRequest(String idCode, TokenCallback listener) {
        this.idCode = idCode;
        this.listener = listener;
    }

    /**
     * Tenta di ottenere il token e l'url dalla controparte.
     *
     * @param params nessun parametro richiesto.
     * @return TRUE se l'operazione ha avuto risultato positivo, FALSE altrimenti.
     */
    protected Boolean requestToken(Void... params) {
        try {
            String url = AppConfig.getPilotUrl() + "/CampServerWLWeb/merchants/app2web/generateUserToken";

            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            // Uri.Builder percent-encodes each query value, so idCode may contain reserved
            // characters.
            uriBuilder.appendQueryParameter("idCode", idCode);
            uriBuilder.appendQueryParameter("url_post", "abc");
            uriBuilder.appendQueryParameter("flow", "P");
            Uri uri = uriBuilder.build();

            url = uri.toString();

            Logger.debug(TAG, "doInBackground url " + url);

            HttpGet request = new HttpGet(url);

            request.addHeader("Authorization", "Basic " + BaseRequestTask.encodeCredentials());

            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(request);

            // The status code is not checked: an error body is parsed like a success and normally
            // fails on a missing element, giving false.
            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            is.close();

            String response = builder.toString();
            // the response carries the user token, so its body is not logged
            Logger.debug(TAG, "doInBackground xml received");

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder tokenBuilder = factory.newDocumentBuilder();

            Document document = tokenBuilder.parse(new InputSource(new StringReader(response)));
            Element docElement = document.getDocumentElement();

            // Both userToken and url must be present; if either element is absent the call returns
            // false and nothing partial is delivered.
            Element codeNode = (Element) docElement.getElementsByTagName("userToken").item(0);
            this.userToken = codeNode.getTextContent();

            Element urlNode = (Element) docElement.getElementsByTagName("url").item(0);
            this.url = urlNode.getTextContent();

            return true;

        } catch (Exception ex) {
            // Every failure, network or parsing, collapses into false with no detail kept.
            return false;
        }
    }

    /**
     * Notifica al ricevente l'esito dell'operazione.
     *
     * @param result TRUE se l'operazione ha avuto risultato positivo, FALSE altrimenti.
     */
    protected void deliverResult(Boolean result) {
        if (this.listener != null) {
            // Unboxing result assumes doInBackground always returns a non-null Boolean, which
            // requestToken guarantees.
            if (result)
                this.listener.onTokenReceived(this.userToken, this.url);
            else
                this.listener.onTokenReceived(null, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return requestToken((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }

    /**
     * Interfaccia per ricevere il risultato dell'operazione.
     */
    public interface TokenCallback {
        void onTokenReceived(String userToken, String url);
    }
}
