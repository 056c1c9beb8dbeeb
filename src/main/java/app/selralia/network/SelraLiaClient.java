/*
 * Talks to a PIN delivery server through three endpoints appended to the given base URL, each sent
 * as a JSON POST. The two methods that return data follow one path: build the body, submit it,
 * parse it with JsonResponseParser, then let hasError and extractErrorCode turn a missing or
 * non-zero ErrorCode into an exception. Their catch blocks map ATError to code -1, pass an
 * already-built SelraLiaApiException through unchanged, and turn anything else into the default
 * exception. ackDecryption reports a result and discards both the response and any failure.
 */
package app.selralia.network;

import com.dramevik.selralia.api.model.SelraLiaApiException;
import com.dramevik.selralia.api.util.network.ATError;
import com.dramevik.selralia.api.util.network.OkHttpJsonBodyManager;
import com.dramevik.selralia.api.util.network.OkHttpManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends JSON POST requests to the smart PIN server and returns the server's "d" object as a map.
 * Every failure reaches the caller as SelraLiaApiException, except in ackDecryption.
 */
public class SelraLiaClient {


    public Map initPinDelivery(String serverURL, String CardholderIdentifier, String RequestReference, String IssuerReference, String ProviderID, String base64Signature, String ServiceType, String language, String time) throws SelraLiaApiException {
        try {
            Map jsonMap = new HashMap();
            jsonMap.put("CardholderIdentifier", CardholderIdentifier);
            jsonMap.put("RequestReference", RequestReference);
            jsonMap.put("IssuerReference", IssuerReference);
            jsonMap.put("ProviderID", ProviderID);
            jsonMap.put("Base64Signature", base64Signature);
            jsonMap.put("Language", language);
            jsonMap.put("ServiceType", ServiceType);
            jsonMap.put("TIME", time);

            OkHttpJsonBodyManager okHttpTrustedManager = new OkHttpJsonBodyManager(serverURL + "/InitPINDelivery");
            // All request fields go as a single map under the "token" parameter, unlike
            // getPinWithKey, which adds each field as its own top-level parameter.
            okHttpTrustedManager.addParameter("token", jsonMap);

            String responseString = okHttpTrustedManager.submit(OkHttpManager.Method.POST);

            // A body that fails to parse gives an empty map here, so hasError reports an error and
            // the exception carries code 106.
            Map responseMap = JsonResponseParser.parseResponse(responseString);

            // This is thrown inside the try, so the catch below sees it and rethrows it as is
            // instead of replacing it with the default.
            if (hasError(responseMap))
                throw new SelraLiaApiException(extractErrorCode(responseMap));

            return responseMap;

        } catch (Exception e) {

            e.printStackTrace();
            // Any ATError becomes code -1, whatever its own details; this check runs before the
            // SelraLiaApiException test.
            if (e instanceof ATError) {
                throw new SelraLiaApiException(-1);
            }
            if (e instanceof SelraLiaApiException) {
                throw (SelraLiaApiException) e;
            }
            throw SelraLiaApiException.getDefaultException();
        }
    }

    // A missing error code counts as an error; only 0 means success.
    public final boolean hasError(Map responseMap) {
        try {
            // The cast fails for a non-Integer value, such as "0" sent as a string, and the catch
            // then reports an error. Only an Integer 0 gives false.
            Integer errorCode = (Integer) responseMap.get("ErrorCode");
            return errorCode == null || errorCode != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public Map getPinWithKey(String serverURL, String sessionID, String base64EncryptedSessionKey) throws SelraLiaApiException {
        try {
            OkHttpJsonBodyManager okHttpTrustedManager = new OkHttpJsonBodyManager(serverURL + "/GetPINWithKey");
            okHttpTrustedManager.addParameter("Base64EncryptedSessionKey", base64EncryptedSessionKey);
            okHttpTrustedManager.addParameter("SessionId", sessionID);

            String responseString = okHttpTrustedManager.submit(OkHttpManager.Method.POST);

            Map responseMap = JsonResponseParser.parseResponse(responseString);

            if (hasError(responseMap)) {
                throw new SelraLiaApiException(extractErrorCode(responseMap));
            }
            return responseMap;
        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof ATError) {
                throw new SelraLiaApiException(-1);
            }
            if (e instanceof SelraLiaApiException) {
                throw (SelraLiaApiException) e;
            }
            throw SelraLiaApiException.getDefaultException();
        }
    }

    /**
     * Fire-and-forget acknowledgement: nothing is returned and every exception is printed and
     * dropped, so callers cannot learn whether the server received it.
     */
    public void ackDecryption(String serverURL, String sessionID, boolean success) {
        try {
            OkHttpJsonBodyManager okHttpTrustedManager = new OkHttpJsonBodyManager(serverURL + "/AckDecryption");
            okHttpTrustedManager.addParameter("SessionId", sessionID);
            okHttpTrustedManager.addParameter("Success", success);
            // Only this request sets a retry limit; the other two requests leave it unset on their
            // manager.
            okHttpTrustedManager.setMaxRetry(2);

            okHttpTrustedManager.submit(OkHttpManager.Method.POST);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Falls back to error code 106 when the response carries no usable code.
    public final int extractErrorCode(Map responseMap) {
        try {
            // A non-Integer code fails the cast and also ends in 106. An Integer is returned as
            // is, so calling this on a success response would return 0.
            Integer errorCode = (Integer) responseMap.get("ErrorCode");
            return errorCode != null ? errorCode : 106;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 106;
    }

}
