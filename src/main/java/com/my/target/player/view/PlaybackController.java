/*
 * Drives a fullscreen video ad: each start builds a VideoPresenter in the given container, wires
 * one listener into it, and sends playback-start and impression stats. The presenter is held only
 * through a weak reference, so each lifecycle call first checks that it still exists. The nested
 * listener turns player events into click handling, deduplicated progress stats, replay,
 * dismissal, and swapping the video for an end card; that swap points playerRef at the new
 * presenter, so later lifecycle calls reach the end card instead.
 */
package com.my.target.player.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.my.target.AdDialog;
import com.my.target.AdUnit;
import com.my.target.EventLogger;
import com.my.target.ProgressStat;
import com.my.target.Stat;
import com.my.target.StatHub;
import com.my.target.ad.model.AbstractBanner;
import com.my.target.ad.model.InfoBanner;
import com.my.target.ad.model.MraidBanner;
import com.my.target.ad.model.NativeBanner;
import com.my.target.ad.model.VideoBanner;
import com.my.target.ad.view.BannerPresenter;
import com.my.target.ad.view.ImagePresenter;
import com.my.target.ad.view.MraidPresenter;
import com.my.target.ad.view.Presenter;
import com.my.target.ad.view.VideoPresenter;
import com.my.target.ad.view.WebPresenter;
import com.my.target.ad.wrapper.AbstractWrapper;
import com.my.target.ads.FullscreenAd;
import com.my.target.common.MyTargetActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class PlaybackController extends BasePlaybackController {

	/**
	 * Also read by the listener for click stats, the data source and muted check, and the end
	 * card.
	 */
	final VideoBanner banner;
	/**
	 * Supplies the impression stats sent on each attachPlayer call.
	 */
	private final AbstractWrapper wrapper;

	/**
	 * Null before start and after release or destroy; the weak reference alone does not keep the
	 * presenter reachable. Replaced when an end card takes over.
	 */
	WeakReference<Presenter> playerRef;

	public PlaybackController(FullscreenAd slot, VideoBanner banner, AbstractWrapper wrapper) {
		super(slot);
		this.banner = banner;
		this.wrapper = wrapper;
	}

	/**
	 * Builds a presenter from the banner and the slot's video option, records it, and adds its
	 * view to fill the container. inDialog is true for the dialog start and false for the activity
	 * start.
	 */
	private void attachPlayer(ViewGroup container, boolean inDialog) {
		VideoPresenter player = new VideoPresenter(banner, slot.videoOption, container.getContext());
		playerRef = new WeakReference<>(player);

		// playerView and controlsView may be null, so each is set only when present.
		if (player.playerView != null)
			player.playerView.dialogMode = inDialog;

		// One listener serves the presenter, its player view and its controls, so all three share
		// one set of sent progress stats.
		PlayerListener playerListener = new PlayerListener(this);
		player.listener = playerListener;

		if (player.playerView != null)
			player.playerView.listener = playerListener;
		if (player.controlsView != null)
			player.controlsView.listener = playerListener;

		ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
		);
		container.addView(player.getView(), layoutParams);

		// Sent once the view is attached; starting twice sends playbackStarted and impression
		// twice.
		EventLogger.sendStats(banner.stats.getStatsByType("playbackStarted"), container.getContext());
		EventLogger.sendStats(wrapper.getStatsByType("impression"), container.getContext());
	}

	/**
	 * Destroys a still-reachable presenter and drops the reference, but leaves its view in the
	 * parent, unlike destroy.
	 */
	@Override
	public void release() {
		super.release();
		Presenter player = getPlayer();
		if (player != null) player.destroy();
		if (playerRef != null) { playerRef.clear(); playerRef = null; }
	}

	@Override
	public void start(AdDialog dialog, FrameLayout container) {
		super.start(dialog, container);
		attachPlayer(container, true);
	}

	@Override
	public void start(MyTargetActivity activity, Intent intent, FrameLayout container) {
		super.start(activity, intent, container);
		attachPlayer(container, false);
	}

	/**
	 * Runs the base logic first, then resumes on true and pauses on false; nothing happens once
	 * the presenter is gone.
	 */
	@Override
	public void setActive(boolean active) {
		super.setActive(active);
		Presenter player = getPlayer();
		if (player != null) {
			if (active) {
				player.resume();
			} else {
				player.pause();
			}
		}
	}

	@Override
	public void pause() {
		super.pause();
		Presenter player = getPlayer();
		if (player != null) player.pause();
	}

	@Override
	public void resume() {
		super.resume();
		Presenter player = getPlayer();
		if (player != null) player.resume();
	}

	/**
	 * Removes the presenter's view from its ViewGroup parent before destroying it, then clears the
	 * reference; does nothing when playerRef is already null.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (playerRef != null) {
			Presenter player = playerRef.get();
			if (player != null) {
				View playerView = player.getView();
				ViewParent parent = playerView.getParent();
				if (parent instanceof ViewGroup)
					((ViewGroup) parent).removeView(playerView);
				player.destroy();
			}
			playerRef.clear();
			playerRef = null;
		}
	}

	/**
	 * Blocks closing only while a video presenter has a player view whose closeAllowed is false;
	 * an end-card presenter, no presenter or no player view all allow it.
	 */
	@Override
	public boolean canClose() {
		boolean result;
		Presenter player = getPlayer();
		if (player instanceof VideoPresenter) {
			VideoPresenter videoPlayer = (VideoPresenter) player;
			result = videoPlayer.playerView == null || videoPlayer.playerView.closeAllowed;
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Null both before start and once the reference is cleared or collected.
	 */
	final Presenter getPlayer() {
		return playerRef != null ? playerRef.get() : null;
	}

	/**
	 * Stops playback, rather than pausing it, when the view is detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		Presenter player = getPlayer();
		if (player != null) player.stop();
	}

	/**
	 * Implements both listener interfaces so one class serves the video presenter and the MRAID or
	 * web end-card presenters.
	 */
	private static final class PlayerListener implements VideoPresenter.Listener, BannerPresenter.Listener {

		private final PlaybackController playback;
		/**
		 * Stats already sent; HashSet.add returning false keeps a stat from being sent twice. Each
		 * end-card swap creates a listener with an empty set.
		 */
		private final Set<Stat> sentProgressStats = new HashSet<>();

		PlayerListener(PlaybackController playback) {
			this.playback = playback;
		}

		@Override
		public void onClick(AdUnit ad, String text, Context context) {
			// Ignores a null ad and a controller whose presenter is gone. Empty text goes through
			// the plain click handler; otherwise the text is passed as the click URL.
			if (ad == null) return;
			FullscreenAd.AdListener listener;
			PlaybackController controller = playback;
			if (controller.getPlayer() == null) return;
			StatHub statHub = StatHub.getInstance();
			if (TextUtils.isEmpty(text)) {
				statHub.handleClick(ad, context);
			} else {
				statHub.handleClickUrl(ad, text, context);
			}
			// A click on an InfoBanner slide also sends the video banner's own click stats.
			if (ad instanceof InfoBanner) {
				List<Stat> clickStats = controller.banner.stats.getStatsByType("click");
				EventLogger.sendStats(clickStats, context);
			}
			listener = controller.slot.listener;
			if (listener != null)
				listener.onClick();
			// With no data source and the banner muted, a click dismisses the ad; otherwise it
			// stays open.
			boolean autoExpand = controller.banner.dataSource == null && controller.banner.muted;
			if (autoExpand)
				controller.dismiss();
		}

		@Override
		public void onVideoStarted(AdUnit ad, Context context) {
			// Uses the stats of the ad unit the presenter reports, which is not always the
			// controller's banner.
			EventLogger.sendStats(ad.stats.getStatsByType("playbackStarted"), context);
		}

		@Override
		public void onTimeChanged(AdUnit ad, float duration, float trackDurationSec, Context context) {
			// Sends each not yet sent progress stat whose point lies in [0, trackDurationSec - duration).
			// Example: trackDurationSec 20, duration 8 gives 12. A 25% stat maps to 5 and is sent.
			Set<ProgressStat> progressStats = ad.stats.getProgressStats();
			if (progressStats.isEmpty()) return;
			float prevMiliseconds = trackDurationSec - duration;
			ArrayList<Stat> result = new ArrayList<>();
			for (ProgressStat stat : progressStats) {
				float statMiliseconds = stat.value;
				// A negative value with a non-negative percent marks a percent stat: value -1,
				// percent 50 on a 20 s track gives 10. If both are negative the point stays
				// negative and the stat is never sent.
				boolean isPercent = statMiliseconds < 0 && stat.percentValue >= 0;
				if (isPercent) {
					statMiliseconds = trackDurationSec / 100f * stat.percentValue;
				}
				boolean isValid = statMiliseconds >= 0 && statMiliseconds < prevMiliseconds;
				// add runs only after isValid passes, so a stat is marked sent only when it is
				// actually sent.
				if (isValid && sentProgressStats.add(stat)) {
					result.add(stat);
				}
			}
			// Called even when no stat qualified.
			EventLogger.sendStats(result, context);
		}

		@Override
		public void onClose() {
			// Closing from any presenter, video or end card, dismisses the whole ad.
			playback.dismiss();
		}

		@Override
		public void onStat(AdUnit ad, String type, Context context) {
			EventLogger.sendStats(ad.stats.getStatsByType(type), context);
		}

		@Override
		public void onStart() {
		}

		@Override
		public void onReplay() {
			// Restarts only while the video presenter is current; after an end-card swap playerRef
			// holds a different presenter and nothing happens.
			Presenter player = playback.getPlayer();
			if (player instanceof VideoPresenter) {
				VideoPresenter videoPlayer = (VideoPresenter) player;
				if (videoPlayer.playerView != null) {
					videoPlayer.playerView.play(videoPlayer.videoBanner);
				}
			}
		}

		@Override
		public void onShowEndCard() {
			// Replaces the video with the end card inside the video view's parent. Returns without
			// change if there is no end card or no presenter, or if the parent is not a ViewGroup.
			AbstractBanner endCard = playback.banner.endCard;
			ViewParent container = null;
			Presenter player = playback.getPlayer();
			if (player != null) container = player.getView().getParent();
			if (endCard == null || !(container instanceof ViewGroup)) return;
			ViewGroup viewContainer = (ViewGroup) container;
			PlaybackController controller = playback;
			Presenter player2 = controller.getPlayer();
			// The video presenter is destroyed before the container's views are cleared.
			if (player2 != null) player2.destroy();
			if (endCard instanceof MraidBanner) {
				viewContainer.removeAllViews();
				BannerPresenter player3;
				MraidBanner card3 = (MraidBanner) endCard;
				// Category "mraid" selects the MRAID presenter; any other category uses the web
				// presenter.
				if ("mraid".equals(endCard.getCategory())) {
					player3 = MraidPresenter.create(viewContainer.getContext());
				} else {
					player3 = WebPresenter.create(viewContainer.getContext());
				}
				// From here lifecycle calls and canClose act on the end-card presenter.
				controller.playerRef = new WeakReference<>(player3);
				// A new listener, so progress-stat deduplication starts over for the end card.
				player3.setListener(new PlayerListener(controller));
				player3.setBanner(card3);
				ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
				);
				viewContainer.addView(player3.getView(), layoutParams);
				return;
			}
			// A native end card gets an image presenter, whose view is added through its public
			// view field.
			if (endCard instanceof NativeBanner) {
				viewContainer.removeAllViews();
				NativeBanner card = (NativeBanner) endCard;
				ImagePresenter imagePresenter = ImagePresenter.create(viewContainer.getContext());
				controller.playerRef = new WeakReference<>(imagePresenter);
				imagePresenter.listener = new PlayerListener(controller);
				imagePresenter.setBanner(card);
				ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT
				);
				viewContainer.addView(imagePresenter.view, layoutParams);
			}
		}
	}
}
