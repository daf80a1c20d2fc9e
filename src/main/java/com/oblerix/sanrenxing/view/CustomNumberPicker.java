/*
 * A NumberPicker with only the constructor that XML inflation calls, so a layout can name it.
 */
package com.oblerix.sanrenxing.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * 时间选择滑轮
 */
public class CustomNumberPicker extends NumberPicker {

    public CustomNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
