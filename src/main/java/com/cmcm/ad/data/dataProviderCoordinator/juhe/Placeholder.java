/*
 * Empty final class with no members; it cannot be subclassed.
 */
package com.cmcm.ad.data.dataProviderCoordinator.juhe;

public final class Placeholder {
}
