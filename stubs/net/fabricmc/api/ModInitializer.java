// Stand-in for Fabric Loader's ModInitializer: the `main` entrypoint, started once by the host.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
