package com.teldelor.aghajorje;

import java.util.ArrayList;
import java.util.List;

/** TagData class for holding tag fields of a {@link TagReader}. */
final class TagData {
    final TagReader owner;
    String title;
    String artist;
    String album;
    String comment;
    List items;

    /**
     * Fields start as empty strings and an empty list, never null.
     */
    private TagData(final TagReader aghaRef) {
        owner = aghaRef;
        title = "";
        artist = "";
        album = "";
        comment = "";
        items = new ArrayList();
    }

    /**
     * Package-level entry point to the private constructor.
     */
    TagData(final TagReader aghaRef, final byte marker) {
        // The marker value is ignored; it only selects this package-visible signature.
        this(aghaRef);
    }
}
