/*
 * Holds a content flag, false by default, and a string named contentWithRegex; the class has no
 * logic of its own.
 */
package com.obtarex.masdedetv.model;

public class APIResponseData {

    private boolean content;
    private String contentWithRegex;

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
