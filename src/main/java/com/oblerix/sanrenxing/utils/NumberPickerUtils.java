/*
 * Fills three side-by-side pickers from a matching array of string lists. Picker i shows strs[i],
 * its range runs from 0 to strs[i].length - 1, and it starts on index 0 unless a start is given.
 * Framework NumberPicker rows also get their selection divider replaced by reflection and their
 * first child made non-focusable. NumberPickerView rows only get their labels, range and start.
 * Callers must pass at least three pickers and three non-empty string arrays.
 */
package com.oblerix.sanrenxing.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.NumberPicker;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import java.lang.reflect.Field;

public class NumberPickerUtils {

    public static void setNumberPickerBackground(Context context, NumberPicker numberPicker, Drawable drawable)
    {
        // Searches NumberPicker's own declared fields for one named mSelectionDivider. If the
        // running platform has no such field, the loop ends and nothing changes.
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();

        for (Field pf : pickerFields)
        {
            if (pf.getName().equals("mSelectionDivider"))
            {
                pf.setAccessible(true);

                try
                {
                    // Overwrites the private divider drawable of this one picker instance only.
                    // Any failure is printed, and the loop still stops at the break.
                    pf.set(numberPicker, drawable);
                } catch (IllegalArgumentException e)
                {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e)
                {
                    e.printStackTrace();
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }

                break;
            }
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void initNumberPicker(Context mContext, NumberPicker[] numberPickers, String[][] strs) {


        // 0xffffff has a zero alpha byte, so each divider becomes a fully transparent color.
        setNumberPickerBackground(mContext,numberPickers[0],new ColorDrawable(0xffffff));
        numberPickers[0].getChildAt(0).setFocusable(false);

        setNumberPickerBackground(mContext, numberPickers[1], new ColorDrawable(0xffffff));
        numberPickers[1].getChildAt(0).setFocusable(false);

        setNumberPickerBackground(mContext, numberPickers[2], new ColorDrawable(0xffffff));
        numberPickers[2].getChildAt(0).setFocusable(false);

        // The range is set before setDisplayedValues, so the array length equals max - min + 1.
        // With three labels, for example, max is 2, and indexes 0, 1 and 2 map to them.
        numberPickers[0].setMaxValue(strs[0].length - 1);
        numberPickers[0].setMinValue(0);
        numberPickers[0].setValue(0);
        numberPickers[0].setDisplayedValues(strs[0]);
        numberPickers[1].setMinValue(0);
        numberPickers[1].setMaxValue(strs[1].length - 1);
        numberPickers[1].setValue(0);
        numberPickers[1].setDisplayedValues(strs[1]);
        numberPickers[2].setMinValue(0);
        numberPickers[2].setMaxValue(strs[2].length - 1);
        numberPickers[2].setValue(0);
        numberPickers[2].setDisplayedValues(strs[2]);

    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void initNumberPickerView(Context mContext, NumberPickerView[] numberPickers, String[][] strs) {

        // Here the labels are set before the range, the reverse of the order used for
        // NumberPicker.
        numberPickers[0].setDisplayedValues(strs[0]);
        numberPickers[0].setMinValue(0);
        numberPickers[0].setMaxValue(strs[0].length - 1);
        numberPickers[0].setValue(0);
        numberPickers[1].setDisplayedValues(strs[1]);
        numberPickers[1].setMinValue(0);
        numberPickers[1].setMaxValue(strs[1].length - 1);
        numberPickers[1].setValue(0);
        numberPickers[2].setDisplayedValues(strs[2]);
        numberPickers[2].setMinValue(0);
        numberPickers[2].setMaxValue(strs[2].length - 1);
        numberPickers[2].setValue(0);

    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void initNumberMyPickerView(Context mContext, NumberPickerView[] numberPickers, String[][] strs, int mIntHour, int mIntMin) {

        numberPickers[0].setDisplayedValues(strs[0]);
        numberPickers[0].setMinValue(0);
        numberPickers[0].setMaxValue(strs[0].length - 1);
        numberPickers[0].setValue(0);
        numberPickers[1].setDisplayedValues(strs[1]);
        numberPickers[1].setMinValue(0);
        numberPickers[1].setMaxValue(strs[1].length - 1);
        // mIntHour and mIntMin are indexes into strs[1] and strs[2]. With strs[1] holding 24
        // labels, mIntHour 8 selects strs[1][8], and the index must stay between 0 and 23.
        numberPickers[1].setValue(mIntHour);
        numberPickers[2].setDisplayedValues(strs[2]);
        numberPickers[2].setMinValue(0);
        numberPickers[2].setMaxValue(strs[2].length - 1);
        numberPickers[2].setValue(mIntMin);

    }
}
