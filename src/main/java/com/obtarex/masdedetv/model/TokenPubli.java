package com.obtarex.masdedetv.model;

/**
 * Ad-free token answered by the API: Base64 RSA text that AppUtils.decryptRsa turns back into
 * the user name.
 */
public class TokenPubli {
    private String token;

    public String getToken() {
        return token;
    }
}
