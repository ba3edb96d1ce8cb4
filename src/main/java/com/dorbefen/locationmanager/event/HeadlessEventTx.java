package com.dorbefen.locationmanager.event;

import com.dorbefen.locationmanager.config.TSConfig;
import com.dorbefen.locationmanager.logger.TSLog;

import org.greenrobot.eventbus.EventBus;

/**
 * The headless transport: hands a HeadlessEvent to the host app by posting it on the default
 * greenrobot EventBus, where the app subscribes to HeadlessEvent. Only with app.enableHeadless.
 */
public final class HeadlessEventTx {
    private HeadlessEventTx() {}

    public static void fire(HeadlessEvent event) {
        // enableHeadless is read on every fire, so a config change applies to the next event.
        if (!TSConfig.getInstance(event.context).app().enableHeadless) {
            TSLog.logger.debug(TSLog.warn("Headless event dropped (enableHeadless: false): " + event.name));
            return;
        }
        TSLog.logger.debug(TSLog.notice("Headless event: " + event.name));
        // With no subscriber registered on the default bus, the event reaches no one.
        EventBus.getDefault().post(event);
    }
}
