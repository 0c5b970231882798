/*
 * Holds a single errorCode string, which is null until it is set.
 */
package it.dallania.seta.model;

public class SerialValidationErrorResponseModel {

    String errorCode;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

}
