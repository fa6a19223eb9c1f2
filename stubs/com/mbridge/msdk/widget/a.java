// Stand-in for the MBridge ad SDK's click listener base, which no registry here serves: a second
// click within half a second of the last one is dropped.
package com.mbridge.msdk.widget;

import android.os.SystemClock;
import android.view.View;

public abstract class a implements View.OnClickListener {
	private long lastClick = -1;

	@Override
	public final void onClick(View v) {
		long now = SystemClock.uptimeMillis();
		if (lastClick >= 0 && now - lastClick < 500) {
			return;
		}
		lastClick = now;
		onNoDoubleClick(v);
	}

	protected abstract void onNoDoubleClick(View v);
}
