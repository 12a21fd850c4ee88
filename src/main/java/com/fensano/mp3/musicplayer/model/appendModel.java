/*
 * Equality and hashCode use only the nullable Long id, and two null ids count as equal.
 */
package com.fensano.mp3.musicplayer.model;

import java.util.Objects;

public class appendModel {
    private Long id;

    public boolean equals(Object o) {
        return (o instanceof appendModel) && Objects.equals(((appendModel) o).id, id);
    }
    public int hashCode() {
        return 7* 17 + (id != null ? id.hashCode() : 0);
    }
}
