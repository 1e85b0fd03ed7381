// Stand-in for the Play billing client (Google Play can't be reached here): a purchase, read from the store's signed
// JSON. The stand-in owns none; only a test builds one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }

    private final String originalJson;
    private final String signature;
    private final JSONObject datos;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.datos = new JSONObject(originalJson);
    }

    /**
     * Gives the JSON purchaseState as stored, 0 when it is missing, whereas the library gives
     * PENDING for a stored 4 and PURCHASED for anything else.
     */
    public int getPurchaseState() {
        return datos.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE);
    }

    public String getPurchaseToken() {
        return datos.optString("purchaseToken");
    }

    public String getSku() {
        return datos.optString("productId");
    }

    public String getDeveloperPayload() {
        return datos.optString("developerPayload");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
