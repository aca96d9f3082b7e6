/*
 * Shows alert dialogs, with one enum constant for each kind of dialog; each constant supplies its
 * message, button labels and button colors through abstract members. Callers can set click
 * listeners with the chaining setters and then call a public show overload. That overload resolves
 * the text and passes everything to the protected show, which builds the AlertDialog. Each
 * constant is a single shared instance, so every caller shares its listeners, its retained dialog
 * and its shown flag. That flag stops a second show from stacking a duplicate dialog until the
 * first one is dismissed, and the companion object dismisses or resets every constant at once.
 */
package com.velvoro.filter.soda.navigation

import android.content.Context
import android.content.DialogInterface
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.view.KeyEvent
import com.velvoro.filter.soda.R
import com.velvoro.filter.soda.util.PermissionMessages
import com.velvoro.filter.soda.util.UIStringUtil
import java.util.concurrent.atomic.AtomicBoolean

/**
 * dismissMode sets both the default cancelable flag and the key listener given to the builder, so
 * it decides how the back key behaves for each constant.
 */
enum class PermissionDialog(private val dismissMode: PermissionDialog.DismissMode) {
    RATIONAL_GPS_PERMISSION(DismissMode.BACK_KEY) {

        override fun message(): Int = R.string.permission_rational_gps

        override val positiveRes: Int
            get() = R.string.positive

        override val negativeRes: Int
            get() = R.string.negative

        override fun getPositiveColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

        override fun getNegativeColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

        public override fun show(context: Context) {
            // Puts a bracketed header before the message; for example, strings A, B and C become
            // "[A B]\nC".
            val text = String.format("[%s %s]\n%s", context.getString(R.string.app_name), context.getString(R.string.permission_optional), context.getString(message()))
            // A String matches the protected CharSequence overload rather than the List overload,
            // so every other parameter takes its default.
            show(context, text)
        }

    },

    DENIAL_PERMISSION(DismissMode.BACK_KEY) {

        override fun message(): Int = R.string.permission_deny_desc

        override val positiveRes: Int
            get() = R.string.setting

        override val negativeRes: Int
            get() = R.string.negative

        public override fun show(context: Context, strings: List<String>) {
            val permissionsDisplay = PermissionMessages.describePermissions(strings)
            // An empty description falls back to the plain message; otherwise the description is
            // bolded, placed before the message and passed through UIStringUtil.fromHtml.
            if (permissionsDisplay.isEmpty()) show(context) else {
                val message = UIStringUtil.fromHtml("<b>$permissionsDisplay</b> " + context.getString(message()))
                show(context, message)
            }
        }

        override fun getPositiveColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

        override fun getNegativeColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

    },

    DENIAL_GPS_PERMISSION(DismissMode.BACK_KEY) {

        override fun message(): Int = R.string.permission_deny_gps_desc

        override val positiveRes: Int
            get() = R.string.setting

        override val negativeRes: Int
            get() = R.string.negative

        override fun getPositiveColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

        override fun getNegativeColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

    },

    DENIAL_LOCATION_SERVICE(DismissMode.ONLY_BUTTONS) {

        override fun message(): Int = R.string.permission_deny_system_gps_desc

        override val positiveRes: Int
            get() = R.string.setting

        override val negativeRes: Int
            get() = R.string.negative

        override fun getPositiveColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

        override fun getNegativeColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

    },

    /**
     * The dialog is not cancelable and has no negative label, so apart from dismiss() the positive
     * button is the only way to close it.
     */
    ERROR_CAMERA(DismissMode.ONLY_BUTTONS) {

        override fun message(): Int = R.string.error_camera_open

        override val positiveRes: Int
            get() = R.string.positive

        // no negative button
        override val negativeRes: Int
            get() = -1

        override fun getPositiveColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

        override fun getNegativeColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

    },

    DELETE_PHOTO(DismissMode.BACK_KEY) {

        override fun message(): Int = R.string.dialog_delete_msg

        override val positiveRes: Int
            get() = R.string.delete

        override val negativeRes: Int
            get() = R.string.negative

        // This is the one constant with non-default colors: red for delete and blue for cancel.
        override fun getPositiveColor(): PermissionDialog.ButtonColor = ButtonColor.RED

        override fun getNegativeColor(): PermissionDialog.ButtonColor = ButtonColor.BLUE

    },

    EXIT_EDIT_PHOTO(DismissMode.BACK_KEY) {

        override fun message(): Int = R.string.photo_edit_exit

        override val positiveRes: Int
            get() = R.string.exit

        override val negativeRes: Int
            get() = R.string.negative

        override fun getPositiveColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

        override fun getNegativeColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

    },

    SHARE_EDIT_PHOTO(DismissMode.BACK_KEY) {

        override fun message(): Int = R.string.photo_edit_share

        override val positiveRes: Int
            get() = R.string.save

        override val negativeRes: Int
            get() = R.string.negative

        override fun getPositiveColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

        override fun getNegativeColor(): PermissionDialog.ButtonColor = ButtonColor.DEFAULT

    };

    open fun show(context: Context) {
        show(context, context.getString(message()))
    }

    /**
     * The base version ignores strings and shows the plain message; DENIAL_PERMISSION is the only
     * constant that overrides it.
     */
    open fun show(context: Context, strings: List<String>) {
        show(context, context.getString(message()))
    }

    /**
     * Kept so that isShowing and dismiss can reach the open dialog; the dismiss listener clears
     * it.
     */
    private var dialog: AlertDialog? = null
    private val shown = AtomicBoolean(false)

