package ticketing.remote.service.api;

import android.os.Bundle;

// The calls that the wallet app makes on the ticketing app; each answers a Bundle with a
// "resultCode" (0, or a negative error) and, for getTicketImage, the PNG bytes as "imageData".
interface RemoteServiceInterface {
    Bundle getStatus();
    Bundle getTicketStatus(String externalTicketId);
    Bundle getTicketImage(String externalTicketId, boolean fullImage);
    Bundle clearData(String params);
}
