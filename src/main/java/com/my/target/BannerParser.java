/*
 * Turns a JSON ad response into a BannerWrapper holding a single HtmlAd. parse finds the object
 * keyed by the placement name, requires a non-empty "banners" array and reads only its first
 * entry. CommonBannerParser fills the common fields, then the timeout, style and type-specific
 * fields are read. Missing required data is sent as an ErrorReport and makes the result null. The
 * wrapper passed in may be changed even when null is returned.
 */
package com.my.target;

import android.content.Context;
import android.text.TextUtils;

import com.my.target.ad.model.HtmlAd;
import com.my.target.ad.model.StyleSettings;
import com.my.target.ad.wrapper.BannerWrapper;
import com.my.target.common.model.ImageData;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BannerParser extends BaseParser<BannerWrapper> {
    BannerParser() {
    }

    @Override
    public final BannerWrapper parse(String jsonString, AdSection config, BannerWrapper modelData, AdPlacement adPlacement, Context ctx) {
        int viewType;
        boolean ready;

        JSONObject jsonObject = parseJson(jsonString);
        if (jsonObject == null) {
            return null;
        }


        // Sections are keyed by the placement's name, so a response without that key yields null.
        JSONObject jSections = jsonObject.optJSONObject(adPlacement.name);
        if (jSections == null) {
            return null;
        }

        JSONArray jBanners = jSections.optJSONArray("banners");
        if (jBanners == null || jBanners.length() <= 0) {
            return null;
        }

        // A wrapper passed in is reused and changed in place; only when none is given is a new one
        // created.
        BannerWrapper result = modelData;

        if (result == null) {
            result = new BannerWrapper();
        }

        JSONObject jSettings = jSections.optJSONObject("settings");
        if (jSettings != null) {
            // hasAdditionalAds is optional, and when it is absent the wrapper keeps its current
            // enabled value.
            result.enabled = jSettings.optBoolean("hasAdditionalAds", result.enabled);
        }

        BannerContext bannerContext = new BannerContext(config, adPlacement, ctx);

        if (jBanners.length() <= 0) {
            return null;
        }

        // Only the first banner is parsed, and any further entries are ignored.
        JSONObject jBanner = jBanners.optJSONObject(0);
        if (jBanner == null) {
            return null;
        }

        HtmlAd ad = new HtmlAd();

        // The MRAID script sits at the top level of the response, not inside the banner; optString
        // gives an empty string when it is missing, which skips merging below.
        String mraidJs = jsonObject.optString("mraid.js");
        // Fills the ad's common fields, including id, type and image, which the following steps
        // read.
        bannerContext.mraidHelper.parseBanner(jBanner, ad);

        // Only timeouts of at least 5 are applied: a value of 7 sets closeTimeout to 7, while a
        // value of 3 keeps the default and reports "Wrong banner timeout: 3".
        if (jBanner.has("timeout")) {
            int closeTimeSec = jBanner.optInt("timeout");
            if (closeTimeSec >= 5) {
                ad.closeTimeout = closeTimeSec;
            } else {
                String message = "Wrong banner timeout: " + closeTimeSec;
                String bannerId = ad.getId();
                ErrorReport report = ErrorReport.create("Required field");
                report.message = message;
                report.placementId = bannerContext.adSection.id;
                report.bannerId = bannerId;
                report.sectionId = bannerContext.adConfig.name;
                report.send(bannerContext.context);
            }
        }

        String type = ad.getType();
        StyleSettings style = ad.style;
        // This placement gets a fixed title color even when the banner has no "view" object.
        if ("standard_300x250".equals(bannerContext.adSection.name)) {
            style.titleColor = -16777216;
        }

        JSONObject viewStyle = jBanner.optJSONObject("view");
        if (viewStyle != null) {
            style = ad.style;
            style.mediaType = viewStyle.optString("type", style.mediaType);
            style.backgroundColor = JsonUtils.optColor(viewStyle, "backgroundColor", style.backgroundColor);
            style.backgroundTouchColor = JsonUtils.optColor(viewStyle, "backgroundTouchColor", style.backgroundTouchColor);
            // Unlike the other style fields, the fallback for titleColor is chosen from the
            // placement name rather than the current style value.
            style.titleColor = JsonUtils.optColor(viewStyle, "titleColor", bannerContext.adSection.name.equals("standard_300x250") ? -16777216 : -16755546);
            style.ageRestrictionsBackgroundColor = JsonUtils.optColor(viewStyle, "ageRestrictionsBackgroundColor", style.ageRestrictionsBackgroundColor);
            style.ageRestrictionsTextColor = JsonUtils.optColor(viewStyle, "ageRestrictionsTextColor", style.ageRestrictionsTextColor);
            style.ageRestrictionsBorderColor = JsonUtils.optColor(viewStyle, "ageRestrictionsBorderColor", style.ageRestrictionsBorderColor);
            style.descriptionColor = JsonUtils.optColor(viewStyle, "descriptionColor", style.descriptionColor);
            style.domainColor = JsonUtils.optColor(viewStyle, "domainColor", style.domainColor);
            style.votesColor = JsonUtils.optColor(viewStyle, "votesColor", style.votesColor);
            style.disclaimerColor = JsonUtils.optColor(viewStyle, "disclaimerColor", style.disclaimerColor);
            style.ctaButtonColor = JsonUtils.optColor(viewStyle, "ctaButtonColor", style.ctaButtonColor);
            style.ctaButtonTouchColor = JsonUtils.optColor(viewStyle, "ctaButtonTouchColor", style.ctaButtonTouchColor);
            style.ctaButtonTextColor = JsonUtils.optColor(viewStyle, "ctaButtonTextColor", style.ctaButtonTextColor);
            style.titleBold = viewStyle.optBoolean("titleBold", style.titleBold);
            style.descriptionBold = viewStyle.optBoolean("descriptionBold", style.descriptionBold);
            style.domainBold = viewStyle.optBoolean("domainBold", style.domainBold);
            style.votesBold = viewStyle.optBoolean("votesBold", style.votesBold);
            style.disclaimerBold = viewStyle.optBoolean("disclaimerBold", style.disclaimerBold);
            style.ctaButtonTextBold = viewStyle.optBoolean("ctaButtonTextBold", style.ctaButtonTextBold);
        }

        // The type is read before the html branch may change it to "mraid", so that change does
        // not affect this switch.
        switch (type) {
            case "teaser": {
                viewType = 0;
                break;
            }
            case "html": {
                viewType = 1;
                break;
            }
            case "banner": {
                viewType = 2;
                break;
            }
            default: {
                viewType = -1;
                break;
            }
        }
        // viewType 0 is teaser, 1 is html and 2 is banner; -1, for any other type, makes the
        // result not ready.
        switch (viewType) {
            case 0: {
                // a teaser shows the banner image as its icon and takes its main image from mainImageLink
                ad.setIcon(ad.getImage());
                ad.setImage((ImageData) null);

                String imgLink = jBanner.optString("mainImageLink", "");
                int imgWidth = jBanner.optInt("mainImageWidth", 0);
                int imgHeight = jBanner.optInt("mainImageHeight", 0);

                if (!TextUtils.isEmpty(imgLink)) {
                    ImageData img = ImageData.newImage(imgLink, imgWidth, imgHeight);
                    ad.setImage(img);
                }

                ready = true;
                break;
            }
            case 1: {
                // Passing null as the fallback separates a missing source from an empty one; only
                // a missing source is reported.
                String html_source = jBanner.optString("source", null);
                if (html_source == null) {
                    ErrorReport report = ErrorReport.create("Required field");
                    report.message = "Banner with type 'html' has no source field";
                    report.bannerId = ad.getId();
                    report.sectionId = bannerContext.adConfig.name;
                    report.placementId = bannerContext.adSection.id;
                    report.send(bannerContext.context);
                    ready = false;
                    break;
                }

                String html_source2 = HtmlUtils.prepareSource(html_source);
                String source;

                // Merging happens only when a script is present and the merge succeeds; the ad
                // then becomes type "mraid" and keeps the merged page as its body. Otherwise the
                // prepared source is used unchanged.
                if (!TextUtils.isEmpty(mraidJs)) {
                    String mraidFullHtml = CommonBannerParser.mergeMraid(mraidJs, html_source2);
                    if (mraidFullHtml != null) {
                        ad.htmlBody = mraidFullHtml;
                        ad.setType("mraid");
                        source = mraidFullHtml;
                    } else {
                        source = html_source2;
                    }
                } else {
                    source = html_source2;
                }

                // The common parser decides whether the chosen source is usable, and its answer
                // becomes the ready flag.
                ready = bannerContext.mraidHelper.parseSource(source, jBanner);

                break;
            }
            case 2: {

                // A banner-type ad is usable only when the common parser found an image.
                if (ad.getImage() == null) {
                    ErrorReport report = ErrorReport.create("Required field");
                    report.message = "Banner with type 'banner' has no image";
                    report.bannerId = ad.getId();
                    report.sectionId = bannerContext.adConfig.name;
                    report.placementId = bannerContext.adSection.id;
                    report.send(bannerContext.context);
                    ready = false;
                } else {
                    ready = true;
                }
                break;
            }
            default: {
                new StringBuilder("Unknown banner type: '").append(type).append("'");
                ready = false;
            }
        }


        // This check runs for any banner type whose view type is "html", and can turn an otherwise
        // ready ad into a null result.
        if ("html".equals(ad.style.mediaType)) {
            if (jsonObject.has("html_wrapper")) {
                result.sectionId = jsonObject.optString("html_wrapper");
                // The wrapper key is moved from the response into sectionId, and the rest of the
                // response object is kept on the wrapper.
                jsonObject.remove("html_wrapper");
                result.json = jsonObject;
            } else {
                ErrorReport report = ErrorReport.create("Required field");
                report.message = "Section has no HTML_WRAPPER field, required for viewType = html";
                report.placementId = adPlacement.id;
                report.sectionId = config.name;
                report.send(ctx);

                ready = false;
            }
        }
        if (ready) {
            result.banner = ad;
            return result;
        }
        return null;
    }
}
