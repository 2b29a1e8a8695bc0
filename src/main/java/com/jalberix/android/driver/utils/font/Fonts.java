/*
 * Lists the Roboto regular, light and medium fonts as families under the fonts/roboto asset
 * folder, each handed out through IFont. None sets bold or italic files, so every style getter on
 * them returns the regular file's path.
 */
package com.jalberix.android.driver.utils.font;

public enum Fonts implements IFont {

    ROBOTO ( new FontFamily.Builder ( "fonts/roboto", "Roboto-Regular.ttf" )
            .build () ),

    ROBOTO_LIGHT ( new FontFamily.Builder ( "fonts/roboto", "Roboto-Light.ttf" )
            .build () ),

    ROBOTO_MEDIUM ( new FontFamily.Builder ( "fonts/roboto", "Roboto-Medium.ttf" )
            .build () );

    private final FontFamily fontFamily;

    Fonts(FontFamily fontFamily) {
        this.fontFamily = fontFamily;
    }

    @Override
    public FontFamily getFontFamily() {
        return fontFamily;
    }

}
