/*
 * Host player operations: the ad container, duration, position, pause, resume, seek in
 * milliseconds and playing state.
 */
package com.solvevia.playerads.events;

import android.widget.FrameLayout;

public interface IPlayer {
	FrameLayout getAdsContainer();
	int	     getDurationPlayer();
	int	     getCurentTime();
	void	   pause();
	void	   resume();
	void	   seekTo(int msec);
	boolean	isPlaying();
}
