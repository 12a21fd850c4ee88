/*
 * Serializable entry for one eq item: a level range, label, name, id, preset position and source.
 * Every field is public and also has a setter, and only label and source lack getters. The levels
 * start at 0 and the strings at null. The setters store values as given, with no check that
 * minLevel stays at or below maxLevel.
 */
package com.fensano.mp3.musicplayer.model;

import java.io.Serializable;

public class eqItem implements Serializable {
    public int minLevel = 0;
    public int maxLevel = 0;
    public String label;
    public String name;
    public int id;
    public int presetPosition;
    public String source;

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(final int minLevel) {
        this.minLevel = minLevel;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setMaxLevel(final int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public int getMaxLevel() {
        return this.maxLevel;
    }

    public int getId() {
        return this.id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPresetPosition() {
        return this.presetPosition;
    }

    public void setPresetPosition(int presetPosition) {
        this.presetPosition = presetPosition;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
