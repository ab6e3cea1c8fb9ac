/*
 * Turns a raw ad server response into an AbstractWrapper holding at most one banner, choosing XML
 * (VAST) or JSON handling by how the trimmed text begins. The VAST path runs a pull parser over
 * the text, hands each VAST element to VastParser, and builds a VideoBanner from the first
 * collected ad setting, with an end card taken from its companions. The JSON path reads the object
 * under the placement's section key and dispatches on the first banner's type to the matching
 * parser. A passed-in wrapper is reused so results accumulate into it; otherwise one is created
 * only when there is something to store.
 */
package com.my.target;

import android.content.Context;
import android.util.Xml;

import com.my.target.ad.model.AbstractBanner;
import com.my.target.ad.model.MraidBanner;
import com.my.target.ad.model.NativeBanner;
import com.my.target.ad.model.VideoBanner;
import com.my.target.ad.wrapper.AbstractWrapper;

import java.io.StringReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AdResponseParser extends BaseParser {

    AdResponseParser() {
    }

    /**
     * Returns the given wrapper, possibly null, when nothing usable is found; a non-null result
     * may still have no banner, for example JSON whose banner type is not recognised.
     */
    @Override
    public StatSource parse(String data, AdSection section, StatSource prev, AdPlacement placement, Context context) {
        // prev must be an AbstractWrapper or null, otherwise this cast throws ClassCastException.
        AbstractWrapper wrapper = (AbstractWrapper) prev;
        String trimmed = data.trim();
        // The check uses the trimmed text, so leading whitespace before "<VAST" still selects the
        // XML path; any other start, including an empty response, goes to the JSON path.
        boolean isVast = trimmed.startsWith("<VAST") || trimmed.startsWith("<?xml");
        if (isVast) {
            // VAST
            VastParser parser = VastParser.newParser(placement, section, context);
            XmlPullParser xmlParser = Xml.newPullParser();
            // If the parser cannot be set up, the event loop is skipped and no VAST elements are
            // read, but the adSettings check below still runs.
            boolean isInputSet = true;
            try {
                // Namespace processing is off, so element names come back exactly as written for
                // the case-insensitive "VAST" comparison.
                xmlParser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", false);
                xmlParser.setInput(new StringReader(data));
            } catch (XmlPullParserException e) {
                new StringBuilder("Unable to parse VAST: ").append(e.getMessage());
                isInputSet = false;
            }
            if (isInputSet) {
                // Stats and companions already attached to the section are copied into the parser
                // before reading, so they end up alongside those found in the document.
                ArrayList<Stat> sectionStats = parser.section.getStats();
                if (sectionStats != null) {
                    parser.stats.addAll(sectionStats);
                }
                ArrayList<CompanionBanner> sectionCompanions = parser.section.companionBanners;
                if (sectionCompanions != null) {
                    parser.companionBanners.addAll(sectionCompanions);
                }
                // The scan stops on END_DOCUMENT or when the helper returns Integer.MIN_VALUE;
                // every event other than a VAST start tag, in any letter case, is stepped over.
                for (int event = VastParser.currentEvent(xmlParser);
                     event != XmlPullParser.END_DOCUMENT && event != Integer.MIN_VALUE;
                     event = VastParser.nextEvent(xmlParser)) {
                    if (event == XmlPullParser.START_TAG && "VAST".equalsIgnoreCase(xmlParser.getName())) {
                        parser.parseVast(xmlParser);
                    }
                }
            }

            // Only the first ad setting becomes a banner; any further entries are ignored here.
            if (!parser.adSettings.isEmpty()) {
                if (wrapper == null) {
                    wrapper = new AbstractWrapper();
                }

                AdSettings2 settings = (AdSettings2) parser.adSettings.get(0);
                VideoBanner videoBanner = new VideoBanner();
                videoBanner.id = settings.getId();
                videoBanner.dataSource = settings;
                videoBanner.style = 1;
                videoBanner.title = settings.title;
                // Only the setting's "click" stats go onto the video banner; the stats the parser
                // collected go onto the wrapper instead.
                for (Stat stat : settings.statHolder.getStats("click")) {
                    videoBanner.statHolder.add(stat);
                }
                // Appended, not replaced, so a reused wrapper keeps stats from earlier responses.
                wrapper.stats.addAll(parser.stats);
                wrapper.banner = videoBanner;

                // the first companion that yields a banner becomes the end card
                for (CompanionBanner companion : new ArrayList<>(settings.companionBanners)) {
                    AbstractBanner endCard;
                    // An HTML resource wins over an image, so a companion with both becomes an
                    // MraidBanner; when fromCompanion yields null the loop moves on to the next
                    // companion.
                    if (companion.htmlResource != null) {
                        endCard = MraidBanner.fromCompanion(companion);
                    } else if (companion.imageResource != null) {
                        endCard = NativeBanner.fromCompanion(companion);
                    } else {
                        endCard = null;
                    }
                    if (endCard != null) {
                        videoBanner.endCard = endCard;
                        break;
                    }
                }
            }
        } else {
            // JSON
            JSONObject root = parseJson(data);
            // A null result from parseJson leaves the wrapper exactly as it was passed in.
            if (root != null) {
                // A response without the placement's section key also returns the wrapper
                // unchanged.
                JSONObject ad = root.optJSONObject(placement.sectionKey);
                if (ad != null) {

                    // The wrapper is created as soon as the section exists, even if no banner
                    // parses below.
                    if (wrapper == null) {
                        wrapper = new AbstractWrapper();
                    }

                    JSONArray bannersArray = ad.optJSONArray("banners");
                    // Only the first banner is considered; with two entries the second is ignored.
                    if (bannersArray != null && bannersArray.length() > 0) {
                        JSONObject bannerData = bannersArray.optJSONObject(0);
                        if (bannerData != null) {
                            // A missing type yields "", which matches no case, so nothing is
                            // parsed.
                            String bannerType = bannerData.optString("type", "");

                            BannerParser2 bannerParser = new BannerParser2(section, placement, context);
                            AbstractBanner banner = null;
                            boolean isParsed = false;

                            // Unknown types leave banner null and isParsed false.
                            switch (bannerType) {

                                case "banner":
                                case "fullscreen":
                                    banner = new NativeBanner();
                                    // Common fields are read first, then BannerFormatParser reads
                                    // the format-specific ones; only its result decides success.
                                    bannerParser.parseBanner(bannerData, banner);
                                    BannerFormatParser formatParser = new BannerFormatParser(bannerParser.section, bannerParser.placement, bannerParser.context);
                                    isParsed = formatParser.parse(bannerData, (NativeBanner) banner);
                                    break;

                                case "html":
                                    banner = new MraidBanner();
                                    // mraid.js is read from the response root, not the banner, and
                                    // optString gives "" when it is absent.
                                    String mraidJs = root.optString("mraid.js");
                                    isParsed = bannerParser.parseMraidBanner(bannerData, (MraidBanner) banner, mraidJs);
                                    break;

                                case "promo":
                                    banner = new VideoBanner();
                                    String mraidJs2 = root.optString("mraid.js");
                                    isParsed = bannerParser.parseVideoBanner(bannerData, (VideoBanner) banner, mraidJs2);
                                    break;

                                // additionalData never sets isParsed, so no banner is stored; the
                                // parsed section is attached as a child of the current section
                                // instead.
                                case "additionalData":
                                    AdditionalDataParser adParser = new AdditionalDataParser(section, placement, context);
                                    AdSection additionalAdSection = adParser.parse(bannerData);
                                    if (additionalAdSection != null) {
                                        section.addChild(additionalAdSection);
                                    }
                                    break;
                            }

                            // A failed parse leaves any banner already on a reused wrapper in
                            // place.
                            if (isParsed) {
                                wrapper.banner = banner;
                            }
                        }
                    }
                }
            }
        }

        return wrapper;
    }
}
