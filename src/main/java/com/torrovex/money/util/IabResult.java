package com.torrovex.money.util;

/**
 * The outcome of a billing operation: a response code (0 is success) and its message.
 */
public class IabResult {

    public int response;
    public String message;
    public String sku;
    public String developerPayload;
    public String sessionInfo;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return this.response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + this.message + " (response: " + this.response + ")";
    }
}
