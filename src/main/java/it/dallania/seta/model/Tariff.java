/*
 * Holds a serializable tariff row with title, subtitle, price text and a position; makeNew builds
 * one and numbers each instance in creation order from a counter shared by the whole class.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class Tariff implements Serializable {

    /**
     * Shared by every makeNew call for the life of the process and never reset; because it is
     * static, it is not written when an instance is serialized.
     */
    private static int fakeCounter = 0;
    String titolo_tariffa;
    String sottotitolo_tariffa;
    String costo;
    int posizione;

    public String getTitle() {
        return titolo_tariffa;
    }

    public void setTitle(String title) {
        this.titolo_tariffa = title;
    }

    public String getSubtitle() {
        return sottotitolo_tariffa;
    }

    public void setSubtitle(String subtitle) {
        this.sottotitolo_tariffa = subtitle;
    }

    public String getPrice() {
        return costo;
    }

    public void setPrice(String price) {
        this.costo = price;
    }

    public int getPos() {
        return posizione;
    }

    public void setPos(int pos) {
        this.posizione = pos;
    }

    public static Tariff makeNew(String title, String subtitle, String price) {
        Tariff t = new Tariff();
        t.setTitle(title);
        t.setSubtitle(subtitle);
        t.setPrice(price);
        t.setPos(fakeCounter++);

        return t;
    }
}
