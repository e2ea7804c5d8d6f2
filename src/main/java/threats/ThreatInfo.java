package threats;

import java.io.Serializable;

import utils.AppInfo;

/**
 * An installed app found to hold a threat, with the threat's display name. Serializable so a list
 * of them can be sent as an Intent extra; selected marks the ones the user chose to delete.
 */
public class ThreatInfo implements Serializable {

    private final AppInfo app;
    private final String threatName;
    public boolean selected;

    public ThreatInfo(AppInfo app, String threatName) {
        this.app = app;
        this.threatName = threatName;
    }

    public AppInfo getApp() {
        return app;
    }

    public String getThreatName() {
        return threatName;
    }
}
