package net.fabricmc.api;

/** Stand-in for the Fabric loader's client entrypoint type: host.GameHost creates each one and calls it. */
public interface ClientModInitializer {
    void onInitializeClient();
}
