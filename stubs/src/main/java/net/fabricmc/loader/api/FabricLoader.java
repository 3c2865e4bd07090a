// Stand-in for Fabric Loader's FabricLoader: game/config directories and entrypoints from fabric.mod.json.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.List;
import net.fabricmc.loader.impl.FabricLoaderImpl;

public interface FabricLoader {
    static FabricLoader getInstance() {
        return FabricLoaderImpl.INSTANCE;
    }

    Path getConfigDir();

    Path getGameDir();

    <T> List<T> getEntrypoints(String key, Class<T> type);
}
