/*
 * One would-you-rather question: two choice texts and the vote count for each, parsed from the
 * "WouldYouRather" list in the content data.
 */
package com.dorsaria.content;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.commons.utils.HSMapUtils;
import com.dorsaria.charging.ConfigUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class WouldYouRatherItem {

    /**
     * Choice A description
     */
    public String choiceADescription;

    /**
     * Choice A count
     */
    public int choiceACount;

    /**
     * Choice B description
     */
    public String choiceBDescription;

    /**
     * Choice B count
     */
    public int choiceBCount;

    /**
     * Builds one item per list entry from its ChoiceA and ChoiceB maps. The description is the
     * localized Description value, and the count is Number, or 0 when absent. A missing list gives
     * an empty list rather than null.
     */
    static List<WouldYouRatherItem> parseList(Map<String, ?> data) {
        List<?> wyrObjects = HSMapUtils.getList(data, "WouldYouRather");
        List<WouldYouRatherItem> result;
        if (wyrObjects != null) {
            result = new ArrayList<>(wyrObjects.size());
            for (Object wyrObj : wyrObjects) {
                // An entry that throws while parsing, such as one that is not a map and fails the
                // cast, is logged and skipped, so the remaining entries still load.
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, ?> wyrConfig = (Map<String, ?>) wyrObj;
                    WouldYouRatherItem item = new WouldYouRatherItem();
                    Map<String, ?> choiceMap = HSMapUtils.getMap(wyrConfig, "ChoiceA");
                    item.choiceADescription = ConfigUtils.getLocalizedValue(choiceMap, "Description");
                    item.choiceACount = HSMapUtils.optInteger(choiceMap, 0, "Number");
                    choiceMap = HSMapUtils.getMap(wyrConfig, "ChoiceB");
                    item.choiceBDescription = ConfigUtils.getLocalizedValue(choiceMap, "Description");
                    item.choiceBCount = HSMapUtils.optInteger(choiceMap, 0, "Number");
                    result.add(item);
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        } else {
            result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Shows both descriptions, for example "Would-you-rather: A | B".
     */
    @Override
    public final String toString() {
        return "Would-you-rather: " + choiceADescription + " | " + choiceBDescription;
    }
}
