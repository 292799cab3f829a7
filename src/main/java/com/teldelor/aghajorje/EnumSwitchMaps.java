/*
 * Declares a package-private final class with no fields, methods or constructors.
 */
package com.teldelor.aghajorje;

final class EnumSwitchMaps {
}
