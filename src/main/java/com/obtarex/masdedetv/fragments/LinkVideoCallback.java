package com.obtarex.masdedetv.fragments;

import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.model.LinkVideo;

import io.realm.Realm;

/**
 * Result of one getVideoUrl attempt; shares the requested flag with the retry loop in
 * LinksCallback.
 */
class LinkVideoCallback implements ResultListener<LinkVideo> {
    final Boolean[] requested;
    final LinksCallback links;

    LinkVideoCallback(LinksCallback links, Boolean[] requested) {
        this.links = links;
        this.requested = requested;
    }

    @Override
    public void onSuccess(LinkVideo linkVideo) {
        if (!(linkVideo == null || linkVideo.getSrc() == null || linkVideo.getSrc().isEmpty())) {
            this.links.task.video.setLinkVideo(linkVideo);
            this.links.task.video.setUrlOriginal(linkVideo.getUrlOriginal());
            // Persisted so a later findLink finds the link in Realm.
            Realm realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            realm.insertOrUpdate(this.links.task.video);
            realm.commitTransaction();
            realm.close();
            this.links.task.fragment.playlist.getCurrentVideo().setLinkVideo(linkVideo);
            // Setting attempt to links.size() ends the retry loop after this success; it comes
            // last, as the task reads the video's link as soon as the loop ends.
            this.links.task.attempt = this.links.task.links.size();
        } else {
            // A link that gives no video counts as a failed attempt and moves on to the next link.
            this.links.task.attempt++;
        }
        // Clearing the flag lets the loop send the next attempt or exit.
        this.requested[0] = false;
    }

    @Override
    public void onError(CustomException e) {
        LinksCallback linksCallback = this.links;
        // A failure moves on to the next link.
        linksCallback.task.attempt++;
        e.printStackTrace();
        this.requested[0] = false;
    }
}
