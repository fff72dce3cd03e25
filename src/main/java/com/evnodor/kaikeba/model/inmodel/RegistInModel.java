/*
 * Bundles six registration strings, from username through marketcode, into one request payload set
 * by a single constructor.
 */
package com.evnodor.kaikeba.model.inmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class RegistInModel extends BaseModel {
    public String username, password, verifycode, location, device_token, marketcode;


    /**
     * Parameter order matches the field declaration order; swapping two arguments still compiles
     * because all six share one type.
     */
    public RegistInModel(String username, String password, String verifycode, String location, String device_token, String marketcode) {
        this.username = username;
        this.password = password;
        this.verifycode = verifycode;
        this.location = location;
        this.device_token = device_token;
        this.marketcode = marketcode;
    }
}
