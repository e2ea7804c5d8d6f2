package analytics.connector;

import android.os.Bundle;

import com.google.firebase.analytics.connector.AnalyticsConnector.ConditionalUserProperty;

import java.util.List;
import java.util.Map;

/**
 * Analytics calls other Firebase parts make without depending on the measurement SDK directly.
 * Conditional user properties are Firebase's own, each set only once its trigger event is logged.
 */
public interface AnalyticsConnector {

    List<ConditionalUserProperty> getConditionalUserProperties(String userPropertyName, String clearEventName);

    void setConditionalUserProperty(ConditionalUserProperty property);

    void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams);

    void setUserProperty(String origin, String name, Object value);

    void logEvent(String origin, String name, Bundle params);

    Map<String, Object> getUserProperties(boolean includeInternal);

    int getMaxUserPropertyCount(String origin);
}
