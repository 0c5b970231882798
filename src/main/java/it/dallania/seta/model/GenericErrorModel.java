/*
 * Holds a single message string with plain accessors; nothing else is captured.
 */
package it.dallania.seta.model;

public class GenericErrorModel
{
    String message;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
