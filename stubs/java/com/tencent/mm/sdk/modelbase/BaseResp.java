/*
 * Stand-in for the WeChat SDK, which no registry serves: WeChat's answer, as
 * IWXAPI.handleIntent hands it to the app. errCode: 0 done, -1 failed, -2 cancelled.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
