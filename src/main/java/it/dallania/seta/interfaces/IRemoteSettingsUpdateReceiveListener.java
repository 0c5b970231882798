/*
 * No-argument callback signalling that remote settings have been updated.
 */
package it.dallania.seta.interfaces;

public interface IRemoteSettingsUpdateReceiveListener {
    void onRemoteSettingsUpdated();
}
