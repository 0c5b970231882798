/*
 * Serializable holder of two ints, id_sezione and num, with plain getters and setters.
 */
package it.dallania.seta.model;

import java.io.Serializable;

public class BadgeItem  implements Serializable {
    int id_sezione;
    int num;

    public int getId_sezione() {
        return id_sezione;
    }

    public void setId_sezione(int id_sezione) {
        this.id_sezione = id_sezione;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
