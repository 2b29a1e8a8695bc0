/*
 * Contract for anything that can supply the FontFamily describing its font files.
 */
package com.jalberix.android.driver.utils.font;

public interface IFont {

    FontFamily getFontFamily();

}
