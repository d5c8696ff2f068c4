/*
 * Declares an empty final class with no fields or methods.
 */
package com.tapjoy.internal;

public final class EmptyHolder {}
