/*
 * Shows text in the bundled Lato Regular font, which each of the three constructors applies once
 * the base TextView is built.
 */
package com.syvavan.musicplayer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewRegular extends TextView {
    public TextViewRegular(Context context) {
        super(context);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        // A missing or unreadable font asset only prints a stack trace, and the text still shows
        // in the inherited typeface.
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Regular.ttf");
            setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public TextViewRegular(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public TextViewRegular(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context);
    }
}
