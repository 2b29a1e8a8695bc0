/*
 * A TextView that picks a typeface from asset font files, using a font enum attribute together
 * with android:textStyle. The work sits in a static method so that other TextView subclasses can
 * apply the same attributes to themselves. The one-argument constructor reads no attributes and
 * keeps the platform typeface.
 */
package com.jalberix.android.driver.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalberix.android.driver.R;
import com.jalberix.android.driver.utils.font.FontFamily;
import com.jalberix.android.driver.utils.font.Fonts;
import com.jalberix.android.driver.utils.font.IFont;
import com.jalberix.android.driver.utils.font.TypefaceManager;

public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        obtainAttributes(context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        obtainAttributes(context, attrs);
    }

    private void obtainAttributes(Context context, AttributeSet attrs) {
        obtainCustomFontAttributes(this, context, attrs);
    }

    public static void obtainCustomFontAttributes(TextView textView, Context context, AttributeSet attrs) {
        // Nothing is read or changed in edit mode, so the layout preview keeps the default
        // typeface.
        if (!textView.isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontTextView);
            // The attribute is an index into Fonts.values(). The -1 default, or any index outside
            // the array, leaves the typeface untouched.
            int fontInAttr = typedArray.getInt(R.styleable.CustomFontTextView_font, -1);
            IFont[] fonts = Fonts.values();
            if (fontInAttr >= 0 && fontInAttr < fonts.length) {
                int styleInAttr = typedArray.getInt(R.styleable.CustomFontTextView_android_textStyle, Typeface.NORMAL);
                FontFamily fontFamily = fonts[fontInAttr].getFontFamily();
                String fontStylePath;
                // Each style maps to one path of the family: for example, font 0 with BOLD gives
                // fonts[0]'s bold path. NORMAL and any unrecognised style value use the regular
                // path.
                switch (styleInAttr) {
                    case Typeface.BOLD:
                        fontStylePath = fontFamily.getBoldPath();
                        break;
                    case Typeface.ITALIC:
                        fontStylePath = fontFamily.getItalicPath();
                        break;
                    case Typeface.BOLD_ITALIC:
                        fontStylePath = fontFamily.getBoldItalicPath();
                        break;
                    default:
                        fontStylePath = fontFamily.getPath();
                        break;
                }
                Typeface typeface = TypefaceManager.getInstance().getTypeface(fontStylePath, context.getAssets());
                // A null typeface leaves the current one in place rather than clearing it.
                if (typeface != null) {
                    textView.setTypeface(typeface);
                }
            }
            typedArray.recycle();
        }
    }
}
