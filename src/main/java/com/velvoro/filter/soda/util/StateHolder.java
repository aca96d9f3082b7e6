package com.velvoro.filter.soda.util;

import com.shared.state.SharedState;

/**
 * Holds one process-wide SharedState created at class load.
 */
public final class StateHolder {

    /**
     * A plain mutable flag, false by default, with no synchronisation.
     */
    public static class Flag {
        private boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    private static final SharedState instance = new SharedState();

    public static SharedState getInstance() {
        return instance;
    }
}
