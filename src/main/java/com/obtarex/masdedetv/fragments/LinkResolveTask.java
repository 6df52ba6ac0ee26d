/*
 * Resolves one Enlace into a playable LinkVideo off the main thread, then starts playback through
 * an ad request. onPreExecute adds a LoadingFragment over the list and fetches the provider.
 * doInBackground opens a Realm, asks the provider for the URL and blocks on a one-count latch
 * until LinkResolveCallback stores a video or an error. onPostExecute then shows a toast or
 * requests an ad whose PlaybackCallback plays the video, and removes the overlay. The
 * loadingFragment and linkRepository fields are shared with ServidoresFragment.
 */
package com.obtarex.masdedetv.fragments;

import android.os.AsyncTask;

import com.obtarex.masdedetv.R;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.helpers.AppUtils;
import com.obtarex.masdedetv.model.Enlace;
import com.obtarex.masdedetv.model.LinkVideo;
import com.obtarex.masdedetv.provider.AdManager;
import com.obtarex.masdedetv.provider.MegaDedeProvider;

import io.realm.Realm;

import java.util.concurrent.CountDownLatch;

class LinkResolveTask extends AsyncTask<Object, Object, LinkVideo> {
	final Enlace enlace;
	/**
	 * Written by LinkResolveCallback on the background thread and read in onPostExecute, where a
	 * non-null error wins over any returned video.
	 */
	CustomException error;
	public Realm realm;
	final ServidoresFragment fragment;

	LinkResolveTask(ServidoresFragment fragment, Enlace enlace) {
		this.fragment = fragment;
		this.enlace = enlace;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		this.fragment.loadingFragment = new LoadingFragment();
		this.fragment.getFragmentManager().beginTransaction().add(R.id.servidores_fragment, this.fragment.loadingFragment).commitAllowingStateLoss();
		// Must be set before doInBackground, which calls setRealm and getVideoUrl on this
		// provider.
		this.fragment.linkRepository = MegaDedeProvider.getInstance(this.fragment.getActivity());
	}

	@Override
	protected void onPostExecute(LinkVideo linkVideo) {
		super.onPostExecute(linkVideo);
		if (error == null) {
			// A null video, a null src or an empty src all lead to the "not found" toast instead
			// of playback.
			if (linkVideo != null && linkVideo.getSrc() != null && !linkVideo.getSrc().isEmpty()) {
				AdManager.getInstance(this.fragment.getActivity()).requestAd(new PlaybackCallback(this, linkVideo));
			} else {
				AppUtils.showToastRes(this.fragment.getActivity(), R.string.error_video_no_encontrado);
			}
		} else {
			AppUtils.showToast(this.fragment.getActivity(), error.getMessage());
		}
		// The overlay is removed on every path, even while the ad request is still running.
		this.fragment.getFragmentManager().beginTransaction().remove(this.fragment.loadingFragment).commitAllowingStateLoss();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Cancelled in the fragment's onPause: onPostExecute will not run, so the overlay goes here,
		// unless the screen has been left for good.
		if (this.fragment.isAdded()) {
			this.fragment.getFragmentManager().beginTransaction().remove(this.fragment.loadingFragment).commitAllowingStateLoss();
		}
	}

	@Override
	protected LinkVideo doInBackground(Object[] objects) {
		// Exactly one argument, the Enlace, is expected; anything else returns null, which
		// onPostExecute reports as not found.
		if (objects.length != 1) {
			return null;
		}
		Enlace link = (Enlace) objects[0];
		this.realm = Realm.getDefaultInstance();
		this.fragment.linkRepository.setRealm(this.realm);
		// A one-element array lets the callback hand the result back across threads; it stays null
		// if only onError runs.
		final LinkVideo[] videos = {null};
		final CountDownLatch latch = new CountDownLatch(1);
		this.fragment.linkRepository.getVideoUrl(link.getId(), link.getEnlaceAporte(), link.getHost().name(), new LinkResolveCallback(this, videos, latch));
		try {
			// There is no timeout; the thread stays blocked until a LinkResolveCallback method
			// counts down. An interrupt from cancel(true) also ends the wait.
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// The Realm opened on this thread is closed after the wait, whether the latch was counted
		// down or the wait was interrupted.
		if (realm != null && !realm.isClosed()) {
			realm.close();
		}
		return videos[0];
	}

}
