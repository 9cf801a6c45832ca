/*
 * Declares an empty final class that has no fields, methods or behavior.
 */
package com.dravenex.arlib;

public final class arIAP$1$1$$ExternalSyntheticBackport0 {}
