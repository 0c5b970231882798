/*
 * Plain holder of three strings, Numero, DataVerbale and DataNascita. Their capitalized field
 * names are what a field-based serializer would emit as keys.
 */
package it.dallania.seta.model;

public class CercaVerbaleGsonModel {

    String Numero;
    String DataVerbale;
    String DataNascita;

    public String getNumero() {
        return Numero;
    }

    public void setNumero(String numero) {
        this.Numero = numero;
    }

    public String getDataVerbale() {
        return DataVerbale;
    }

    public void setDataVerbale(String data) {
        this.DataVerbale = data;
    }

    public String getDataNascita() {
        return DataNascita;
    }

    public void setDataNascita(String data) {
        this.DataNascita = data;
    }

}
