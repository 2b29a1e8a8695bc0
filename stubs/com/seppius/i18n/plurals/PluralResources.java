package com.seppius.i18n.plurals;

import android.content.res.Resources;

/**
 * Stand-in for com.seppius.i18n.plurals.PluralResources: hands on to the Resources it was made
 * with.
 */
public class PluralResources {
    private final Resources resources;

    public PluralResources(Resources resources) {
        this.resources = resources;
    }

    public String getQuantityString(int id, int quantity, Object... formatArgs) {
        return resources.getQuantityString(id, quantity, formatArgs);
    }
}
