package com.cmcm.cn.loginsdk;

/**
 * Supplies one string on demand; LoginCenter hands it on from the supplier the app registers.
 */
public interface StringSupplier {
    String getValue();
}
