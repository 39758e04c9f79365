/*
 * Holds a title and a content string. Each setter returns this, so calls can chain, as in new
 * Note().setTitle(t).setContent(c).
 */
package com.dallatro.smarthomecellphone.model;

public class Note {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public Note setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public Note setContent(String content) {
        this.content = content;
        return this;
    }
}
