package com.teldelor.aghajorje;

/**
 * The {@code PlaceholderHolder} class is used to hold static final instance of {@link Placeholder} class.
 */
final class PlaceholderHolder {

    /**
     * A Placeholder instance.
     */
    public static final Placeholder EMPTY = new Placeholder((byte) 0);

}
