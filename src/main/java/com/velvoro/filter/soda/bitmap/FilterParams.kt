package com.velvoro.filter.soda.bitmap

class FilterParams {

    companion object {

        var hue: Int = 0

        var level: Int = 0

        var scale: Float = 0f

        var offset: Float = 0f

        // A negative angle is shifted up by one full turn.
        fun rotateHue(degrees: Int) {
            hue = if (degrees < 0) degrees + 360 else degrees
        }

        /**
         * Turning back 30 degrees stores 330, since the negated angle is shifted up by one full
         * turn.
         */
        fun rotateHueBackward(degrees: Int) {
            rotateHue(degrees * -1)
        }

        fun syncValues() {
            level = hue
            offset = scale
        }
    }
}
