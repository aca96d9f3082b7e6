/*
 * Groups the enums that name camera and photo screen states; several carry helpers that answer
 * yes/no questions or step to another state. SkyState is the one with transitions. A sky that is
 * shown or hidden moves to an Original variant and back without losing which of the two it was,
 * while DISABLED is kept by both moves.
 */
package com.velvoro.filter.soda.settings

import com.velvoro.filter.soda.R

/**
 * The camera and photo screens' UI states, held by CameraSettingsHolder and PhotoEditCallbacks and
 * persisted in part by EditorSettings.
 */
class CameraSettings {

    /**
     * Persisted by ordinal.
     */
    enum class AspectRatio {
        /**
         * Declaration order is the persisted value, so inserting or reordering constants changes
         * what stored ordinals mean.
         */
        RATIO_FULL, RATIO_3_4, RATIO_1_1;

        val isSquare: Boolean
            get() = this == RATIO_1_1

        /**
         * A cropped ratio, whose bars behind the controls are plain.
         */
        val isActive: Boolean
            get() = this != RATIO_FULL

        /**
         * Gives the same answer as isActive: true for RATIO_3_4 and RATIO_1_1.
         */
        fun useColoredIcons(): Boolean = isActive
    }

    /**
     * The value is the text the camera shows when the list opens or closes.
     */
    enum class FilterListState(val value: Int) {
        OPEN(R.string.filter_list_open), CLOSE(R.string.filter_list_close);

        val isOpen: Boolean
            get() = this == OPEN

        fun toggle(): FilterListState = if (isOpen) CLOSE else OPEN
    }

    enum class FlashMode {
        ON, OFF
    }

    enum class PanelMode {
        OPEN, CLOSE;

        val isOpen: Boolean
            get() = this == OPEN
    }

    /**
     * The countdown before a capture.
     */
    enum class TimerDelay(val seconds: Int, val textRes: Int) {
        /**
         * seconds is the delay length and textRes the string shown for it; for example, SEVEN
         * waits 7 seconds.
         */
        ZERO(0, R.string.timer_off), THREE(3, R.string.timer_3), SEVEN(7, R.string.timer_7), TEN(10, R.string.timer_10)
    }

    enum class FocusMode {
        CENTER, NON_CENTER
    }

    enum class TimerMode(val value: Int) {
        OFF(0);

        val isOff: Boolean
            get() = this == OFF
    }

    /**
     * The value is the camera id.
     */
    enum class CameraFacing(val value: Int) {
        BACK(0), FRONT(1)
    }

    /**
     * The sky layer's state: shown or hidden on a filter, kept aside while the
     * Original look is on, or disabled.
     */
    enum class SkyState {
        ON, OFF, ORIGINAL_ON, ORIGINAL_OFF, DISABLED;

        val isShown: Boolean
            get() = this == ON

        val isHidden: Boolean
            get() = this == OFF

        val isOriginal: Boolean
            get() = this == ORIGINAL_ON || this == ORIGINAL_OFF

        /**
         * True for ON and OFF alike; isShown alone singles out ON.
         */
        val isSkyVisible: Boolean
            get() = this == ON || this == OFF

        /**
         * Example: OFF becomes ORIGINAL_OFF, and toFiltered turns that back into OFF. Original
         * states and DISABLED are returned unchanged.
         */
        fun toOriginal(): SkyState = when (this) {
            ON -> ORIGINAL_ON
            OFF -> ORIGINAL_OFF
            else -> this
        }

        fun toFiltered(): SkyState = when (this) {
            ORIGINAL_ON -> ON
            ORIGINAL_OFF -> OFF
            else -> this
        }

        fun disable(): SkyState = DISABLED

        companion object {
            /**
             * JvmStatic lets Java call SkyState.newON() without going through the companion.
             */
            @JvmStatic
            fun newON(): SkyState = ON
        }
    }
}
