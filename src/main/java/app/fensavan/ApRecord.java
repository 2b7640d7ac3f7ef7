/*
 * Holds one access point entry in public fields. The constructor fills the fields, and other
 * classes can change the non-final ones later. The entry can be rendered as a log line or as a CSV
 * row. Both renderings read the same fields. The photo list and the floor image appear only as a
 * count and a byte size. A missing floor plan becomes blank campus, building and floor names.
 */
package app.fensavan;

import android.graphics.Bitmap;

import java.util.ArrayList;

public final class ApRecord {
  
  /**
   * MainButtonClickListener gives each new record the list size before adding it, so with two
   * records already stored the new one gets id 2, which matches its list position.
   */
  public final int    recordId;
  public String recordName;
  public String recordMac;
  public String recordSerNum;
  public String model;  
  /**
   * The constructor keeps the caller's list itself rather than a copy. It must not be null,
   * because toString and toCsvRow call size on it.
   */
  public final ArrayList<Bitmap> photos;
  public Bitmap floorView;
  public FloorPlan floor;
  public final double latitude;
  public final double longitude;
  public final String floorId;
  /**
   * The initial values here and below are always replaced by the constructor, since field
   * initializers run before the constructor body.
   */
  public int floorIndex = 0;
  /**
   * Position on the floor plan, sent as x and y in the FensaVan post.
   */
  public float touchPointX;
  public float touchPointY;
  public float floorWidth = 0.0f;
  public float floorHeight = 0.0f;
  public String floorDimensionsUnits = "feet";
  public String streetAddress = " ";
  public String switchPort;
  
  public ApRecord(int recordId_, String recordName_, String recordMac_,
                      String recordSerNum_, String model_, ArrayList photos_, Bitmap floorView_, 
                      FloorPlan floor_, double latitude_, double longitude_, String floorId_, int floorIndex_, 
                      float touchPointX_, float touchPointY_, float floorWidth_, float floorHeight_, 
                      String floorDimensionsUnits_, String streetAddress_, String switchPort_) {
    recordId = recordId_;    
    recordName = recordName_;
    recordMac = recordMac_;
    recordSerNum = recordSerNum_;
    model = model_;
    photos = photos_;
    floorView = floorView_;
    floor = floor_;
    latitude = latitude_;
    longitude = longitude_;
    floorId = floorId_;
    floorIndex = floorIndex_;
    touchPointX = touchPointX_;
    touchPointY = touchPointY_;
    floorWidth = floorWidth_;
    floorHeight = floorHeight_;
    floorDimensionsUnits = floorDimensionsUnits_;
    streetAddress = streetAddress_;
    switchPort = switchPort_;
  }
  
  @Override
  public final String toString() {
    // The floor image is reported only by its byte count, which stays 0 when there is no image.
    int byteCount = 0;
    if (floorView != null) {
      byteCount = floorView.getByteCount();
    }
    String campusString = "";
    String buildingString = "";
    String floorName = "";
    FloorPlan floor_ = floor;
    // With no floor plan, the campus, building and floor names stay blank instead of throwing.
    if (floor != null) {
      campusString = floor_.campusName;
      buildingString = floor_.buildingName;
      floorName = floor_.floorName;
    }
    StringBuilder toStringBuilder = new StringBuilder();
    // The model field is left out of this log text, although toCsvRow includes it.
    toStringBuilder.append("recordId ").append(recordId).append(" recordName ").append(recordName).append(" recordMac ").append(recordMac);
    toStringBuilder.append(" recordSerNum ").append(recordSerNum).append(" photoList ").append(photos.size()).append(" floorView Bytes ").append(byteCount);
    toStringBuilder.append(" latitude ").append(latitude).append(" longitude ").append(longitude).append(" floorId ").append(floorId).append(" floorIndex ").append(floorIndex);
    toStringBuilder.append(" campusName ").append(campusString).append(" buildingName ").append(buildingString).append(" floorName ").append(floorName).append(" touchPointX ").append(touchPointX).append(" touchPointY ").append(touchPointY);
    toStringBuilder.append(" floorWidth ").append(floorWidth).append(" floorHeight ").append(floorHeight).append(" floorDimensionsUnits ").append(floorDimensionsUnits).append(" streetAddress ").append(streetAddress);
    toStringBuilder.append(" switchPort ").append(switchPort);
    return toStringBuilder.toString();
  }

  public final String toCsvRow() {
    int byteCount = 0;
    if (floorView != null) {
      byteCount = floorView.getByteCount();
    }
    String campusString = "";
    String buildingString = "";
    String floorName = "";
    FloorPlan floor_ = floor;
    if (floor != null) {
      campusString = floor_.campusName;
      buildingString = floor_.buildingName;
      floorName = floor_.floorName;
    }
    // The row has nineteen columns in field order, with the photos and floor image written as
    // counts. Values are joined as they are, so a null field prints as the text null. The trailing
    // newline lets rows be appended one after another.
    return recordId + "," + recordName + "," + recordMac + "," + recordSerNum + "," + model + "," + photos.size() + "," + byteCount + "," + latitude + "," + longitude + "," + campusString + "," + buildingString + "," + floorName + "," + touchPointX + "," + touchPointY + "," + floorWidth + "," + floorHeight + "," + floorDimensionsUnits + "," + streetAddress + "," + switchPort + "\n";
  }
}
