package com.teldelor.aghajorje;

public final class Placeholder {

    private Placeholder() {}

    /**
     * Package-level entry point to the private constructor.
     */
    Placeholder(final byte marker) {
        // The marker value is ignored; it only selects this package-visible signature.
        this();
    }
}
