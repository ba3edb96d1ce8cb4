package io.flutter.plugin.platform;

/** Stand-in for a Flutter platform-views piece with one switch. */
public class PlatformViewsSwitch {
    public boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
