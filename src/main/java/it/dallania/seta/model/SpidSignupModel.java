/*
 * Carries a payload string and two consent answers. The answers are boxed Booleans, so each has
 * three states (true, false, or null when unset), and unboxing a null getter result into boolean
 * throws NullPointerException.
 */
package it.dallania.seta.model;

public class SpidSignupModel {

    String payload;
    Boolean privacy_policy;
    Boolean data_processing;

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public Boolean getPrivacy_policy() {
        return privacy_policy;
    }

    public void setPrivacy_policy(Boolean privacy_policy) {
        this.privacy_policy = privacy_policy;
    }

    public Boolean getData_processing() {
        return data_processing;
    }

    public void setData_processing(Boolean data_processing) {
        this.data_processing = data_processing;
    }

}
