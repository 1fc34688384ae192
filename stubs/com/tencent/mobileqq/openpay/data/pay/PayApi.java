/*
 * Stand-in for the QQ wallet SDK's payment request, which no registry here serves: the
 * fields that GskWebApi fills, and checkParams.
 */
package com.tencent.mobileqq.openpay.data.pay;

public class PayApi {
    public String appId;
    public String serialNumber;
    public String callbackScheme;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sig;
    public String sigType;

    /** True when every field of the request is there; pubAcc may stay empty. */
    public boolean checkParams() {
        for (String value : new String[] {appId, serialNumber, callbackScheme, tokenId, pubAccHint, nonce,
                bargainorId, sig, sigType}) {
            if (value == null || value.isEmpty()) {
                return false;
            }
        }
        return timeStamp > 0;
    }
}
