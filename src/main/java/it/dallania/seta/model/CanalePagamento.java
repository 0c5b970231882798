package it.dallania.seta.model;

import java.io.Serializable;

/**
 * One payment channel. immagine is a path relative to the recharge base URL.
 */
public class CanalePagamento implements Serializable {

    String nome;
    String classe;
    String immagine;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getClasse() {
        return classe;
    }

    public String getImmagine() {
        return immagine;
    }
}
