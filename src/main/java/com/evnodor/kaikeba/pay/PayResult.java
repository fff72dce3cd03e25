/*
 * Splits a payment reply on ';' and keeps the values of resultStatus and result. Other parts such
 * as memo are ignored, and a null reply leaves both null.
 */
package com.evnodor.kaikeba.pay;

/**
 * The answer of an Alipay payment: "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                resultStatus = valueOf(part);
            } else if (part.startsWith("result")) {
                result = valueOf(part);
            }
        }
    }

    /** The text between the first "={" and the last "}". */
    private static String valueOf(String part) {
        int start = part.indexOf("={");
        int end = part.lastIndexOf('}');
        // A part without "={" or a closing brace yields "": "result={ok}" gives "ok".
        return start < 0 || end < start ? "" : part.substring(start + 2, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