    abstract fun message(): Int
    abstract val positiveRes: Int
    /**
     * A value of -1 means no button, because the default text for that side then becomes null.
     */
    abstract val negativeRes: Int
    abstract fun getPositiveColor(): ButtonColor
    abstract fun getNegativeColor(): ButtonColor

    /**
     * Defaults are evaluated on each call in declaration order, so the text is read from the
     * current context and the listeners are whatever the setters stored last.
     */
    protected fun show(context: Context,
                       message: CharSequence = context.getString(message()),
                       positiveText: String? = if (positiveRes != -1) context.getString(positiveRes) else null,
                       negativeText: String? = if (negativeRes != -1) context.getString(negativeRes) else null,
                       cancelable: Boolean = dismissMode.isBackKeyDismissible,
                       positiveListener: android.content.DialogInterface.OnClickListener? = this.positiveListener,
                       negativeListener: android.content.DialogInterface.OnClickListener? = this.negativeListener,
                       keyListener: android.content.DialogInterface.OnKeyListener? = dismissMode.keyListener) {
        // getAndSet returns the old value, so only the first caller after a reset goes on; later
        // calls return silently and drop their message and listeners.
        if (shown.getAndSet(true)) {
            return
        }

// show dialog.
        val alertDialog = AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener)
                .setCancelable(cancelable)
                .setOnKeyListener(keyListener)
                .setOnCancelListener { dialog -> negativeListener?.onClick(dialog, DialogInterface.BUTTON_NEGATIVE) }
                .setOnDismissListener(object:DialogInterface.OnDismissListener{
                    // Runs after every kind of close. A cancel, such as the BACK_KEY back press,
                    // first runs the cancel listener, which forwards it to negativeListener as a
                    // BUTTON_NEGATIVE click.
                    override fun onDismiss(dismissed: DialogInterface?) {
                        shown.set(false)
                        dialog = null
                    }

                })
                .show()

// set button colors
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(context, getPositiveColor().colorRes))
        // Colors are set after show() because AlertDialog creates its buttons only when it is
        // shown.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(context, getNegativeColor().colorRes))

// retain the dialog
        dialog = alertDialog
    }

    /**
     * Returns false when no dialog is kept, such as before the first show or after a dismissal.
     */
    val isShowing: Boolean
        get() = if (dialog != null) dialog!!.isShowing else false

    /**
     * Listeners stay on the constant after its dialog closes and are reused by later shows until a
     * setter replaces them.
     */
    private var positiveListener: android.content.DialogInterface.OnClickListener? = null
    private var negativeListener: android.content.DialogInterface.OnClickListener? = null

    /**
     * Returns the same constant so the call can chain, for example
     * DELETE_PHOTO.setPositiveListener(l).show(ctx).
     */
    fun setPositiveListener(listener: android.content.DialogInterface.OnClickListener): PermissionDialog {
        this.positiveListener = listener
        return this
    }

    fun setNegativeListener(listener: android.content.DialogInterface.OnClickListener): PermissionDialog {
        this.negativeListener = listener
        return this
    }

    /**
     * Returns null when no dialog is kept; otherwise the dismissal runs onDismiss, which releases
     * both the flag and the reference.
     */
    fun dismiss(): Unit? {
        return dialog?.dismiss()
    }

    /**
     * 戻るボタンを押された時の挙動を制御するやつ。
     */
    enum class DismissMode {
        FREE {
            override val isBackKeyDismissible: Boolean
                get() = true

            override val keyListener: android.content.DialogInterface.OnKeyListener?
                get() = null
        },
        /**
         * Turns off the builder's cancelable flag but cancels from its own key listener, so back
         * still closes the dialog and reaches negativeListener, while other ways of cancelling do
         * not.
         */
        BACK_KEY {
            override val isBackKeyDismissible: Boolean
                get() = false

            override val keyListener: android.content.DialogInterface.OnKeyListener?
                get() = android.content.DialogInterface.OnKeyListener { dialog, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialog.cancel()
                    }
                    // Returns true only for the back key, which consumes that event; other keys go
                    // on to normal handling.
                    keyCode == KeyEvent.KEYCODE_BACK
                }
        },
        /**
         * Not cancelable and with no key listener, so the back key does nothing.
         */
        ONLY_BUTTONS {
            override val isBackKeyDismissible: Boolean
                get() = false

            override val keyListener: android.content.DialogInterface.OnKeyListener?
                get() = null
        };

        abstract val isBackKeyDismissible: Boolean
        abstract val keyListener: android.content.DialogInterface.OnKeyListener?
    }

    /**
     * Holds resource ids, which show turns into actual colors with ContextCompat.getColor.
     */
    enum class ButtonColor(@param:ColorRes val colorRes: Int) {
        DEFAULT(R.color.authPopupButton),
        RED(R.color.dialog_photo_delete_ok),
        BLUE(R.color.dialog_photo_delete_cancel)
    }

    companion object {

        /**
         * Each dismissal runs that dialog's onDismiss, so the shown flags are cleared as well.
         */
        fun dismissAll() {
            for (each in PermissionDialog.values()) {
                each.dismiss()
            }
        }

        /**
         * Clears every shown flag without closing any open dialog, so each constant can show again
         * even while an earlier dialog is still kept.
         */
        fun resetAll() {
            for (each in PermissionDialog.values()) {
                each.shown.set(false)
            }
        }
    }
}
