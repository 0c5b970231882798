/*
 * Checked exception for a failed HTTP response; a 404 gives the message "HTTP Status code 404".
 */
package it.dallania.seta.exceptions;

public class FailedResponseException extends Exception {
    public FailedResponseException(int http_code) {
        super(String.format("HTTP Status code %d", http_code));
    }
}
