/*
 * Keeps the asset file names of one font family's regular, bold, italic and bold-italic faces,
 * with an optional folder shared by all of them, and turns them into asset paths. Instances are
 * made only through the nested Builder. The Builder takes the regular file, and optionally the
 * folder, up front, and takes the other faces through chained setters. Any style whose file was
 * not set falls back to another face.
 */
package com.jalberix.android.driver.utils.font;

public class FontFamily {

    private final String subpath;
    private final String path;
    private final String bold;
    private final String italic;
    private final String boldItalic;

    private FontFamily(String subpath, String path, String bold, String italic, String boldItalic) {
        this.subpath = subpath;
        this.path = path;
        this.bold = bold;
        this.italic = italic;
        this.boldItalic = boldItalic;
    }

    public String getPath() {
        return appendSubpath ( path );
    }

    public String getBoldPath() {
        return bold != null ? appendSubpath ( bold ) : getPath ();
    }

    public String getItalicPath() {
        return italic != null ? appendSubpath ( italic ) : getPath ();
    }

    /**
     * Tries bold-italic, then bold, then italic, then regular. For example, with only an italic
     * file set, the italic path is returned.
     */
    public String getBoldItalicPath() {
        return boldItalic != null
                ? appendSubpath ( boldItalic )
                : bold != null
                        ? appendSubpath ( bold )
                        : italic != null
                                ? appendSubpath ( italic )
                                : getPath ();
    }

    /**
     * With folder "fonts/roboto" and file "Roboto-Light.ttf" this gives
     * "fonts/roboto/Roboto-Light.ttf". With a null folder the file name is returned unchanged.
     */
    private String appendSubpath(String path) {
        return subpath != null ? subpath + "/" + path : path;
    }

    public static class Builder {
        private String subpath;
        private final String path;
        private String bold;
        private String italic;
        private String boldItalic;

        /**
         * Leaves the folder null, so every getter returns bare file names.
         */
        public Builder(String path) {
            this.path = path;
        }

        public Builder(String subpath, String path) {
            this.path = path;
            this.subpath = subpath;
        }

        public Builder setBold(String bold) {
            this.bold = bold;
            return this;
        }

        public Builder setItalic(String italic) {
            this.italic = italic;
            return this;
        }

        public Builder setBoldItalic(String boldItalic) {
            this.boldItalic = boldItalic;
            return this;
        }

        public FontFamily build() {
            return new FontFamily ( subpath, path, bold, italic, boldItalic );
        }

    }

}
