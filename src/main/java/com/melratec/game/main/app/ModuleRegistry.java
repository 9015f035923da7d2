/*
 * Holds one ValueSource per startup module, each an anonymous LazySupplier whose create()
 * constructs that module. ModuleLauncher reads these package-private fields and calls getValue()
 * to get the module it executes.
 */
package com.melratec.game.main.app;

import com.alterel.security.util.LazySupplier;
import com.alterel.security.util.ValueSource;
import com.melratec.game.main.app.module.CoreModule;
import com.melratec.game.main.app.module.ImageLoaderModule;
import com.melratec.game.main.app.module.ServicesModule;
import com.melratec.game.main.app.module.ServiceProcessOnly;

public final class ModuleRegistry{

    /**
     * Field names do not follow the module ids: firstProvider serves id 31, secondProvider id 11,
     * serviceProvider id 12 and thirdProvider id 38.
     */
    ValueSource<CoreModule> firstProvider;
    ValueSource<ServicesModule> secondProvider;
    ValueSource<ServiceProcessOnly> serviceProvider;
    ValueSource<ImageLoaderModule> thirdProvider;

    public ModuleRegistry() {
        // create() builds a new module. TraceTask captures MelraTecApplication.getInstance() in
        // its constructor, so this must run after the application object exists.
        firstProvider = new LazySupplier<CoreModule>() {
            @Override
            public final CoreModule create() {
                return new CoreModule();
            }
        };
        secondProvider = new LazySupplier<ServicesModule>() {
            @Override
            public final ServicesModule create() {
                return new ServicesModule();
            }
        };
        serviceProvider = new LazySupplier<ServiceProcessOnly>() {
            @Override
            public final ServiceProcessOnly create() {
                return new ServiceProcessOnly();
            }
        };
        thirdProvider = new LazySupplier<ImageLoaderModule>() {
            @Override
            public final ImageLoaderModule create() {
                return new ImageLoaderModule();
            }
        };
    }

}
