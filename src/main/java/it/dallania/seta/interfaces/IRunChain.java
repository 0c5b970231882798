/*
 * Runnable step that receives another IRunChain as its parent.
 */
package it.dallania.seta.interfaces;

public interface IRunChain {
    void run(IRunChain parent);
}
