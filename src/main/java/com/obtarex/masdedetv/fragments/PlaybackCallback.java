/*
 * Takes the outcome of the ad request made after a link is resolved, and plays the video either
 * way: success and error both call the fragment's playVideo with the task's Enlace.
 */
package com.obtarex.masdedetv.fragments;

import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.LinkVideo;

class PlaybackCallback implements ResultListener<Boolean> {
	final LinkResolveTask task;
	final LinkVideo video;

	PlaybackCallback(LinkResolveTask task, LinkVideo video) {
		this.task = task;
		this.video = video;
	}

	@Override
	public void onSuccess(Boolean result) {
		this.task.fragment.playVideo(this.task.enlace, this.video);
	}

	@Override
	public void onError(CustomException ex) {
		this.task.fragment.playVideo(this.task.enlace, this.video);
	}
}
