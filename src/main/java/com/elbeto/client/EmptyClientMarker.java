/*
 * Declares an empty final class with no fields or methods.
 */
package com.elbeto.client;

public final class EmptyClientMarker {}
