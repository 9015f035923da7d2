/*
 * Runs startup modules by numeric id: launch walks the given array in order, fetches the matching
 * module from its ModuleRegistry and calls execute on it. An id the switch does not handle leaves
 * the module null, and that id is skipped.
 */
package com.melratec.game.main.app;

import com.melratec.game.main.app.module.TraceTask;

/**
 * 模块调度器
 */

public class ModuleLauncher {

    private static final String TAG = "a";
    /**
     * Id mapping in launch: 31 is CoreModule, 38 is ImageLoaderModule, 11 is ServicesModule and 12
     * is ServiceProcessOnly.
     */
    final int[] primaryModules = {31, 38, 11};
    final int[] secondaryModules = {31, 38, 12};
    final int[] minimalModules = {31};

    private ModuleRegistry registry = new ModuleRegistry();

    final void launch(int[] moduleIds) {
        for (int moduleId : moduleIds) {
            TraceTask module = null;
            ModuleRegistry registry = this.registry;
            switch (moduleId) {
                case 31:
                    module = registry.firstProvider.getValue();
                    break;
                case 38:
                    module = registry.thirdProvider.getValue();
                    break;
                case 12:
                    module = registry.serviceProvider.getValue();
                    break;
                case 11:
                    module = registry.secondProvider.getValue();
                    break;

            }

            if (module != null) {
                module.execute();
            }
        }
    }

}
