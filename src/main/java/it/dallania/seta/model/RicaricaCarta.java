package it.dallania.seta.model;

import java.io.Serializable;

/**
 * Reply of the card check. dataCarta is null when success is false.
 */
public class RicaricaCarta implements Serializable {

    boolean success;
    DataCarta dataCarta;

    public boolean isSuccess() {
        return success;
    }

    public DataCarta getDataCarta() {
        return dataCarta;
    }
}
