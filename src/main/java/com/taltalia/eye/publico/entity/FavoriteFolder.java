package com.taltalia.eye.publico.entity;

/**
 * A favourites folder of the local store.
 */
public class FavoriteFolder {
    private final String name;

    public FavoriteFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
