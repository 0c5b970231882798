/*
 * A FailedResponseException with the same status-code message, so callers can catch it on its own
 * or with the others.
 */
package it.dallania.seta.exceptions;

public class RemoteDeviceIdNotFoundException extends FailedResponseException {
    public RemoteDeviceIdNotFoundException(int http_code) {
        super(http_code);
    }
}
