package com.taltalia.eye.publico.entity;

/**
 * The list mode of the alarm and file lists: browsing or editing (selection).
 */
public enum AlarmSource {
    Normal, Edit
}
