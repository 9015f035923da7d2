/*
 * Declares an empty final class with no members or behavior.
 */
package com.cmcm.download.framework;

public final class FrameworkHelper {
}
