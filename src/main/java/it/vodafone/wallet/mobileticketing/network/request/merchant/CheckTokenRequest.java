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
 * Task per controllare con il server un token ricevuto dalla controparte.
 */
@Deprecated
public class CheckTokenRequest extends AsyncTask {

    private static final String TAG = CheckTokenRequest.class.getCanonicalName();

    private CheckCallback listener;
    private String userToken;
    private String idCode;

    private String url;

    /**
     * Controlla il token con la controparte.
     *
     * @param userToken il token da controllare.
     * @param listener  l'oggetto per ricevere la risposta della controparte.
     */
    public CheckTokenRequest(String idCode, String userToken, CheckCallback listener) {
        this.userToken = userToken;
        this.idCode = idCode;
        this.listener = listener;
    }

    /**
     * Controlla l'esito del token con la controparte.
     *
     * @param params nessun parametro richiesto.
     * @return TRUE se l'operazione ha avuto risultato positivo, FALSE altrimenti.
     */
    protected Boolean checkToken(Void... params) {
        try {
            String url = AppConfig.getPilotUrl() + "/CampServerWLWeb/merchants/app2web/checkUserToken";

            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            // The token is placed in the query string, hence the query is stripped from the logged
            // address below.
            uriBuilder.appendQueryParameter("userToken", this.userToken);
            uriBuilder.appendQueryParameter("idCode", idCode);
            Uri uri = uriBuilder.build();

            url = uri.toString();

            // the query carries the user token, so only the address without it is logged
            Logger.debug(TAG, "doInBackground url " + uri.buildUpon().clearQuery().build().toString());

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
            Logger.debug(TAG, "doInBackground xml " + response);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder checkBuilder = factory.newDocumentBuilder();

            Document document = checkBuilder.parse(new InputSource(new StringReader(response)));
            Element docElement = document.getDocumentElement();


            // A dtoError root still counts as success: the callback gets the token back with url
            // left null, so receivers must treat a null url on a non-null token as a rejected
            // check.
            if (!docElement.getTagName().equals("dtoError")) {
                Element urlNode = (Element) docElement.getElementsByTagName("url").item(0);

                // Without a url element this throws and the whole check is reported as failed with
                // both values null.
                this.url = urlNode.getTextContent();
            }

            return true;

        } catch (Exception ex) {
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
            // On success the token echoed back is the one passed in, not one read from the
            // response.
            if (result)
                this.listener.onCheckResult(this.userToken, this.url);
            else
                this.listener.onCheckResult(null, null);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return checkToken((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverResult((Boolean) result);
    }

    /**
     * Interfaccia per ricevere il risultato dell'operazione.
     */
    public interface CheckCallback {
        void onCheckResult(String token, String url);
    }
}
