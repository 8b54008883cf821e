/*
 * Builds an XML one-shot purchase item from the five stored strings, posts it asynchronously
 * through BaseRequestTask, and turns the server's XML reply into a status code, message,
 * transaction id and QR code for a ResultCallback. send must be called first, because it stores
 * the listener that onResponse later uses. It also registers this object as the response callback
 * only when that listener is non-null. Failures while building the request are reported
 * synchronously from send, and failures while reading the reply are reported from onResponse on
 * the main thread; both report four nulls.
 */
package it.vodafone.wallet.mobileticketing.network.request.merchant;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import it.vodafone.wallet.mobileticketing.network.request.BaseRequestTask;

/**
 * Richiesta di acquisto one-shot di un bene o servizio inviata al server.
 */
@Deprecated
public class OneShotPurchaseRequest implements BaseRequestTask.ResponseCallback {

    /**
     * Set by send. onResponse dereferences it without a null check, which holds because
     * BaseRequestTask receives this object as callback only when the listener is non-null.
     */
    private ResultCallback listener;

    /**
     * Stored unchanged; each of these becomes the text or attribute of the dtoOneShotItem element
     * built in send.
     */
    private String title;
    private String shortDescription;
    private String longDescription;
    private String price;
    private String imageUrl;

    /**
     * Costruisce la richiesta di acquisto di un bene o servizio.
     *
     * @param title            il titolo.
     * @param shortDescription la descrizione corta.
     * @param longDescription  la descrizione lunga.
     * @param price            il prezzo del bene o servizio.
     * @param imageUrl         l'url dell'immagine.
     */
    public OneShotPurchaseRequest(String title, String shortDescription,
                                  String longDescription, String price, String imageUrl) {

        this.title = title;
        this.shortDescription = shortDescription;
        this.longDescription = longDescription;
        this.price = price;
        this.imageUrl = imageUrl;
    }

    /**
     * Invia la richiesta al server.
     *
     * @param listener la callback con il risultato dell'operazione.
     */
    public void send(ResultCallback listener) {
        String url = "/CampServerWLWeb/merchants/merchant/qrcode_oneshot";
        try {
            // Assigned first inside the try so that the catch block can report a failure from any
            // later step, including a null price.
            this.listener = listener;

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document requestDoc = builder.newDocument();

            Element itemElem = requestDoc.createElement("dtoOneShotItem");

            // A decimal comma becomes a dot, so "2,50" is sent as "2.50"; a null price throws here
            // and ends in the four-null callback.
            itemElem.setAttribute("price", this.price.replace(",", "."));
            itemElem.setAttribute("currency", "EUR");

            requestDoc.appendChild(itemElem);

            Element titleElem = requestDoc.createElement("title");
            titleElem.appendChild(requestDoc.createTextNode(this.title));
            itemElem.appendChild(titleElem);

            Element shortDescrElem = requestDoc.createElement("shortDescription");
            shortDescrElem.appendChild(requestDoc.createTextNode(this.shortDescription));
            itemElem.appendChild(shortDescrElem);

            Element longDescrElem = requestDoc.createElement("longDescription");
            longDescrElem.appendChild(requestDoc.createTextNode(this.longDescription));
            itemElem.appendChild(longDescrElem);

            Element imgLrlElem = requestDoc.createElement("imgUrl");
            imgLrlElem.appendChild(requestDoc.createTextNode(this.imageUrl));
            itemElem.appendChild(imgLrlElem);

            TransformerFactory transFactory = TransformerFactory.newInstance();
            Transformer trans = transFactory.newTransformer();

            trans.setOutputProperty(OutputKeys.VERSION, "1.0");
            trans.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            trans.setOutputProperty(OutputKeys.STANDALONE, "yes");
            // The serialized body declares UTF-8, matching the UTF-8 entity that BaseRequestTask
            // posts.
            trans.setOutputProperty(OutputKeys.INDENT, "yes");

            StringWriter writer = new StringWriter();
            StreamResult result = new StreamResult(writer);

            trans.transform(new DOMSource(requestDoc), result);
            String body = writer.toString();

            // Passing null when there is no listener makes BaseRequestTask skip reading the
            // response body, so onResponse never runs.
            BaseRequestTask httpRequest = new BaseRequestTask(url, body, this.listener != null ? this : null);
            // The explicit Void array is required because BaseRequestTask.doInBackground casts its
            // parameter array to Void[].
            httpRequest.execute(new Void[0]);

        } catch (Exception ex) {
            if (this.listener != null)
                this.listener.onResult(null, null, null, null);
        }
    }

    /**
     * Gestisce la risposta del server alla richiesta.
     *
     * @param response la risposta alla richiesta.
     */
    @Override
    public void onResponse(String response) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();

            // A null response from a failed fetch, or malformed XML, throws here and is handled by
            // the catch.
            Document document = builder.parse(new InputSource(new StringReader(response)));
            Element docElement = document.getDocumentElement();

            // getAttribute yields an empty string, not null, when paymentItemId is absent.
            String transId = docElement.getAttribute("paymentItemId");
            // item(0) is null when an element is missing, so getTextContent throws and all four
            // values are reported as null; nothing is delivered partially.
            Element statusCodeElem = (Element) docElement.getElementsByTagName("statusCode").item(0);
            String statusCode = statusCodeElem.getTextContent();
            Element statusMsgElem = (Element) docElement.getElementsByTagName("statusMsg").item(0);
            String statusMsg = statusMsgElem.getTextContent();
            Element qrCodeElem = (Element) docElement.getElementsByTagName("qrCode").item(0);
            String qrCode = qrCodeElem.getTextContent();

            this.listener.onResult(statusCode, statusMsg, transId, qrCode);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.listener.onResult(null, null, null, null);
        }
    }

    /**
     * Interfaccia per ricevere il risultato dell'operazione.
     */
    public interface ResultCallback {
        /**
         * Four null arguments signal failure. On success, statusCode, statusMsg and qrCode are
         * element texts and transId is the paymentItemId attribute.
         */
        void onResult(String statusCode, String statusMsg, String transId, String qrCode);
    }
}
