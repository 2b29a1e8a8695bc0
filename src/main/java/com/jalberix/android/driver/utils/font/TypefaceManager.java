/*
 * Loads typefaces from app assets by path and keeps them in one shared instance, so each asset is
 * created once and reused afterwards.
 */
package com.jalberix.android.driver.utils.font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TypefaceManager {

    public static final String TAG = TypefaceManager.class.getCanonicalName ();

    public static final TypefaceManager INSTANCE = new TypefaceManager ();

    private final Map<String, Typeface> typefaceMap = new HashMap<> ();

    private TypefaceManager() {

    }

    public static TypefaceManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the cached typeface for this asset path, or creates and caches it. If creation
     * throws, the error is logged and null is returned. Nothing is stored in that case, so a later
     * call with the same name tries to load it again.
     */
    public Typeface getTypeface(String name, AssetManager assetManager) {
        Typeface typeface;

        if ( typefaceMap.containsKey ( name ) ) {
            typeface = typefaceMap.get ( name );
        } else {
            try {
                typeface = Typeface.createFromAsset ( assetManager, name );
                typefaceMap.put ( name, typeface );
            } catch ( Exception ex ) {
                Log.e ( TAG, ex.getMessage (), ex );
                typeface = null;
            }
        }

        return typeface;
    }

}
