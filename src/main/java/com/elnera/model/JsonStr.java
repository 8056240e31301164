package com.elnera.model;

/** A text the server sends under a name (e.g. donate_detail), kept locally. */
public class JsonStr {
    /**
     * Raw text as stored; any parsing is left to the caller.
     */
    private String jsonstr;

    public JsonStr(String jsonstr) {
        this.jsonstr = jsonstr;
    }

    public String getJsonstr() {
        return jsonstr;
    }
}
