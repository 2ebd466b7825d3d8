package com.taltalia.eye.publico.entity;

/**
 * One alarm output (relay) of a device: its state (0 off), number and name.
 */
public class AlarmOutputEntity {
    public int state;
    public int number;
    private String name;

    public int getState() {
        return state;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
