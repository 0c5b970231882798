/*
 * Holds the fields of a token request to /oauth/token as a plain bean, with one getter and one
 * setter for each field and no logic of its own. A caller fills the fields its request needs and
 * passes the object on to be written as the body, so any field left unset stays null.
 */
package it.dallania.seta.model;

/**
 * Body of the OAuth2 refresh_token grant posted to /oauth/token. The field names are the JSON keys.
 */
public class RefreshTokenRequestModel {

    String grant_type;
    String refresh_token;
    /**
     * client_id and client_secret identify the app to the token endpoint, as in any OAuth2 token
     * request.
     */
    String client_id;
    String client_secret;
    String scope;
    String username;
    String password;

    public String getGrant_type() {
        return grant_type;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public void setClient_secret(String client_secret) {
        this.client_secret = client_secret;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
