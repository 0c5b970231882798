/*
 * Lets a component switch its user interactivity on or off.
 */
package it.dallania.seta.interfaces;

public interface IInteractivityToggle {
    void setInteractive(boolean interactive);

}
