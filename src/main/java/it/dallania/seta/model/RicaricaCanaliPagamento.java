package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply listing the payment channels. canaliPagamento is null when the key is absent.
 */
public class RicaricaCanaliPagamento implements Serializable {

    boolean success;
    ArrayList<CanalePagamento> canaliPagamento;

    public boolean isSuccess() {
        return success;
    }

    public ArrayList<CanalePagamento> getCanaliPagamento() {
        return canaliPagamento;
    }
}
