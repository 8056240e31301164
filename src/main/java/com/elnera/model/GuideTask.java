package com.elnera.model;

import java.io.Serializable;

/** One of the six newcomer steps; state "1" = done. */
public class GuideTask implements Serializable {
    private int id;
    private String title;
    private String content;
    /**
     * "1" means done; the state is a string, so compare it with equals.
     */
    private String state;

    public GuideTask(int id, String title, String content, String state) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getState() {
        return state;
    }
}
