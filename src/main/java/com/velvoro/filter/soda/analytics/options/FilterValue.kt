/*
 * Names fixed analytics parameter values and turns each into a Bundle that holds it under the key
 * "value". Each leaf object is a FilterValue with a constant Int or String. The nested sealed
 * classes only group those objects. trackEvent in EventTracker passes the Intensity bundles to
 * logEvent.
 */
package com.velvoro.filter.soda.analytics.options

import android.os.Bundle

/**
 * The value stays private, so callers reach it only through toBundle().
 */
sealed class FilterValue<out T>(private val value: T) {

    /**
     * Passes the stored value to the generic overload below.
     */
    fun toBundle() = toBundle(value)
    /**
     * The method's own T shadows the class's T, so any value can be passed. The runtime type picks
     * the put call. A null, or a type other than Int or String, returns an empty Bundle.
     */
    fun <T> toBundle(value: T?): Bundle = Bundle().apply {
        when (value) {
            is Int -> putInt("value", value)
            is String -> putString("value", value)
        }
    }

    /**
     * These holders do not extend FilterValue. Only their nested objects can be passed where a
     * FilterValue is expected.
     */
    sealed class Level {
        object LevelOff : FilterValue<String>("OFF")
        object Level3 : FilterValue<String>("3")
        object Level7 : FilterValue<String>("7")
        object Level10 : FilterValue<String>("10")
    }

    sealed class Toggle {
        object On : FilterValue<Int>(1)
        object Off : FilterValue<Int>(0)
    }

    sealed class Selection {
        object Selected : FilterValue<Int>(1)
        object Deselected : FilterValue<Int>(0)
    }

    sealed class Orientation {
        object Portrait : FilterValue<String>("Portrait")
        object Landscape : FilterValue<String>("Landscape")
    }

    sealed class AspectRatio {
        object Full : FilterValue<String>("Full")
        object OneToOne : FilterValue<String>("1-1")
        object FourToThree : FilterValue<String>("4-3")
    }

    sealed class Visibility {
        object Visible : FilterValue<Int>(1)
        object Hidden : FilterValue<Int>(0)
    }

    sealed class Intensity {
        /**
         * The "1st" values are the buckets trackEvent uses for Sky filters, and the "2nd" values
         * are the ones it uses for Tint filters.
         */
        object First29 : FilterValue<String>("1st_29")
        object First30To50 : FilterValue<String>("1st_30_50")
        object First51To69 : FilterValue<String>("1st_51_69")
        object First70To99 : FilterValue<String>("1st_70_99")
        object FirstDefault : FilterValue<String>("1st_Default")
        object Second29 : FilterValue<String>("2nd_29")
        object Second30To50 : FilterValue<String>("2nd_30_50")
        object Second51To69 : FilterValue<String>("2nd_51_69")
        /**
         * The range starts at 71 because trackEvent maps exactly 70 to SecondDefault.
         */
        object Second71To100 : FilterValue<String>("2nd_71_100")
        object SecondDefault : FilterValue<String>("2nd_Default")
    }

    sealed class PlusMinus {
        object PlusA : FilterValue<String>("Plus_A")
        object PlusB : FilterValue<String>("Plus_B")
        object DefaultMode : FilterValue<String>("Default")
        object MinusB : FilterValue<String>("Minus_B")
        object MinusA : FilterValue<String>("Minus_A")
    }

    /**
     * Stands alone rather than under a holder class, and carries the same 1 as the On and Selected
     * pairs.
     */
    object IntegerOne : FilterValue<Int>(1)

    sealed class Sound {
        object Muted : FilterValue<Int>(0)
        object Unmuted : FilterValue<Int>(1)
    }

    sealed class Enablement {
        object Enabled : FilterValue<Int>(1)
        object Disabled : FilterValue<Int>(0)
    }

    sealed class Option {
        object Chosen : FilterValue<Int>(1)
        object Unchosen : FilterValue<Int>(0)
    }

    sealed class Lock {
        object Locked : FilterValue<Int>(1)
        object Unlocked : FilterValue<Int>(0)
    }

    sealed class Flash {
        object FlashOn : FilterValue<Int>(1)
        object FlashOff : FilterValue<Int>(0)
    }

    sealed class Checkmark {
        object Checked : FilterValue<Int>(1)
        object Unchecked : FilterValue<Int>(0)
    }

    companion object
}
