/*
 * Holds one shared Dummy instance, created once when the class initializes.
 */
package com.teldelor.aghajorje;

final class DummyHolder {
    public static final Dummy EMPTY = new Dummy((byte) 0);
}
