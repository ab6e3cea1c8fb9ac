package net.vallara.ads.fake;

import java.util.Collections;

import net.vallara.ads.base.AcbPlacement;

/**
 * The placement of a fake ad (debug options all_fake and fake_when_no_fill).
 */
public final class FakePlacement extends AcbPlacement {
    private FakePlacement(String placementName) {
        super(placementName, "fake", Collections.<String, Object>emptyMap());
    }

    public static FakePlacement create(String placementName) {
        return new FakePlacement(placementName);
    }
}
