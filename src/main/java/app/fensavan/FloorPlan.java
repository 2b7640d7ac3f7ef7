package app.fensavan;

import android.graphics.Bitmap;

/**
 * One floor of the FensaVan server's site list, and the floor an AP record is placed on.
 */
public final class FloorPlan implements Comparable<FloorPlan> {
    public String campusName = "";
    public String buildingName = "";
    public String floorName = "";
    /**
     * The server's site id of this floor.
     */
    public String floorId = "";
    /**
     * Path of the floor plan image on the server, relative to the host address.
     */
    public String path = "";
    public Bitmap floorImage;
    public float floorWidth;
    public float floorHeight;
    public String floorDimensionsUnits = "feet";

    public FloorPlan() {
    }

    public FloorPlan(String campusName, String buildingName, String floorName) {
        this.campusName = campusName;
        this.buildingName = buildingName;
        this.floorName = floorName;
    }

    /**
     * Orders by campus, then building, then floor name.
     */
    @Override
    public int compareTo(FloorPlan other) {
        int order = campusName.compareTo(other.campusName);
        if (order == 0) order = buildingName.compareTo(other.buildingName);
        if (order == 0) order = floorName.compareTo(other.floorName);
        return order;
    }

    @Override
    public String toString() {
        return campusName + " : " + buildingName + " : " + floorName + " (site " + floorId + ", " + floorWidth + " x " + floorHeight + " " + floorDimensionsUnits + ")";
    }
}
