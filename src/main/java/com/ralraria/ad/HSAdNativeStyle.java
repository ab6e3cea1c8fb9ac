/*
 * Ties each native ad style to a layout resource and parses a style from a loosely typed value,
 * falling back to the first style when parsing fails.
 */
package com.ralraria.ad;

public enum HSAdNativeStyle {
    NativeStyle1(R.layout.native_style_layout1),
    NativeStyle2(R.layout.native_style_layout2),
    NativeStyle3(R.layout.native_style_layout3);

    private int layoutId;

    HSAdNativeStyle(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    /**
     * Cached once so index lookups don't clone the values array on every call.
     */
    private static HSAdNativeStyle[] layouts = HSAdNativeStyle.values();

    /**
     * Out-of-range codes throw ArrayIndexOutOfBoundsException, which from catches.
     */
    private static HSAdNativeStyle get(int code) {
        return layouts[code];
    }

    /**
     * Names match case-insensitively before numeric parsing, so "nativestyle2" and "1" both give
     * NativeStyle2; null, unknown names, unparsable strings, out-of-range indexes and other object
     * types all yield NativeStyle1.
     */
    public static HSAdNativeStyle from(Object value) {
        HSAdNativeStyle nativeStyle = NativeStyle1;

        if (value == null) {
        }
        else if (value instanceof String) {
            String typeStr = (String) value;

            for (HSAdNativeStyle type : HSAdNativeStyle.values()) {
                if (typeStr.equalsIgnoreCase(type.name())) {
                    return type;
                }
            }

            try {
                int typeValue = Integer.parseInt(typeStr);
                nativeStyle = HSAdNativeStyle.get(typeValue);
            }
            catch (Exception e) {
            }
        }
        else if (value instanceof Integer) {
            Integer typeValue = (Integer) value;

            try {
                nativeStyle = HSAdNativeStyle.get(typeValue);
            }
            catch (Exception e) {
            }
        }

        return nativeStyle;
    }
}
