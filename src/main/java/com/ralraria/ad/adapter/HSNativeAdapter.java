/*
 * Loads a vendor-specific native ad and builds it into a banner view. Subclasses choose the vendor
 * and whether to show the ad corner. loadAd creates the ad from up to three configured ids and
 * starts loading it. onNativeAdLoadSucceed builds the layout, either from a remote theme view
 * found by tags or from a local layout found by resource ids, and binds the views into a
 * container. It then either registers clicks with the ad or wraps the container in a prompt-page
 * overlay, adds the corner badge according to policy, and reports success. Every callback ignores
 * ads other than the one this adapter created.
 */
package com.ralraria.ad.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralraria.ad.AdEventTracker;
import com.ralraria.ad.AdResources;
import com.ralraria.ad.AdStyle;
import com.ralraria.ad.PolicyConfig;
import com.ralraria.ad.promptPage.AdsNativePromptActivity;
import com.ralraria.ad.theme.RemoteThemeManager;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.utils.MapUtils;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.tormerio.nativeads.base.api.NativeAd;
import com.tormerio.nativeads.base.api.NativeAdConfig;
import com.tormerio.nativeads.base.api.NativeAdListener;
import com.tormerio.nativeads.base.api.NativeAdManager;
import com.tormerio.nativeads.base.image.loader.DisplayOptions;
import com.tormerio.nativeads.base.image.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class HSNativeAdapter extends HSAdAdapter implements NativeAdListener {

	/**
	 * The ad currently being loaded; callbacks compare against it by identity.
	 */
	NativeAd nativeAd;
	HSNativeAdContainerView nativeAdContainerView;

	protected HSNativeAdapter(Map<String, Object> dict, Context context) {
		super(dict, context);
	}

	protected abstract NativeAd.Vendor getVendor();

	@Override
	public void loadAd() {

		// The ad is requested under the "NativeBanner" name with the ids from getIds, in id1, id2,
		// id3 order with empty ones dropped.
		NativeAdConfig config = new NativeAdConfig(true, false);
		try {
			nativeAd = NativeAdManager.getInstance().createNativeAd(getContext(), getVendor(), 0, "NativeBanner", config, getIds());
		} catch (NativeAdManager.NativeAdException e) {
			e.printStackTrace();
			adapterDidFail(new Exception("create native ad failed."));
			return;
		}
		// Both an exception and a null result count as a creation failure; a false return from
		// startLoad is reported as a separate failure.
		if (nativeAd != null) {
			nativeAd.setListener(this);
			if (!nativeAd.startLoad()) {
				adapterDidFail(new Exception("start load failed."));
			}
		} else {
			adapterDidFail(new Exception("create native ad failed."));
		}
	}

	@Override
	public void onNativeAdLoadSucceed(final NativeAd ad) {
		// A callback for any other NativeAd instance is ignored.
		if (ad == nativeAd) {
			View view;
			Object externalThemeUrl = adItem.get("remoteThemeUrl");
			// A remote theme is used only when "remoteThemeUrl" is a String; a null theme view
			// falls back to the local layout.
			if (externalThemeUrl != null && externalThemeUrl instanceof String) {
				view = RemoteThemeManager.getInstance().createThemeView(this.context, adItem);
			} else {
				view = null;
			}

			TextView adTitleTextView;
			TextView adSubTitleTextView;
			View adActionView;
			ViewGroup adChoiceViewGroup;
			ImageView adIconImageView;

			if (view != null) {
				if (view.getLayoutParams() != null) {
					// The theme view is widened to MATCH_PARENT but keeps its own height, and only
					// when it already has layout params.
					view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, view.getLayoutParams().height));
				}
				adTitleTextView = (TextView) view.findViewWithTag("title");
				adSubTitleTextView = (TextView) view.findViewWithTag("subtitle");
				adActionView = view.findViewWithTag("action");
				adChoiceViewGroup = (ViewGroup) view.findViewWithTag("choice");
				adIconImageView = (ImageView) view.findViewWithTag("icon");
				// When the ad has no image URL, the title and subtitle are shifted left by the
				// icon's width. For example, an icon 60 wide and a title leftMargin of 70 gives a
				// margin of 10. The icon itself stays in place.
				if (adIconImageView != null && TextUtils.isEmpty(ad.getImageUrl())) {
					moveViewHorizontal(adTitleTextView, -adIconImageView.getLayoutParams().width);
					moveViewHorizontal(adSubTitleTextView, -adIconImageView.getLayoutParams().width);
				}
			} else {
				// The local layout is chosen by the "adStyle" entry. Without an image URL, its
				// icon is collapsed to zero width instead of shifting the text.
				AdStyle adStyle = AdStyle.from(adItem.get("adStyle"));
				view = LayoutInflater.from(getContext()).inflate(adStyle.getLayoutId(), null);
				adTitleTextView = (TextView) view.findViewById(AdResources.id.ad_title);
				adSubTitleTextView = (TextView) view.findViewById(AdResources.id.ad_subtitle);
				adActionView = view.findViewById(AdResources.id.ad_action);
				adChoiceViewGroup = (ViewGroup) view.findViewById(AdResources.id.ad_choice);
				adIconImageView = (ImageView) view.findViewById(AdResources.id.ad_icon);
				if (adIconImageView != null && TextUtils.isEmpty(ad.getImageUrl())) {
					adIconImageView.setLayoutParams(new RelativeLayout.LayoutParams(0, RelativeLayout.LayoutParams.MATCH_PARENT));
				}
			}

			nativeAdContainerView = NativeAdManager.getInstance().createContainerView(getContext(), view);
			nativeAdContainerView.setAdTitleView(adTitleTextView);
			// The subtitle slot shows the body only when the subtitle is empty and the body is
			// not; otherwise it is bound as the subtitle.
			if (TextUtils.isEmpty(ad.getSubTitle()) && !TextUtils.isEmpty(ad.getBody())) {
				nativeAdContainerView.setAdBodyView(adSubTitleTextView);
			} else {
				nativeAdContainerView.setAdSubTitleView(adSubTitleTextView);
			}
			nativeAdContainerView.setAdActionView(adActionView);
			nativeAdContainerView.setAdChoiceView(adChoiceViewGroup);
			nativeAdContainerView.setAdIconView(adIconImageView);

			if (MapUtils.getBoolean(adItem, false, new String[]{"startPromptPage"})) {
				// On the prompt-page path registerView is never called, so createPromptPageBanner
				// fills in the text and images itself.
				bannerView = createPromptPageBanner(ad, nativeAdContainerView);
			} else {
				List<Object> clickableViewArray = MapUtils.getList(adItem, "clickableViews");
				// Without a configured list the whole container is clickable
				boolean re = true;
				List<View> clickableViewList = new ArrayList<View>();
				if (clickableViewArray != null) {
					// Once a list is configured, only the named views are clickable. An "all"
					// entry anywhere makes the whole container clickable again, and the break ends
					// the scan at that point. Unknown names, non-String entries and views missing
					// from the layout are skipped. For example, ["title","icon"] registers just
					// those two views, and a list with only unknown names registers an empty list.
					re = false;
					for (Object object : clickableViewArray) {
						if (object instanceof String) {
							if (((String) object).equalsIgnoreCase("all")) {
								re = true;
								break;
							}
							if (((String) object).equalsIgnoreCase("title")) {
								if (adTitleTextView != null) {
									clickableViewList.add(adTitleTextView);
								}
							} else if (((String) object).equalsIgnoreCase("subtitle")) {
								if (adSubTitleTextView != null) {
									clickableViewList.add(adSubTitleTextView);
								}
							} else if (((String) object).equalsIgnoreCase("action")) {
								if (adActionView != null) {
									clickableViewList.add(adActionView);
								}
							} else if (((String) object).equalsIgnoreCase("icon")) {
								if (adIconImageView != null) {
									clickableViewList.add(adIconImageView);
								}
							}
						}
					}
				}
				if (re) {
					ad.registerView(getContext(), nativeAdContainerView);
				} else {
					ad.registerView(getContext(), nativeAdContainerView, clickableViewList);
				}
				bannerView = nativeAdContainerView;
			}

			// A null policy or POLICY mode leaves the badge up to the subclass, ALLSHOW always
			// adds it, and any other mode never does.
			if (policyConfig == null || policyConfig.getPolicyMode() == PolicyConfig.PolicyMode.POLICY) {
				if (needShowAdCorner()) {
					showAdCorner();
				}
			} else if (this.policyConfig.getPolicyMode() == PolicyConfig.PolicyMode.ALLSHOW) {
				showAdCorner();
			}
			// Success is reported only after bannerView is set and the badge is added.
			adapterDidFinishLoading();
		}
	}

	@Override
	public void onNativeAdLoadFailed(NativeAd ad, int errorCode, String description) {
		if (ad == nativeAd) {
			adapterDidFail(new Exception(description));
		}
	}

	@Override
	public void onNativeAdWillExpire(NativeAd nativeAd) {

	}

	@Override
	public void onNativeAdExpired(NativeAd nativeAd) {

	}

	@Override
	public void onNativeAdClicked(NativeAd ad) {
		if (ad == nativeAd) {
			this.adapterDidClickBannerAd();
		}
	}

	@Override
	public void unloadAd() {
		if (nativeAd != null) {
			// Releases the ad but leaves the field set, so a later unload releases it again.
			nativeAd.release();
		}
		super.unloadAd();
	}

	private void showAdCorner() {
		ImageView imageView = new ImageView(getContext());
		imageView.setImageResource(AdResources.drawable.lib_adcorner_lefttop);
		// Added last, so the badge is drawn above the ad content at the top-left. The cast below
		// relies on the container giving its children FrameLayout.LayoutParams.
		nativeAdContainerView.addView(imageView, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageView.getLayoutParams();
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		imageView.setLayoutParams(layoutParams);
	}

	private View createPromptPageBanner(final NativeAd nativeAd, HSNativeAdContainerView containerView) {

		if (containerView.getAdTitleView() != null) {
			((TextView) containerView.getAdTitleView()).setText(nativeAd.getTitle());
		}

		if (containerView.getAdSubTitleView() != null) {
			((TextView) containerView.getAdSubTitleView()).setText(nativeAd.getSubTitle());
		}

		if (containerView.getAdBodyView() != null) {
			((TextView) containerView.getAdBodyView()).setText(nativeAd.getBody());
		}

		View actionView = containerView.getAdActionView();
		if (actionView != null) {
			if (actionView instanceof Button) {
				((Button) actionView).setText(nativeAd.getCallToAction());
			} else if (actionView instanceof TextView) {
				((TextView) actionView).setText(nativeAd.getCallToAction());
			}
		}

		ImageView iconImageView = containerView.getAdIconView();
		if (iconImageView != null) {
			// The icon is cleared first. Then it is loaded synchronously from the icon URL, cached
			// in memory only, and falls back to an asynchronous load of the main image URL when
			// that gives no bitmap.
			iconImageView.setImageDrawable(null);
			DisplayOptions displayOptions = new DisplayOptions.DisplayOptionsBuilder().cacheInMemory(true).cacheOnDisk(false).build();
			Bitmap bitmap = null;
			if (!TextUtils.isEmpty(nativeAd.getIconUrl())) {
				bitmap = ImageLoader.getInstance().loadImageSync(nativeAd.getIconUrl(), displayOptions);
			}
			if (bitmap != null) {
				iconImageView.setImageBitmap(bitmap);
			} else {
				if (!TextUtils.isEmpty(nativeAd.getImageUrl())) {
					ImageLoader.getInstance().displayImage(nativeAd.getImageUrl(), iconImageView, displayOptions);
				}
			}
		}

		RelativeLayout clickLayout = new RelativeLayout(this.getContext());
		clickLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		// The overlay covers the whole banner and catches every tap. The ad and its config are
		// passed to AdsNativePromptActivity through static setters before the activity starts, and
		// the click is logged with the ad type.
		clickLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				Intent intent = new Intent(HSApplication.getContext(), AdsNativePromptActivity.class);
				AdsNativePromptActivity.setNativeAd(nativeAd);
				AdsNativePromptActivity.setExtras(adItem);
				getContext().startActivity(intent);
				AdEventTracker.logEvent("PromptPage_Banner_Clicked", getAdType(), null);
			}
		});

		View tempView = containerView.getContainerView();
		RelativeLayout resultView = new RelativeLayout(this.getContext());
		// The wrapper keeps the container's height when it has layout params, and is WRAP_CONTENT
		// in both dimensions otherwise.
		if (tempView.getLayoutParams() != null) {
			resultView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, tempView.getLayoutParams().height));
		} else {
			resultView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		}
		resultView.addView(tempView);
		// Added after the container, so the click overlay lies on top of it.
		resultView.addView(clickLayout);
		return resultView;
	}

	/**
	 * Collects "id1", "id2" and "id3" in that order and skips null or empty ones. For example, id1
	 * "a", an empty id2 and id3 "c" give ["a","c"]. Each value must be a String or absent.
	 */
	private String[] getIds() {

		List<String> temp = new ArrayList<String>();

		String id1 = (String) adItem.get("id1");
		if (!TextUtils.isEmpty(id1)) {
			temp.add(id1);
		}

		String id2 = (String) adItem.get("id2");
		if (!TextUtils.isEmpty(id2)) {
			temp.add(id2);
		}

		String id3 = (String) adItem.get("id3");
		if (!TextUtils.isEmpty(id3)) {
			temp.add(id3);
		}

		return temp.toArray(new String[temp.size()]);
	}

	/**
	 * Adds xCorrect to the left margin only when the view has RelativeLayout params; a null view
	 * or other params are left unchanged.
	 */
	private void moveViewHorizontal(View view, int xCorrect) {
		ViewGroup.LayoutParams layoutParams = view != null ? view.getLayoutParams() : null;
		if (layoutParams instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) layoutParams).leftMargin = ((RelativeLayout.LayoutParams) layoutParams).leftMargin + xCorrect;
			view.setLayoutParams(layoutParams);
		}
	}
}
