package analytics.connector;

import android.os.Bundle;

import java.util.List;
import java.util.Map;

/**
 * Analytics calls other Firebase parts make without depending on the measurement SDK directly.
 */
public interface AnalyticsConnector {

    /**
     * A user property that is set only once its trigger event is logged.
     */
    class ConditionalUserProperty {
        public String origin;
        public String name;
        public Object value;
        public String triggerEventName;
    }

    List<ConditionalUserProperty> getConditionalUserProperties(String userPropertyName, String clearEventName);

    void setConditionalUserProperty(ConditionalUserProperty property);

    void clearConditionalUserProperty(String userPropertyName, String clearEventName, Bundle clearEventParams);

    void setUserProperty(String origin, String name, Object value);

    void logEvent(String origin, String name, Bundle params);

    Map<String, Object> getUserProperties(boolean includeInternal);

    int getMaxUserPropertyCount(String origin);
}
