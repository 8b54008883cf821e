package it.vodafone.wallet.mobileticketing.network.request;

import android.os.AsyncTask;
import android.util.Base64;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import it.vodafone.wallet.mobileticketing.AppConfig;
import it.vodafone.wallet.mobileticketing.util.Logger;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.HttpResponse;

/**
 * Task base per inviare una richiesta XML al server web e leggerne la risposta.
 */
@Deprecated
public class BaseRequestTask extends AsyncTask {

    /**
     * Builds the Basic authentication value shared by every request class: the "user:password"
     * pair Base64-encoded. NO_WRAP keeps it on one line, since a line break would corrupt the
     * header.
     */
    public static String encodeCredentials() {
        byte[] decoded = "API_USERNAME:API_PASSWORD".getBytes();
        return Base64.encodeToString(decoded, Base64.NO_WRAP);
    }

    private static final String logTag = BaseRequestTask.class.getCanonicalName();

    private String path;
    private String body;
    private ResponseCallback callback;

    /**
     * Costruisce un nuovo task di richiesta.
     *
     * @param path     Il path del servizio al server web.
     * @param body     Il corpo della richiesta al server web.
     * @param callback La callback da richiamare in caso di risposta.
     */
    public BaseRequestTask(String path, String body, ResponseCallback callback) {
        this.callback = callback;
        this.body = body;
        this.path = path;
    }

    /**
     * Esegue in background l'invio della richiesta e la lettura della risposta dal server.
     *
     * @param params nessun parametro richiesto.
     * @return La risposta del server web, o null se non letta.
     */
    protected String fetchResponse(Void... params) {
        String response = null;

        try {
            String url = AppConfig.getPilotUrl() + this.path;
            Logger.debug(logTag, "doInBackground url " + url);

            HttpPost request = new HttpPost(url);

            // The body is always sent as XML, so callers must pass an XML document in body.
            request.setHeader("Content-Type", "application/xml");
            request.addHeader("Authorization", "Basic " + encodeCredentials());
            request.setEntity(new StringEntity(this.body, "UTF-8"));

            DefaultHttpClient client = new DefaultHttpClient();
            HttpResponse httpResponse = client.execute(request);

            if (this.callback != null) {
                InputStream is = httpResponse.getEntity().getContent();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                StringBuilder builder = new StringBuilder();
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }
                is.close();

                response = builder.toString();
                Logger.debug(logTag, "doInBackground responseXml " + response);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return response;
    }

    /**
     * Passa al ricevente i risultati ricevuti dal server web.
     *
     * @param response la risposta del server web.
     */
    protected void deliverResponse(String response) {
        if (this.callback != null) {
            this.callback.onResponse(response);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The varargs array from execute is cast to Void[]; callers must pass a Void array, as
        // OneShotPurchaseRequest does: on this raw AsyncTask an empty execute() passes Object[].
        return fetchResponse((Void[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread after the background work, so the callback may touch views; it
        // receives null on any failure.
        deliverResponse((String) result);
    }

    /**
     * Interfaccia che deve essere implementata dai riceventi
     * per ricevere la risposta dal server web.
     */
    public interface ResponseCallback {
        void onResponse(String response);
    }
}
