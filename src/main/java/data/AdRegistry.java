/*
 * Holds process-wide ad state in static fields: the ad list and a map from icon name to icon.
 */
package data;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;

import objects.AdObject;

/**
 * The ads loaded by AdLoader, in server order, and their icons by name.
 */
public class AdRegistry {

    public static ArrayList<AdObject> ads = new ArrayList<>();

    private static HashMap<String, Bitmap> bitmapHashMap = new HashMap<>();

    /**
     * Returns the live map, so callers add to and clear the shared cache directly.
     */
    public static HashMap<String, Bitmap> getBitmapHashMap() {
        return bitmapHashMap;
    }
}
