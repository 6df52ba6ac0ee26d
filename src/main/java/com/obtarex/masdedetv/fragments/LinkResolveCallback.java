/*
 * Receives the provider's answer for one link and wakes the waiting LinkResolveTask: a video goes
 * into slot 0 of the shared array, an error into the task's error field.
 */
package com.obtarex.masdedetv.fragments;

import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.model.LinkVideo;

import java.util.concurrent.CountDownLatch;

class LinkResolveCallback implements ResultListener<LinkVideo> {
	final LinkResolveTask task;
	final LinkVideo[] videos;
	final CountDownLatch latch;

	LinkResolveCallback(LinkResolveTask task, LinkVideo[] videos, CountDownLatch latch) {
		this.task = task;
		this.videos = videos;
		this.latch = latch;
	}

	@Override
	public void onSuccess(LinkVideo result) {
		videos[0] = result;
		// Counting down on both paths releases the background thread in every case.
		latch.countDown();
	}

	@Override
	public void onError(CustomException ex) {
		this.task.error = ex;
		latch.countDown();
	}
}
