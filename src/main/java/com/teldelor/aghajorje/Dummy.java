package com.teldelor.aghajorje;

public final class Dummy {
    private Dummy() {
    }

    /**
     * Package-level entry point to the private constructor.
     */
    Dummy(final byte marker) {
        // The marker value is ignored; it only selects this package-visible signature.
        this();
    }
}
