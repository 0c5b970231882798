/*
 * Wraps one payload string, null until set, with no other state.
 */
package it.dallania.seta.model;

public class SpidLoginModel {

    String payload;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

}
