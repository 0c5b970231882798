/*
 * Callback invoked with a newly received token string.
 */
package it.dallania.seta.interfaces;

public interface IMsgTokenReceiveListener {
    void onNewToken(String token);
}
