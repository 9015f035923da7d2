/*
 * Empty marker interface with no methods; implementing it adds no behaviour.
 */
package com.cmcm.ad.report2;

public interface ReportCallbackMarker {
}
