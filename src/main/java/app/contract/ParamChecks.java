package app.contract;

import android.util.Log;
import android.util.Xml;

import app.fensavan.FloorPlan;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Parses the FensaVan server's site XML. The site list holds one {@code <site>} element per floor
 * (attributes id, campus, building, floor, image, width, height, units); one site's AP list holds
 * one {@code <ap>} element per AP (attributes id and mac). A null stream gives an empty result;
 * a malformed body gives what was read before the fault.
 */
public final class ParamChecks {

    public static ArrayList<FloorPlan> parseSites(InputStream stream) {
        ArrayList<FloorPlan> sites = new ArrayList<>();
        for (HashMap<String, String> site : elements(stream, "site")) {
            FloorPlan floor = new FloorPlan(value(site, "campus"), value(site, "building"), value(site, "floor"));
            floor.floorId = value(site, "id");
            floor.path = value(site, "image");
            floor.floorWidth = number(site, "width");
            floor.floorHeight = number(site, "height");
            floor.floorDimensionsUnits = value(site, "units");
            sites.add(floor);
        }
        return sites;
    }

    /**
     * Maps each AP's MAC address to its id on the server.
     */
    public static HashMap<String, String> parseSiteAps(InputStream stream) {
        HashMap<String, String> apIdsByMac = new HashMap<>();
        for (HashMap<String, String> ap : elements(stream, "ap")) {
            apIdsByMac.put(value(ap, "mac"), value(ap, "id"));
        }
        return apIdsByMac;
    }

    /**
     * The attributes of every element of the given name, in document order.
     */
    public static ArrayList<HashMap<String, String>> elements(InputStream stream, String name) {
        ArrayList<HashMap<String, String>> found = new ArrayList<>();
        if (stream == null) return found;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && parser.getName().equals(name)) {
                    HashMap<String, String> attributes = new HashMap<>();
                    for (int index = 0; index < parser.getAttributeCount(); index++) {
                        attributes.put(parser.getAttributeName(index), parser.getAttributeValue(index));
                    }
                    found.add(attributes);
                }
            }
            stream.close();
        } catch (Exception parseException) {
            Log.e("ParamChecks", "Exception parsing site xml " + parseException);
        }
        return found;
    }

    public static String value(HashMap<String, String> attributes, String name) {
        String value = attributes.get(name);
        return value == null ? "" : value;
    }

    public static float number(HashMap<String, String> attributes, String name) {
        try {
            return Float.parseFloat(value(attributes, name));
        } catch (NumberFormatException numberException) {
            return 0f;
        }
    }
}
