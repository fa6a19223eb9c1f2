/*
 * Handles clicks on the video view: it records a click source on the campaign view, then calls one
 * of two video-view helpers depending on the reward template mode.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a;

final class MBridgeVideoView$12$1 extends a {
	/**
	 * Enclosing listener whose videoView reaches the campaign view and the helpers called below.
	 */
	final MBridgeVideoView$12 parent;
	MBridgeVideoView$12$1(MBridgeVideoView$12 parent) {
		super();
		this.parent = parent;
	}

	@Override
	protected final void onNoDoubleClick(final View v) {
		// Text clicks are reported as source 1, clicks on any other view as source 2
		if (v instanceof TextView) {
			parent.videoView.campaignView.setTriggerClickSource(1);
		} else {
			parent.videoView.campaignView.setTriggerClickSource(2);
		}
		// A null template mode falls to the else branch, so only a mode reporting 902 skips the
		// "video_play_click" call.
		if (parent.videoView.campaignView.getRewardTemplateMode() != null && parent.videoView.campaignView.getRewardTemplateMode().f() == 902) {
			MBridgeVideoView.access$43800(parent.videoView);
		} else {
			MBridgeVideoView.access$43900(parent.videoView, "video_play_click");
		}
	}
}
