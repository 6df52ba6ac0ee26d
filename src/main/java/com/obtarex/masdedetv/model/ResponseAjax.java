package com.obtarex.masdedetv.model;

/**
 * JSON body of the site's AJAX pages: an HTML fragment under "content".
 */
public class ResponseAjax {
    private String content;

    public String getContent() {
        return content;
    }
}
