/*
 * Plain holder for upload credential and target fields, each defaulting to an empty string.
 */
package com.cmcm.shortvideo.presenter;

public class TokenBO {
    public String token = "";
    public String secretId = "";
    public String secretKey = "";
    public String sessionToken = "";
    public String vid = "";
    public String url = "";
    public String type = "";
}
