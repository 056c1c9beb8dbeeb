package com.dramevik.selralia.api.model;

import app.selralia.network.SelraLiaClient;

import com.dramevik.selralia.api.util.HandlerUtil;
import com.dramevik.selralia.api.util.network.OkHttpJsonBodyManager;
import com.dramevik.selralia.api.util.network.OkHttpManager;
import com.dramevik.selralia.api.util.security.CryptoUtil;

import java.security.Key;
import java.security.PublicKey;
import java.util.Map;

public class SelraLiaApiManager {

    public int timeToReadPin = 30;
    public String baseUrl;
    public String sessionId;

    /**
     * Reads a PIN container of the form: one format digit (must be 1), one hex digit giving the
     * PIN length (4 to 14), then the PIN itself.
     */
    public final String extractPin(String pinWithHeader) throws Exception {
        // Two characters are needed for the header alone.
        if (pinWithHeader.length() < 2) {
            throw new Exception("Pin data too short");
        }
        final String formatString = pinWithHeader.substring(0, 1);
        final String lengthString = pinWithHeader.substring(1, 2);
        // The format digit is parsed as decimal and the length digit as hex. A non-digit throws
        // NumberFormatException.
        int format = Integer.parseInt(formatString);
        int length = Integer.parseInt(lengthString, 16);
        if (format == 1) {
            if (4 <= length && length <= 14) {
                // Example: "141234FF" gives format 1 and length 4, so the PIN is "1234". A string
                // shorter than 2 + length makes substring throw.
                String pin = pinWithHeader.substring(2, 2 + length);
                return pin;
            } else {
                throw new Exception("Invalid length :" + length );

            }
        } else {

            throw new Exception("Invalid format :" + format);

        }
    }

    /**
     * Performs a synchronous request to get a PIN from the SelraLia server, sends it a fresh AES key
     * encrypted with the server's RSA public key and decrypts the returned PIN container.
     * The server is told whether the decryption succeeded.
     *
     * @param baseURL : Base URL for SelraLia server
     * @return the decrypted PIN
     * @throws SelraLiaApiException on any failure; the default exception when the cause is another error
     */
    public String getPin(String baseURL, String clientID, String certificateID, String phoneNumber, String requestType, String language, String smsDialect, String publicKeyId, String pinContainerHeader) throws SelraLiaApiException {
        try {
            SelraLiaClient selraLiaClient = new SelraLiaClient();

            // This first call returns the session, the read time and the server's RSA key as PEM.
            Map<String, Object> initPinDeliveryMap = selraLiaClient.initPinDelivery( baseURL, clientID, certificateID, phoneNumber, requestType, language, smsDialect, publicKeyId, pinContainerHeader);
            this.baseUrl = baseURL;
            sessionId = (String)  initPinDeliveryMap.get("SessionId");

            // A missing TimeToReadPIN unboxes null and throws. The outer catch turns that into the
            // default exception.
            timeToReadPin = (Integer) initPinDeliveryMap.get("TimeToReadPIN");

            String publicKeyPEM = (String) initPinDeliveryMap.get("PublicKeyPEM");

            // Generate AES Key
            Key secretAESKey = CryptoUtil.generateAESSecretKey(256);

            String base64String = null;

            PublicKey publicRSAKey = CryptoUtil.loadPublicKey(publicKeyPEM);
            byte[] encryptedAES = CryptoUtil.RSAEncrypt(secretAESKey.getEncoded(),publicRSAKey);

            base64String = CryptoUtil.byteToBase64(encryptedAES);

            Map<String, Object> pinResponse = selraLiaClient.getPinWithKey(baseURL, sessionId, base64String);

            String pinContainerBase64 = (String) pinResponse.get("Base64EncryptedPIN");
            String initializationVectorBase64 = (String) pinResponse.get("Base64IV");

            String pinContainer = null;
            String hexPin = "";
            try {
                // The decrypted bytes are turned into hex, so the header digits and PIN are hex
                // characters.
                pinContainer = CryptoUtil.bytesToHex(
                        CryptoUtil.AESDecrypt(
                                CryptoUtil.base64ToBytes(pinContainerBase64),
                                secretAESKey.getEncoded(),
                                CryptoUtil.base64ToBytes(initializationVectorBase64)
                        ));
                hexPin = extractPin(pinContainer);
                // An empty PIN is also reported to the server as a failed decryption, because the
                // catch below handles this throw too.
                if (hexPin == null || hexPin.length() <= 0) {
                    throw SelraLiaApiException.getDefaultException();
                }
                // If this acknowledgement itself throws, the catch below sends a failed
                // acknowledgement as well.
                selraLiaClient.ackDecryption(baseURL, sessionId, true);

                return hexPin;
            } catch (Exception e) {
                // cryptography is gone wrong . Notify server that PIN is not readable
                selraLiaClient.ackDecryption(baseURL, sessionId, false);
                // Rethrown so the outer catch can map it to a SelraLiaApiException.
                throw e;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // SelraLia errors keep their own code. Any other exception becomes the default
            // exception.
            if (e instanceof SelraLiaApiException) {
                throw (SelraLiaApiException) e;
            }
            throw SelraLiaApiException.getDefaultException();
        }
    }

    /**
     * Runs {@link #getPin} on a new thread and reports the PIN or the error to the callback on the
     * UI thread.
     *
     * @param callback : Callback which will be called with pin or error
     */
    public void getPinAsync(final String baseURL, final String clientID, final String certificateID, final String phoneNumber, final String requestType, final String language, final String smsDialect, final String publicKeyId, final String pinContainerHeader, final SelraLiaApiCallback callback) {
        // Runs off the calling thread because getPin blocks on network calls.
        new Thread() {
            @Override
            public void run() {
                try {
                    final String pin = getPin(baseURL, clientID, certificateID, phoneNumber, requestType, language, smsDialect, publicKeyId, pinContainerHeader);
                    // With a null callback, the result is dropped.
                    if (callback != null) {
                        // Both results are delivered on the UI thread.
                        HandlerUtil.getUIHandler().post(() -> {
                            callback.onSuccess(pin);
                        });
                    }
                } catch (final SelraLiaApiException e) {
                    // getPin maps every exception to SelraLiaApiException, so this catch receives
                    // all failures.
                    if (callback != null) {
                        HandlerUtil.getUIHandler().post(() -> {
                            callback.onError(e);
                        });
                    }
                }
            }
        }.start();
    }

    /**
     * @return the time to read the PIN as reported by the server, 30 before any PIN was requested
     */
    public int getTimeToReadPIN() {
        return timeToReadPin;
    }

    /**
     * Tells the server that the PIN was displayed to the user. Does nothing before a PIN was
     * requested; errors are only logged.
     */
    public void pinWasDisplayed() {
        if (baseUrl != null && sessionId != null) {
            try {
                // Uses the base URL and session stored by the last getPin call.
                OkHttpJsonBodyManager httpManager = new OkHttpJsonBodyManager(baseUrl + "/PINWasDisplayed");

                httpManager.addParameter("SessionId", sessionId);
                httpManager.setMaxRetry(2);
                httpManager.submit(OkHttpManager.Method.POST);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs the notification on a new thread. Any exception is only printed, never reported to the
     * caller.
     */
    public void pinWasDisplayedAsync() {
        new Thread() {
            @Override
            public void run() {
                try {
                    pinWasDisplayed();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public interface SelraLiaApiCallback {
        void onSuccess(String pin);

        void onError(SelraLiaApiException e);
    }
}
