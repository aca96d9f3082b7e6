/*
 * The bus is reached through a static getter; the nested Flag is a separate mutable boolean holder
 * with no link to the bus here.
 */
package com.velvoro.filter.soda.util;

import com.squareup.otto.Bus;

/**
 * Holds one process-wide event bus created at class load.
 */
public final class StateHolder {

    public static class Flag {
        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private static final Bus instance = new Bus();

    public static Bus getInstance() {
        return instance;
    }
}
