package com.taltalia.eye.publico.entity;

/**
 * Per-window state kept by window position; it moves with its window when windows are swapped.
 */
public class WindowSlot {
}
