/*
 * Shows text in the bundled Lato Bold font, applied by every constructor right after the TextView
 * is set up.
 */
package com.syvavan.musicplayer.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class TextViewBold extends TextView {
    public TextViewBold(Context context) {
        super(context);
        setCustomFont(context);
    }

    public void setCustomFont(Context context) {
        // If the asset can't be loaded, the exception is printed and the view keeps its inherited
        // typeface instead of failing to build.
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Lato-Bold.ttf");
            setTypeface(typeface);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TextViewBold(Context context, @androidx.annotation.Nullable AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context);
    }

    public TextViewBold(Context context, @androidx.annotation.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context);
    }
}
