package com.elnera.model;

import java.io.Serializable;

/** A task of the server's task list. */
public class DataTask implements Serializable {
    /**
     * Serializable so a task can travel in an Intent extra; every field is an int or a String.
     */
    private int id;
    private String title;
    private String summary;
    private String dlurl;
    private String icoImg;
    private String detailsUrl;

    public DataTask(int id, String title, String summary, String dlurl, String icoImg,
                    String detailsUrl) {
        this.id = id;
        this.title = title;
        this.summary = summary;
        this.dlurl = dlurl;
        this.icoImg = icoImg;
        this.detailsUrl = detailsUrl;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getDlurl() {
        return dlurl;
    }

    public String getIcoImg() {
        return icoImg;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }
}
