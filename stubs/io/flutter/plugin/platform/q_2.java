package io.flutter.plugin.platform;

/** Stand-in for a Flutter platform-views piece with one switch. */
public class q_2 {
    public boolean enabled;

    public void g(boolean enabled) {
        this.enabled = enabled;
    }
}
