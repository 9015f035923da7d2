package com.cmcm.ad.data.dataProvider.adlogic;

import com.cmcm.ad.data.dataProviderCoordinator.callback.AdProvider;

/**
 * Passes a provider's load result to the coordinator's listener, tagged with the source byte. If
 * no listener is set at call time, the result is dropped.
 */
public final class AdCoordinator$1 implements AdProvider.Callback2 {
    final AdCoordinator coordinator;
    final byte             type;

    public AdCoordinator$1(AdCoordinator coordinator, byte type) {
        this.coordinator = coordinator;
        this.type = type;
    }

    @Override
    public final void onLoaded() {
        if (this.coordinator.listener != null) {
            this.coordinator.listener.onLoaded(this.type);
        }

    }

    @Override
    public final void onError(int errorCode) {
        if (this.coordinator.listener != null) {
            this.coordinator.listener.onLoadFailed(this.type, errorCode);
        }

    }

}
