/*
 * Stand-in for the Umeng push SDK, which no registry serves: the answer to PushAgent.enable and disable.
 */
package com.umeng.message;

public interface IUmengCallback {
    void onSuccess();

    void onFailure(String code, String message);
}
