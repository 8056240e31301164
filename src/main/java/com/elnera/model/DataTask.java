package com.elnera.model;

import java.io.Serializable;

/** A task of the server's task list; type tells which list it belongs to (8 = system tasks). */
public class DataTask implements Serializable {
    private int id;
    private int type;
    private String title;
    private String summary;
    private String dlurl;
    private String icoImg;
    private String detailsUrl;

    public DataTask(int id, int type, String title, String summary, String dlurl, String icoImg,
                    String detailsUrl) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.summary = summary;
        this.dlurl = dlurl;
        this.icoImg = icoImg;
        this.detailsUrl = detailsUrl;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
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
