package com.oblerix.sanrenxing.bean;

import com.oblerix.sanrenxing.ui.setting.SettingsFragment;

/**
 * Pages that SimpleBackActivity can show, each passed by its int value.
 */
public enum SimpleBackPage {

    SETTING(1, SettingsFragment.class);

    private final int value;
    private final Class<?> clz;

    SimpleBackPage(int value, Class<?> clz) {
        this.value = value;
        this.clz = clz;
    }

    public int getValue() {
        return value;
    }

    public Class<?> getClz() {
        return clz;
    }

    /**
     * The page with this value, or null when there is none.
     */
    public static SimpleBackPage getPageByValue(int value) {
        for (SimpleBackPage page : values()) {
            if (page.getValue() == value) {
                return page;
            }
        }
        return null;
    }
}
