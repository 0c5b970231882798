/*
 * Represents a stop with a name, a palina code, coordinates, display flags and a result index for
 * IReturnable. Only nome and palina carry SerializedName; the other fields keep their Java names
 * as keys. Coordinates can arrive either as a Coordinates object or as raw lat and lon, and
 * getCoordinate builds the object from lat and lon on first access. Identity for equals and
 * hashCode depends only on nome and palina.
 */
package it.dallania.seta.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;

import it.dallania.seta.interfaces.IReturnable;

import java.io.Serializable;
import java.util.Objects;

public class Stop implements Serializable, IReturnable<Stop> {

    @SerializedName("nome")
    String nome;
    @SerializedName("palina")
    String palina;
    boolean preferito;
    boolean isHighlighted;
    LineTypes tipologia;
    Coordinates coordinate;
    String icona;
    double lat;
    double lon;
    int id;
    String nomeCompleto;
    int resultIndex;

    public String getIcona() {
        return icona;
    }

    public void setIcona(String icona) {
        this.icona = icona;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    /**
     * Builds and caches a Coordinates object from lat and lon when none is set. A stop at exactly
     * (0, 0) therefore returns null, and later changes to lat or lon are not reflected once the
     * object is cached.
     */
    public Coordinates getCoordinate() {
        if (coordinate == null) {
            if (lat != 0 || lon != 0) {
                coordinate = new Coordinates();
                coordinate.setLatLng(new LatLng(lat, lon));
            }
        }
        return coordinate;
    }

    public void setCoordinate(Coordinates coordinate) {
        this.coordinate = coordinate;
    }

    public LineTypes getTipologia() {
        return tipologia;
    }

    public void setTipologia(LineTypes tipologia) {
        this.tipologia = tipologia;
    }

    public boolean isPreferito() {
        return preferito;
    }

    public void setPreferito(boolean preferito) {
        this.preferito = preferito;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Leaves coordinate null and lat and lon at 0, so getCoordinate returns null for stops made
     * this way.
     */
    public static Stop makeNew(int id, String nome) {
        return makeNew(id, nome, null);
    }

    public static Stop makeNew(int id, String nome, LatLng coordinates) {
        Stop st = new Stop();
        st.setId(id);
        st.setNome(nome);
        if (coordinates != null) {
            Coordinates c = new Coordinates();
            c.setLatLng(coordinates);
            st.setCoordinate(c);
        }
        return st;
    }

    @Override
    public String toString() {
        // Returns nome as it is, which is null for a stop whose name was never set.
        return this.nome;
    }

    /**
     * The same stop when nome and palina are equal, as the map's markers (keyed by Stop) and the
     * screens' marker diffs take it.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Stop && Objects.equals(nome, ((Stop) o).nome) && Objects.equals(palina, ((Stop) o).palina);
    }

    /**
     * Uses the same two fields as equals so that equal stops hash alike; changing nome or palina
     * while a stop sits in a hashed collection makes it unreachable there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(nome, palina);
    }

    public boolean isHighlighted() {
        return isHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        isHighlighted = highlighted;
    }

    public String getNomeCompleto() {
        return nomeCompleto;
    }

    public void setNomeCompleto(String nomeCompleto) {
        this.nomeCompleto = nomeCompleto;
    }

    public String getPalina() {
        return palina;
    }

    public void setPalina(String palina) {
        this.palina = palina;
    }

    /**
     * Returns this so that the call can be chained right after creating or fetching a stop.
     */
    @Override
    public Stop setResultIndex(int i) {
        resultIndex = i;
        return this;
    }

    @Override
    public int getResultIndex() {
        return resultIndex;
    }
}
