/*
 * Stand-in for the QQ wallet SDK's factory, which no registry here serves. Its open API
 * answers as a phone without QQ: no API is supported, and execApi pays nothing; it only
 * keeps the last request in lastRequest for a test to read.
 */
package com.tencent.mobileqq.openpay.api;

import android.content.Context;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public class OpenApiFactory {
    public static PayApi lastRequest;

    public static IOpenApi getInstance(Context context, String appId) {
        return new IOpenApi() {
            @Override
            public boolean isMobileQQSupportApi(String apiName) {
                // Fixed false; the QQ SDK asks the installed QQ.
                return false;
            }

            @Override
            public boolean execApi(PayApi api) {
                lastRequest = api;
                return false;
            }
        };
    }
}
