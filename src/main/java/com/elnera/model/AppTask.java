package com.elnera.model;

/** A task app being watched; its id doubles as its notification id. */
public class AppTask {
    /**
     * Also serves as the notification id, so it must differ between watched tasks.
     */
    private int id;

    public int getId() {
        return id;
    }
}
