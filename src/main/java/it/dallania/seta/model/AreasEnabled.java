/*
 * Holds one on/off flag per area and converts to and from a list of Area records. getBacini builds
 * the list from the flags in MO, RE, PC order. setBacini copies flags back from such a list.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AreasEnabled implements Serializable{
    boolean mo;
    boolean re;
    boolean pc;

    public boolean isMo() {
        return mo;
    }

    public void setMo(boolean mo) {
        this.mo = mo;
    }

    public boolean isRe() {
        return re;
    }

    public void setRe(boolean re) {
        this.re = re;
    }

    public boolean isPc() {
        return pc;
    }

    public void setPc(boolean pc) {
        this.pc = pc;
    }

    public List<Area> getBacini() {
        // Double-brace initialization creates an anonymous ArrayList subclass, and a new list is
        // built on each call. Editing the returned list therefore never changes the flags.
        return new ArrayList<Area>() {{
            add(makeArea(Areas.MO, mo));
            add(makeArea(Areas.RE, re));
            add(makeArea(Areas.PC, pc));

        }};
    }

    private Area makeArea(Areas area, boolean acceso) {
        Area bacino = new Area();
        bacino.setBacino(area);
        bacino.setAcceso(acceso);
        return bacino;
    }

    /*
     Helper to make the transition from Area list to  AreasEnabled model

     */
    public void setBacini(List<Area> bacini) {
        // Entries with a null area are skipped, areas missing from the list keep their current
        // flag, and for a duplicated area the last entry wins.
        for (Area b:bacini) {
            if (b.getBacino() == null) {
                continue;
            }
            switch (b.getBacino()) {
                case MO:
                    mo = b.isAcceso();
                    break;
                case PC:
                    pc = b.isAcceso();
                    break;
                case RE:
                    re = b.isAcceso();
                    break;
            }
        }
    }
}
