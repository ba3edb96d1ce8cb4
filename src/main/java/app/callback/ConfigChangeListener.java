/*
 * Routes one configuration change to a handler on the geolocation object, passing along the config
 * given at construction together with the new value.
 */
package app.callback;

import com.dorbefen.locationmanager.adapter.BackgroundGeolocation;
import com.dorbefen.locationmanager.config.TSConfig;

public final class ConfigChangeListener implements TSConfig.EventListener {
    public final int kind;
    public final BackgroundGeolocation geolocation;
    public final TSConfig config;

    public ConfigChangeListener(BackgroundGeolocation geolocation, TSConfig config, int kind) {
        this.kind = kind;
        this.geolocation = geolocation;
        this.config = config;
    }

    @Override
    public final void onChange(Object value) {
        // The kind picks the handler and the cast: kinds 0, 1 and 3 expect a Boolean, kind 2 an
        // Integer, and any other kind a String; a value of another class throws
        // ClassCastException.
        switch (this.kind) {
            case 0:
                this.geolocation.onUseSignificantChangesOnlyChange(this.config, (Boolean) value);
                return;
            case 1:
                this.geolocation.onDisableStopDetectionChange(this.config, (Boolean) value);
                return;
            case 2:
                this.geolocation.onDesiredAccuracyChange(this.config, (Integer) value);
                return;
            case 3:
                this.geolocation.onDisableMotionActivityUpdatesChange(this.config, (Boolean) value);
                return;
            default:
                this.geolocation.onLocationAuthorizationRequestChange(this.config, (String) value);
                return;
        }
    }
}
