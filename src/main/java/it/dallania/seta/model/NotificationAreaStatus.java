/*
 * Parses three on/off flags keyed "pc", "mo" and "re" and turns each into an Area paired with the
 * matching Areas constant. Each getter builds a new Area on every call, and the flags are copied
 * as primitive values, so changing a returned Area never alters these fields.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotificationAreaStatus implements Serializable {

    /**
     * A missing key leaves the flag at false, the primitive default.
     */
    @SerializedName("pc")
    private boolean pcNotificationAreaStatus;

    @SerializedName("mo")
    private boolean moNotificationAreaStatus;

    @SerializedName("re")
    private boolean reNotificationAreaStatus;

    public NotificationAreaStatus() {
        super();
    }

    public Area getPcArea() {
        Area pcArea = new Area();
        pcArea.setBacino(Areas.PC);
        pcArea.setAcceso(pcNotificationAreaStatus);

        return pcArea;
    }

    public Area getMoArea() {
        Area moArea = new Area();
        moArea.setBacino(Areas.MO);
        moArea.setAcceso(moNotificationAreaStatus);
        return moArea;
    }

    public Area getReArea() {
        Area reArea = new Area();
        reArea.setBacino(Areas.RE);
        reArea.setAcceso(reNotificationAreaStatus);
        return reArea;
    }

    /**
     * Always three entries, in the order MO, RE, PC, which differs from the field order.
     */
    public List<Area> getAreaList() {
        List<Area> areaList = new ArrayList<>();
        areaList.add(getMoArea());
        areaList.add(getReArea());
        areaList.add(getPcArea());
        return areaList;
    }
}
