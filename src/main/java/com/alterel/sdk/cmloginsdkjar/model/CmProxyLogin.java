package com.alterel.sdk.cmloginsdkjar.model;

import com.tortatra.propertydynimic.data.PropertyObject;

/**
 * The data of a proxy login answer.
 */
public interface CmProxyLogin extends PropertyObject {
    String getCaptcha();

    String getSid();

    String getSsoToken();

    String getAccessToken();
}
