/*
 * Holds a structure payload: a datetime string, an update-needed flag, a list of BadgeItem and the
 * list of Section. Lookups scan the section list linearly by id, return the first match, and treat
 * a null list as empty.
 */
package it.dallania.seta.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Structure implements Serializable {

    String datetime;
    boolean is_update_needed;
    ArrayList<BadgeItem> pallini;

    /**
     * Starts empty, but setList can store null, which is why both lookups guard against it.
     */
    List<Section> list = new ArrayList<>();

    public ArrayList<BadgeItem> getPallini() {
        return pallini;
    }

    public void setPallini(ArrayList<BadgeItem> pallini) {
        this.pallini = pallini;
    }

    /**
     * The accessor names omit the "is_" prefix and the underscore that the field uses.
     */
    public boolean isUpdateNeeded() {
        return is_update_needed;
    }

    public void setUpdateNeeded(boolean update_needed) {
        is_update_needed = update_needed;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<Section> getList() {
        return list;
    }

    public void setList(List<Section> list) {
        this.list = list;
    }

    public boolean containsSectionId(int id) {
        if (list != null) {
            for (Section sec : list) {
                if (sec.id == id)
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns null when no section matches, so callers must check before use; with duplicate ids
     * the earliest entry in the list wins.
     */
    public Section getSectionById(int id) {
        if (list != null) {
            for (Section sec : list) {
                if (sec.id == id)
                    return sec;
            }
        }
        return null;
    }

}
