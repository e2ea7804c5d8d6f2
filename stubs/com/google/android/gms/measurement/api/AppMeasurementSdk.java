package com.google.android.gms.measurement.api;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the measurement SDK of Google Analytics for Firebase, whose analytics service runs
 * in Google Play services, which this host lacks: an in-memory analytics service. It keeps user
 * properties and conditional user properties, records logged events, and while data collection is
 * off (zza(false)) it drops events and property changes. A conditional property becomes a user
 * property when its trigger event is logged.
 */
public class AppMeasurementSdk {

    private static final int MAX_USER_PROPERTIES = 25;

    private boolean collectionEnabled;
    private final Map<String, Object> userProperties = new LinkedHashMap<>();
    private final List<Bundle> conditionalProperties = new ArrayList<>();
    private final List<String> loggedEvents = new ArrayList<>();

    public AppMeasurementSdk(boolean collectionEnabled) {
        this.collectionEnabled = collectionEnabled;
    }

    /** Turns data collection on or off. */
    public synchronized void zza(boolean enabled) {
        collectionEnabled = enabled;
    }

    /** Records the event as "origin/name params" and applies the properties it triggers. */
    public synchronized void logEvent(String origin, String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        loggedEvents.add(origin + "/" + name + " " + params);
        for (Bundle property : conditionalProperties) {
            if (name.equals(property.getString("trigger_event_name"))) {
                setUserProperty(origin, property.getString("name"), property.get("value"));
            }
        }
    }

    /** Sets a user property; a null value removes it, and new names beyond the maximum are dropped. */
    public synchronized void setUserProperty(String origin, String name, Object value) {
        if (!collectionEnabled) {
            return;
        }
        if (value == null) {
            userProperties.remove(name);
        } else if (userProperties.containsKey(name) || userProperties.size() < MAX_USER_PROPERTIES) {
            userProperties.put(name, value);
        }
    }

    /** The connector passes null origin and prefix; names starting with "_" are internal. */
    public synchronized Map<String, Object> getUserProperties(String origin, String namePrefix,
            boolean includeInternal) {
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
            String name = entry.getKey();
            if ((includeInternal || !name.startsWith("_"))
                    && (namePrefix == null || name.startsWith(namePrefix))) {
                result.put(name, entry.getValue());
            }
        }
        return result;
    }

    public int getMaxUserProperties(String origin) {
        return MAX_USER_PROPERTIES;
    }

    /** Keeps the property, replacing an earlier one of the same name. */
    public synchronized void setConditionalUserProperty(Bundle property) {
        if (collectionEnabled) {
            clear(property.getString("name"));
            conditionalProperties.add(property);
        }
    }

    /** Conditional properties with the given name, or all of them for a null name. */
    public synchronized List<Bundle> getConditionalUserProperties(String name, String clearEventName) {
        List<Bundle> result = new ArrayList<>();
        for (Bundle property : conditionalProperties) {
            if (name == null || name.equals(property.getString("name"))) {
                result.add(property);
            }
        }
        return result;
    }

    /** Removes the conditional property and logs the clear event, if one is named. */
    public synchronized void clearConditionalUserProperty(String name, String clearEventName,
            Bundle clearEventParams) {
        clear(name);
        if (clearEventName != null) {
            logEvent("app", clearEventName, clearEventParams);
        }
    }

    /** Events logged so far, oldest first. */
    public synchronized List<String> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    private void clear(String name) {
        conditionalProperties.removeIf(property -> property.getString("name").equals(name));
    }
}
