/*
 * Implements the pull-event callback of PullToRefreshBase; the constructor, onPullEvent,
 * addSoundEvent and clearSounds all return without acting, so attaching it to a refresh view plays
 * nothing and keeps no state.
 */
package com.evnodor.kaikeba.library.extras;

import android.content.Context;
import android.view.View;

import com.evnodor.kaikeba.library.PullToRefreshBase;

public class SoundPullEventListener<V extends View> implements PullToRefreshBase.OnPullEventListener<V> {

	public SoundPullEventListener(Context context) {
	}

	@Override
	public final void onPullEvent(final PullToRefreshBase<V> refreshView, final PullToRefreshBase.State event,
			final PullToRefreshBase.Mode direction) {
		
	}

	public void addSoundEvent(PullToRefreshBase.State event, int resId) {
	}

	public void clearSounds() {
	}

}
