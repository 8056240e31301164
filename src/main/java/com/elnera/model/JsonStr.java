package com.elnera.model;

/** A text the server sends under a name (e.g. donate_detail), kept locally. */
public class JsonStr {
    private String name;
    private String jsonstr;

    public JsonStr(String name, String jsonstr) {
        this.name = name;
        this.jsonstr = jsonstr;
    }

    public String getName() {
        return name;
    }

    public String getJsonstr() {
        return jsonstr;
    }
}
