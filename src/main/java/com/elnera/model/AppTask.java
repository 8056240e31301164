package com.elnera.model;

/** A task app being watched; its id doubles as its notification id. */
public class AppTask {
    private int id;
    private String name;

    public AppTask(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
