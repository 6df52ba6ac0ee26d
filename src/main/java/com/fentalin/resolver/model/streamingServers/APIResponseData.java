/*
 * Two reply-handling settings: a string named for a regex and a boolean content flag that defaults
 * to false when unset.
 */
package com.fentalin.resolver.model.streamingServers;

import androidx.annotation.Keep;

@Keep
public class APIResponseData {
    private String contentWithRegex;
    private boolean content;

    public String getContentWithRegex() {
        return contentWithRegex;
    }

    public boolean isContent() {
        return content;
    }

    public void setContent(boolean content) {
        this.content = content;
    }

    public void setContentWithRegex(String contentWithRegex) {
        this.contentWithRegex = contentWithRegex;
    }
}
