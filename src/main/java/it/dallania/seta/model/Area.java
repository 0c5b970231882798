/*
 * Serializable pairing of an Areas value with its acceso flag, built and consumed by AreasEnabled.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class Area implements Serializable {
    boolean acceso;
    Areas bacino;

    public boolean isAcceso() {
        return acceso;
    }

    public void setAcceso(boolean acceso) {
        this.acceso = acceso;
    }

    public Areas getBacino() {
        return bacino;
    }

    public void setBacino(Areas bacino) {
        this.bacino = bacino;
    }
}
