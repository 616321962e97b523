// Stand-in for the loader's Resource (not the loader): an immutable kind of transferable thing (item, fluid).
package net.neoforged.neoforge.transfer.resource;

public interface Resource {
    boolean isEmpty();
}
