// Stand-in for the MBridge ad SDK's video view, which no registry here serves: a view with a text
// button, both clicked through MBridgeVideoView$12$1; it keeps what the click told it.
package com.mbridge.msdk.video.module;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MBridgeVideoView extends FrameLayout {
	public final CampaignView campaignView = new CampaignView();
	public final List<String> reported = new ArrayList<>();
	public final TextView ctaView;

	public MBridgeVideoView(Context context) {
		super(context);
		ctaView = new TextView(context);
		ctaView.setText("Play");
		addView(ctaView);
		MBridgeVideoView$12$1 listener = new MBridgeVideoView$12$1(new MBridgeVideoView$12(this));
		setOnClickListener(listener);
		ctaView.setOnClickListener(listener);
	}

	static void access$43800(MBridgeVideoView view) {
		view.reported.add("template_click");
	}

	static void access$43900(MBridgeVideoView view, String event) {
		view.reported.add(event);
	}

	public static class CampaignView {
		public int triggerClickSource;
		public RewardTemplateMode rewardTemplateMode;

		public void setTriggerClickSource(int source) {
			triggerClickSource = source;
		}

		public RewardTemplateMode getRewardTemplateMode() {
			return rewardTemplateMode;
		}
	}

	public static class RewardTemplateMode {
		private final int mode;

		public RewardTemplateMode(int mode) {
			this.mode = mode;
		}

		public int f() {
			return mode;
		}
	}
}
