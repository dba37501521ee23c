/*
 * Keeps a map from string keys to Boolean values and stores the map as passed, with no copy.
 */
package de.valvidex.android.eid.models;

import java.util.Map;

public class FeatureFlags {
    private Map<String, Boolean> map;

    public FeatureFlags(Map<String, Boolean> m){
        this.map = m;
    }

}
