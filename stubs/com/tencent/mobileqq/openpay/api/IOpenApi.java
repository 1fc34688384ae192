/*
 * Stand-in for the QQ wallet SDK's open API, which no registry here serves: the members
 * that GskWebApi calls.
 */
package com.tencent.mobileqq.openpay.api;

import com.tencent.mobileqq.openpay.data.pay.PayApi;

public interface IOpenApi {
    boolean isMobileQQSupportApi(String apiName);

    boolean execApi(PayApi api);
}
