/*
 * Holds four strings for one stop (nome, palina, bacino and ultima_data_disponibile), with the
 * date kept unparsed. Unlike Stop it does not override equals, so two instances with the same
 * values are still unequal.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class StopInfo implements Serializable {

    String nome;
    String palina;
    String bacino;
    String ultima_data_disponibile;

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getPalina() {
        return palina;
    }

    public void setPalina(String palina) {
        this.palina = palina;
    }

    public String getBacino() {
        return bacino;
    }

    public void setBacino(String bacino) {
        this.bacino = bacino;
    }

    public String getUltima_data_disponibile() {
        return ultima_data_disponibile;
    }

    public void setUltima_data_disponibile(String ultima_data_disponibile) {
        this.ultima_data_disponibile = ultima_data_disponibile;
    }

}
