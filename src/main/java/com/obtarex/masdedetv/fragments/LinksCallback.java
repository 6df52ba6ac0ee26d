/*
 * Receives the link list for a chapter and tries each link in turn until one gives a video source.
 * The list is narrowed to the task's language when that leaves any links, then a loop issues one
 * getVideoUrl request at a time. Each request is answered by a LinkVideoCallback that shares the
 * requested flag and the task's attempt counter. An error reported for the list is stored on the
 * task for onPostExecute.
 */
package com.obtarex.masdedetv.fragments;

import com.obtarex.masdedetv.listeners.ResultListener;
import com.obtarex.masdedetv.exceptions.CustomException;
import com.obtarex.masdedetv.model.Enlace;

import java.util.List;

import org.apache.commons.lang.WordUtils;

class LinksCallback implements ResultListener<List<Enlace>> {
    final LinkSearchTask task;

    LinksCallback(LinkSearchTask linkSearchTask) {
        this.task = linkSearchTask;
    }

    @Override
    public void onSuccess(List<Enlace> enlaces) {
        // Stored even when an error was recorded earlier, though no link is then tried.
        this.task.links = enlaces;
        if (this.task.error == null) {
            if (this.task.language != null) {
                List<Enlace> filtered = this.task.filterByLanguage(this.task.links, this.task.language);
                // An empty filter result keeps the full list: if no link has the chosen audio
                // language, every link is tried.
                if (filtered != null && !filtered.isEmpty()) {
                    this.task.links = filtered;
                }
            }
            if (this.task.links != null && !this.task.links.isEmpty()) {
                // A one-element array so LinkVideoCallback can clear the flag this loop reads.
                Boolean[] requested = new Boolean[]{null};
                requested[0] = false;
                this.task.attempt = 0;
                // A request is issued only while requested[0] is false, and none once attempt has
                // reached the end of the list. LinkVideoCallback clears it and either advances
                // attempt or sets it to links.size() to end the loop. Until then the loop keeps
                // spinning.
                do {
                    if (!requested[0] && this.task.attempt < this.task.links.size()) {
                        // Host name is lowercased then capitalized, e.g. FOO_BAR shows as Foo_bar;
                        // the attempt is shown counting from 1, so attempt 0 reads "Intento: 1".
                        this.task.updateProgress(new String[]{"Buscando el siguiente vídeo en " + WordUtils.capitalize(this.task.links.get(this.task.attempt).getHost().name().toLowerCase()) + " - Intento: " + (this.task.attempt + 1)});
                        try {
                            String host = this.task.links.get(this.task.attempt).getHost().name();
                            // Set before the request so a callback that runs during getVideoUrl
                            // can clear it without being overwritten afterwards.
                            requested[0] = true;
                            this.task.repository.getVideoUrl(this.task.links.get(this.task.attempt).getId(), this.task.links.get(this.task.attempt).getEnlaceAporte(), host, new LinkVideoCallback(this, requested));
                        } catch (Exception e) {

                            // A request that throws counts as a failed attempt and frees the loop
                            // to try the next link.
                            LinkSearchTask linkSearchTask = this.task;
                            linkSearchTask.attempt++;
                            requested[0] = false;
                            e.printStackTrace();
                        }
                    }
                } while (this.task.attempt < this.task.links.size());
            }
        }
    }

    @Override
    public void onError(CustomException error) {
        // onPostExecute shows this error and steps back; a later onSuccess on this callback skips
        // the search.
        this.task.error = error;
    }
}
