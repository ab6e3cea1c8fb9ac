/*
 * Maps numeric codes to banner transition styles, with None using code 100 rather than the next
 * number in sequence.
 */
package com.ralraria.ad;

public enum HSAdBannerTransitionStyle {
    FlipFromRight (0),
    CurlUp (1),
    SlideFromRight (2),
    PushFromRight (3),
    None (100);

    private int value;

    HSAdBannerTransitionStyle(int value) {
        this.value = value;
    }

    /**
     * Any code other than 0 to 3 or 100 leaves the result null, so callers must handle a null
     * style.
     */
    public static HSAdBannerTransitionStyle get(int code) {
        HSAdBannerTransitionStyle style = null;

        switch (code) {
            case 0:
                style = FlipFromRight;
                break;

            case 1:
                style = CurlUp;
                break;

            case 2:
                style = SlideFromRight;
                break;

            case 3:
                style = PushFromRight;
                break;

            case 100:
                style = None;
                break;
        }

        return style;
    }
}
