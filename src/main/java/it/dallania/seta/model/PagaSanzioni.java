/*
 * Holds a CercaVerbaleResponseGsonModel together with a String, a Boolean flag and an int
 * commission, all set through plain setters with no annotations or checks.
 */
package it.dallania.seta.model;

public class PagaSanzioni {
    private CercaVerbaleResponseGsonModel cvrgm;
    private String test;
    /**
     * Boxed Boolean set to false so getHasRiduzione returns false, not null, on a new object;
     * setHasRiduzione(null) can still make it null, and unboxing that would throw.
     */
    private Boolean hasRiduzione=false;
    /**
     * Starts at 0; no unit or range is enforced here.
     */
    private int commissione=0;

    public String getTest() {
        return test;
    }

    public void setTest(String test) {
        this.test = test;
    }



    public CercaVerbaleResponseGsonModel getCvrgm() {
        return cvrgm;
    }

    public void setCvrgm(CercaVerbaleResponseGsonModel cvrgm) {
        this.cvrgm = cvrgm;
    }

    public Boolean getHasRiduzione() {
        return hasRiduzione;
    }

    public void setHasRiduzione(Boolean hasRiduzione) {
        this.hasRiduzione = hasRiduzione;
    }

    public int getCommissione() {
        return commissione;
    }

    public void setCommissione(int commissione) {
        this.commissione = commissione;
    }
}
