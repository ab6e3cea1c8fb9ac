/*
 * Wraps a fetched CriteoBannerAd as a shared banner view. getView either starts the ad's own
 * display path or fills the ad with a bundled HTML page in a WebView. The adapter's listener calls
 * performLoad and notifyImpression to raise the shown and clicked events on the base class.
 */
package net.vallara.ads.adadapter.CriteoBannerAdapter;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.criteo.view.CriteoBannerAd;
import com.criteo.view.CriteoBannerAd$1;

import net.vallara.ads.base.AcbBannerViewBase;
import net.vallara.ads.base.AcbPlacement;

/**
 * Criteo的Banner广告投放的实现类和布局
 */
public final class CriteoBannerView extends AcbBannerViewBase {

  private CriteoBannerAd bannerAd;

  public CriteoBannerView(final AcbPlacement config, CriteoBannerAd bannerAd) {
    super(config);
    this.bannerAd = bannerAd;
  }

  protected final void performLoad() {
    super.notifyAdShown();
  }

  public final void notifyImpression() {
    super.notifyAdClicked();
  }

  @Override
  public final View getView(Context context) {
    if (bannerAd != null) {
      CriteoBannerAd ad = bannerAd;
      // When d is false, display goes through the ad itself. The delay string is whole seconds, so
      // "3" posts the runnable with 3000 ms, and a non-numeric value makes parseInt throw out of
      // getView.
      if (!ad.d) {
        // A configured delay (in seconds) postpones the display
        if (com.criteo.d.a_2.a != null && com.criteo.d.a_2.a.f && com.criteo.d.a_2.a.g != null) {
          int delay = Integer.parseInt(com.criteo.d.a_2.a.g) * 1000;
          ad.g = new CriteoBannerAd$1(ad, delay);
          ad.e.post(ad.g);
        } else {
          ad.f();
        }
      } else {
        // Show the bundled banner page in a WebView
        ad.removeAllViews();
        WebView webView = new WebView(ad.getContext());
        // The values -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height. The WebViewClient
        // keeps page navigation inside the WebView.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -2);
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/banner_ad.html");
        ad.addView(webView, params);
        if (ad.getOnCriteoAdListener() != null) {
          com.criteo.a_2.b adListener = ad.getOnCriteoAdListener();
          com.criteo.a_2.a_3 adType = com.criteo.a_2.a_3.BANNER;
          // With the adapter's listener attached, d is its display callback, so this path also
          // ends in notifyAdShown.
          adListener.d();
        }
        ad.invalidate();
      }
      // The ad object itself is the returned view, whatever context is passed, and null comes back
      // only when no ad was given.
      return bannerAd;
    } else {
      return null;
    }
  }
}
