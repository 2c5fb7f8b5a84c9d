/*
 * Immutable holder for the five strings Unity passes in for authorization. Each value is fixed at
 * construction and is only read back through its getter.
 */
package com.telrirex.unity;

/**
 * Unity传入的授权信息
 */
public class AuthInfo {
    private final String akCode;
    private final String skCode;
    private final String hostPkg;
    private final String authUri;
    private final String authToken;

    /**
     * No argument is checked, so a null is stored and later returned as is.
     */
    public AuthInfo(String akCode, String skCode, String hostPkg, String authUri, String authToken) {
        this.akCode = akCode;
        this.skCode = skCode;
        this.hostPkg = hostPkg;
        this.authUri = authUri;
        this.authToken = authToken;
    }

    public String getAkCode() {
        return akCode;
    }

    public String getSkCode() {
        return skCode;
    }

    public String getHostPkg() {
        return hostPkg;
    }

    public String getAuthUri() {
        return authUri;
    }

    public String getAuthToken() {
        return authToken;
    }
}
