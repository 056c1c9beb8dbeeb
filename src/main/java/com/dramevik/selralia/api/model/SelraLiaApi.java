/*
 * Wraps four POST endpoints for a PIN delivery session, each built from the given base URL plus a
 * fixed path. initPINDelivery and getPINWithKey send JSON bodies and parse the reply through
 * SelraLiaApiParser. They return the reply only when its ErrorCode is integer 0 and otherwise
 * raise SelraLiaApiException. ackDecryption and pinWasDisplayed send a notification and report
 * nothing back to the caller. No state is kept between calls, and each call builds its own request
 * manager.
 */
package com.dramevik.selralia.api.model;

import com.dramevik.selralia.api.util.network.ATError;
import com.dramevik.selralia.api.util.network.OkHttpJsonBodyManager;
import com.dramevik.selralia.api.util.network.OkHttpManager;

import java.util.HashMap;
import java.util.Map;

class SelraLiaApi {
    SelraLiaApi() {
    }

    /**
     * The eight request fields go into one map, which is sent as a single nested "token" parameter
     * rather than as top-level fields.
     */
    Map<String, Object> initPINDelivery(String baseUrl, String cardholderIdentifier, String requestReference, String issuerReference, String providerId, String base64Signature, String serviceType, String language, String time) throws SelraLiaApiException {
        try {
            Map tokenMap = new HashMap();
            tokenMap.put("CardholderIdentifier", cardholderIdentifier);
            tokenMap.put("RequestReference", requestReference);
            tokenMap.put("IssuerReference", issuerReference);
            tokenMap.put("ProviderID", providerId);
            tokenMap.put("Base64Signature", base64Signature);
            tokenMap.put("Language", language);
            tokenMap.put("ServiceType", serviceType);
            tokenMap.put("TIME", time);
            OkHttpJsonBodyManager manager = new OkHttpJsonBodyManager(baseUrl + "/InitPINDelivery");
            manager.addParameter("token", tokenMap);
            Map response = SelraLiaApiParser.parseResponse(manager.submit(OkHttpManager.Method.POST));
            // A reply that fails to parse comes back as an empty map, so it counts as an error
            // here and getErrorCode falls back to 106.
            if (this.isErrorResponse(response)) {
                throw new SelraLiaApiException(this.getErrorCode(response));
            } else {
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ATError) {
                throw new SelraLiaApiException(-1);
            } else if (e instanceof SelraLiaApiException) {
                throw (SelraLiaApiException) e;
            } else {
                throw SelraLiaApiException.getDefaultException();
            }
        }
    }

    /**
     * Request and response handling match initPINDelivery, except that the two session fields are
     * sent as top-level parameters.
     */
    Map<String, Object> getPINWithKey(String baseUrl, String sessionId, String base64EncryptedSessionKey) throws SelraLiaApiException {
        try {
            OkHttpJsonBodyManager manager = new OkHttpJsonBodyManager(baseUrl + "/GetPINWithKey");
            manager.addParameter("Base64EncryptedSessionKey", base64EncryptedSessionKey);
            manager.addParameter("SessionId", sessionId);
            Map response = SelraLiaApiParser.parseResponse(manager.submit(OkHttpManager.Method.POST));
            if (this.isErrorResponse(response)) {
                throw new SelraLiaApiException(this.getErrorCode(response));
            } else {
                return response;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ATError) {
                throw new SelraLiaApiException(-1);
            } else if (e instanceof SelraLiaApiException) {
                throw (SelraLiaApiException) e;
            } else {
                throw SelraLiaApiException.getDefaultException();
            }
        }
    }

    /**
     * Failures are only printed and never thrown, so the caller gets no signal when this
     * notification does not go through.
     */
    void ackDecryption(String baseUrl, String sessionId, boolean success) {
        try {
            OkHttpJsonBodyManager manager = new OkHttpJsonBodyManager(baseUrl + "/AckDecryption");
            manager.addParameter("SessionId", sessionId);
            manager.addParameter("Success", success);
            manager.setMaxRetry(2);
            manager.submit(OkHttpManager.Method.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * This follows the ackDecryption pattern but sends only the session id.
     */
    void pinWasDisplayed(String baseUrl, String sessionId) {
        try {
            OkHttpJsonBodyManager manager = new OkHttpJsonBodyManager(baseUrl + "/PINWasDisplayed");
            manager.addParameter("SessionId", sessionId);
            manager.setMaxRetry(2);
            manager.submit(OkHttpManager.Method.POST);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only an ErrorCode that is an Integer equal to 0 counts as success. A missing key, a null
     * value, or a non-Integer value all leave isError true, since the failed cast is caught.
     */
    private boolean isErrorResponse(Map<String, Object> response) {
        boolean isError = true;

        try {
            Integer errorCode = (Integer) response.get("ErrorCode");
            if (errorCode != null && errorCode == 0) {
                isError = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isError;
    }

    /**
     * Returns the Integer ErrorCode when present, and 106 otherwise. For example,
     * {"ErrorCode":"5"} gives 106, because a String fails the Integer cast.
     */
    private int getErrorCode(Map<String, Object> response) {
        int code = 106;

        try {
            Integer errorCode = (Integer) response.get("ErrorCode");
            if (errorCode != null) {
                code = errorCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return code;
    }
}
