/*
 * Defines a checked exception that pairs a numeric SelraLia error code with a fixed English text
 * chosen by a switch. The constructor stores the code in a public field and passes the text up as
 * the exception message.
 */
package com.dramevik.selralia.api.model;

/**
 * Checked error for SelraLia calls. errorCode keeps the numeric code, and the message is its
 * describeCode text.
 */
public class SelraLiaApiException extends Exception {

    public int errorCode = 0;

    public SelraLiaApiException(int errorCode) {
        super(describeCode(errorCode));
        this.errorCode = errorCode;
    }

    public static SelraLiaApiException getDefaultException() {
        // Code 106 has no case in describeCode, so this exception's message is the fallback
        // "Technical Error".
        return new SelraLiaApiException(106);
    }

    @Override
    public String getMessage() {
        return super.getMessage();
    }

    public static String describeCode(int code) {
        // Codes without a case, such as 105, 106 or any other value, all fall to the default text.
        switch (code) {
            case -1:
                return "Network issues";
            case 100:
                return "No request";
            case 101:
                return "Wrong Issuer";
            case 102:
                return "Expired request";
            case 103:
                return "Wrong MAC";
            case 104:
                return "Wrong Time";
            case 107:
                return "Missing Parameters";
            case 108:
                return "Wrong Keyword Final";
            case 109:
                return "User did not see PIN";
            case 110:
                return "Request Completed";
            case 111:
                return "Unsupported browser";
            default:
                return "Technical Error";

        }
    }
}
