package com.cymeza.notcampro.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view used for the autofocus toggle; it draws with the default typeface.
 */
public class TextViewWithFont extends AppCompatTextView {

    public TextViewWithFont(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
