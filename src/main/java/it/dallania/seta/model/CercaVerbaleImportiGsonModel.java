/*
 * Holds float amounts in base and Ricalcolo pairs for Biglietto, Sanzione and Spese, plus a Saldo
 * amount and a CustomData string, all behind plain accessors.
 */
package it.dallania.seta.model;

public class CercaVerbaleImportiGsonModel {

    /**
     * Every amount starts at 0, so an amount absent from the input reads as 0 and cannot be told
     * apart from a real zero.
     */
    private float Biglietto = 0;
    private float BigliettoRicalcolo = 0;
    private String CustomData;
    /**
     * A float keeps about seven significant digits, so a value such as 12.10 prints as 12.1 and
     * sums can pick up rounding error.
     */
    private float Saldo = 0;
    private float Sanzione = 0;
    private float SanzioneRicalcolo = 0;
    private float Spese = 0;
    private float SpeseRicalcolo = 0;

    public float getBiglietto() {
        return Biglietto;
    }

    public void setBiglietto(float Biglietto) {
        this.Biglietto = Biglietto;
    }

    public float getBigliettoRicalcolo() {
        return BigliettoRicalcolo;
    }

    public void setBigliettoRicalcolo(float BigliettoRicalcolo) {
        this.BigliettoRicalcolo = BigliettoRicalcolo;
    }

    public String getCustomData() {
        return CustomData;
    }

    public void setCustomData(String CustomData) {
        this.CustomData = CustomData;
    }

    public float getSaldo() {
        return Saldo;
    }

    public void setSaldo(float Saldo) {
        this.Saldo = Saldo;
    }

    public float getSanzione() {
        return Sanzione;
    }

    public void setSanzione(float Sanzione) {
        this.Sanzione = Sanzione;
    }

    public float getSanzioneRicalcolo() {
        return SanzioneRicalcolo;
    }

    public void setSanzioneRicalcolo(float SanzioneRicalcolo) {
        this.SanzioneRicalcolo = SanzioneRicalcolo;
    }

    public float getSpese() {
        return Spese;
    }

    public void setSpese(float Spese) {
        this.Spese = Spese;
    }

    public float getSpeseRicalcolo() {
        return SpeseRicalcolo;
    }

    public void setSpeseRicalcolo(float SpeseRicalcolo) {
        this.SpeseRicalcolo = SpeseRicalcolo;
    }
}
