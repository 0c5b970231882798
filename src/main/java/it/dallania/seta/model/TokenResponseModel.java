package it.dallania.seta.model;

/**
 * Reply of /oauth/token. The field names are the JSON keys.
 */
public class TokenResponseModel {

    String access_token;
    String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
