/*
 * Holds tilt values in companion fields shared by every caller. The update functions set tilt, and
 * syncValues copies tilt and degrees into the capture fields, so later updates leave the captured
 * pair unchanged.
 */
package com.velvoro.filter.soda.bitmap

class DeviceTilt {

    companion object {

        var tilt: Int = 0

        var captureTilt: Int = 0

        var degrees: Float = 0f

        var captureDegrees: Float = 0f

        // A negative angle is shifted up by one full turn.
        fun updateTilt(angle: Int) {
            tilt = if (angle < 0) angle + 360 else angle
        }

        /**
         * Turning back 30 degrees stores 330, since the negated angle is shifted up by one full
         * turn.
         */
        fun updateTiltBackward(angle: Int) {
            updateTilt(angle * -1)
        }

        fun syncValues() {
            captureTilt = tilt
            captureDegrees = degrees
        }
    }
}
