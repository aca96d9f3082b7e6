/*
 * Text view that swaps every regular space in the text it is given for a no-break space, so lines
 * cannot break at word gaps. All three constructors only pass through to the superclass.
 */
package com.velvoro.filter.soda.ui.common;

import android.content.Context;
import android.util.AttributeSet;

public final class CharacterWrapTextView extends android.support.v7.widget.AppCompatTextView {

    public CharacterWrapTextView ( Context context) {
        super ( context);
    }

    public  CharacterWrapTextView ( Context context, AttributeSet attrs) {
        super ( context, attrs);
    }

    public  CharacterWrapTextView ( Context context, AttributeSet attrs, int defStyleAttr) {
        super ( context, attrs, defStyleAttr);
    }

    /**
     * The text is turned into a plain String here, so any spans on styled text are dropped.
     */
    @Override
    public void setText ( CharSequence text, BufferType type) {
        // Make sure there are no regular spaces left; null stays null, which shows no text.
        String charWrapText = text == null ? null : text.toString ().replace ( " ", "\u00A0");
        super.setText ( charWrapText, type);
    }
}
