/*
 * Bundles login credentials, a device token and a validday count into one request payload.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class LoginInModel extends BaseModel {
    public String username;
    public String password;
    public String device_token;
    /**
     * Passed through as given; the constructor applies no range check to this or any other field.
     */
    public int validday;

    public LoginInModel(String username, String password, String device_token, int validday) {
        this.username = username;
        this.password = password;
        this.device_token = device_token;
        this.validday = validday;
    }
}
