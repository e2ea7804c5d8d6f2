package com.google.firebase.analytics.connector.internal;

import android.os.Bundle;

import analytics.connector.AnalyticsConnector.ConditionalUserProperty;

import java.util.regex.Pattern;

/**
 * Stand-in for the checks of Firebase's analytics connector, which no package registry serves to
 * this build, worked out from how AnalyticsConnectorImpl calls them. Names start with a letter,
 * then letters, digits or underscores (event and parameter names up to 40 characters, user
 * property names up to 24) and must not use the reserved prefixes firebase_, google_ or ga_.
 */
public class b_2 {

    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,39}");
    private static final Pattern PROPERTY_NAME = Pattern.compile("[A-Za-z][A-Za-z0-9_]{0,23}");

    /** The origin must be named. */
    public static boolean g(String origin) {
        return origin != null && !origin.isEmpty();
    }

    /** Valid event name, and valid parameter names when there are parameters. */
    public static boolean f(String name, Bundle params) {
        if (!isName(name, EVENT_NAME)) {
            return false;
        }
        if (params != null) {
            for (String key : params.keySet()) {
                if (!isName(key, EVENT_NAME)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Parameter values must be text, numbers or booleans. */
    public static boolean d(String origin, String name, Bundle params) {
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                return false;
            }
        }
        return true;
    }

    /** Tags the event's parameters with its origin just before it is sent. */
    public static void c(String origin, String name, Bundle params) {
        params.putString("origin", origin);
    }

    /** Valid user property name (the origin is checked by g). */
    public static boolean h(String origin, String name) {
        return isName(name, PROPERTY_NAME);
    }

    /** Origin, name and trigger event valid, and a text or number value. */
    public static boolean e(ConditionalUserProperty property) {
        return property != null && g(property.origin) && h(property.origin, property.name)
                && (property.value instanceof String || property.value instanceof Long
                        || property.value instanceof Double)
                && (property.triggerEventName == null || f(property.triggerEventName, null));
    }

    /** The property as the SDK keeps it. */
    public static Bundle a(ConditionalUserProperty property) {
        Bundle bundle = new Bundle();
        bundle.putString("origin", property.origin);
        bundle.putString("name", property.name);
        bundle.putString("triggerEventName", property.triggerEventName);
        if (property.value instanceof String) {
            bundle.putString("value", (String) property.value);
        } else if (property.value instanceof Long) {
            bundle.putLong("value", (Long) property.value);
        } else {
            bundle.putDouble("value", (Double) property.value);
        }
        return bundle;
    }

    /** The property read back from the SDK's bundle. */
    public static ConditionalUserProperty b(Bundle bundle) {
        ConditionalUserProperty property = new ConditionalUserProperty();
        property.origin = bundle.getString("origin");
        property.name = bundle.getString("name");
        property.value = bundle.get("value");
        property.triggerEventName = bundle.getString("triggerEventName");
        return property;
    }

    private static boolean isName(String name, Pattern pattern) {
        return name != null && pattern.matcher(name).matches() && !name.startsWith("firebase_")
                && !name.startsWith("google_") && !name.startsWith("ga_");
    }
}
