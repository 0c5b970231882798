/*
 * Checked exception with no message or cause, so only its type identifies it.
 */
package it.dallania.seta.exceptions;

public class UnreadableResultException extends Exception {
    public UnreadableResultException() {
    }
}
