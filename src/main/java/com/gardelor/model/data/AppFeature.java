/*
 * Keeps feature on/off flags in one in-memory map shared by the whole process; nothing is
 * persisted, and a name never saved reads as false.
 */
package com.gardelor.model.data;

import java.util.HashMap;
import java.util.Map;

public class AppFeature {
    private static final AppFeature instance = new AppFeature();
    
    private Map<AppFeatureName, Boolean> appFeatures = new HashMap<AppFeatureName, Boolean>();
    
    private AppFeature(){}
    
    public static Boolean isAppFeatureActive(AppFeatureName name){
        return (instance.appFeatures.containsKey(name)) ? instance.appFeatures.get(name) : Boolean.FALSE;
    }
    
    public static void saveAppFeature(AppFeatureName name, Boolean active){
        instance.appFeatures.put(name, active);
    }
}
