/*
 * Implements StatsReporter by passing every click, dismiss and auto-dismiss call unchanged to one
 * shared static delegate.
 */
package ks.cm.antivirus.notification.internal;

import ks.cm.antivirus.notification.internal.api.StatsReporter;

public final class ForwardingStatsReporter implements StatsReporter {
	/**
	 * This must be assigned before any notification event is reported, because every method calls
	 * it without checking for null.
	 */
	public static StatsReporter delegate;

	@Override
	public final void recordClicked(String name) {
		delegate.recordClicked(name);
	}

	@Override
	public final void recordDismissed(String name) {
		delegate.recordDismissed(name);
	}

	@Override
	public final void recordAutoDismissed(String name) {
		delegate.recordAutoDismissed(name);
	}
}
