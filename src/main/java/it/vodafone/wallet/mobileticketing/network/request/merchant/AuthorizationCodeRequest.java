package it.vodafone.wallet.mobileticketing.network.request.merchant;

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
 * Task per ricevere dal server il codice di autorizzazione di una transazione.
 */
@Deprecated
public class AuthorizationCodeRequest extends AsyncTask {

    private static final String TAG = AuthorizationCodeRequest.class.getCanonicalName();

    private CodeCallback listener;
    private String transactionId;

    private String authorizationCode;

    /**
     * Ricevi codice con transactionId
     *
     * @param listener la callback con l'esito dell'operazione.
     */
    public AuthorizationCodeRequest(String transactionId, CodeCallback listener) {
        this.listener = listener;
        this.transactionId = transactionId;
    }

    /**
     * Cerca di evincere il codice richiesto.
     *
     * @param params nessun prametro richiesto.
     * @return TRUE se l'operazione va in porto, FALSE altrimenti.
     */
    protected Boolean fetchCode(Void... params) {
        try {
            // transactionId is appended as a raw path segment without encoding, so it must not
            // contain characters such as "/" or "?".
            String url = AppConfig.getPilotUrl() + "/CampServerWLWeb/jaxrs/transactions/qrcodeApp2App/" + this.transactionId;

            Logger.debug(TAG, "doInBackground url " + url);

            HttpGet request = new HttpGet(url);

            request.addHeader("Authorization", "Basic " + BaseRequestTask.encodeCredentials());

            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(request);

            InputStream is = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));

            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            is.close();

            String response = builder.toString();
            // the response carries the authorization code, so its body is not logged
            Logger.debug(TAG, "doInBackground xml received");

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builderDoc = factory.newDocumentBuilder();

            Document document = builderDoc.parse(new InputSource(new StringReader(response)));
            Element docElement = document.getDocumentElement();

            // The element name uses an underscore, unlike the camel-case names of the other
            // responses.
            Element codeNode = (Element) docElement.getElementsByTagName("authorization_code").item(0);
            this.authorizationCode = codeNode.getTextContent();

            return true;

        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Notifica all'ascoltatore l'esito dell'operazione.
     *
     * @param result TRUE se la ricezione ha avuto buon esito, FALSE altrimenti.
     */
    protected void deliverResult(Boolean result) {
        if (this.listener != null)
            this.listener.onCode(result ? this.authorizationCode : null);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchCode((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }

    /**
     * Interfaccia per ricevere l'esito della richiesta.
     */
    public interface CodeCallback {
        void onCode(String code);
    }
}
