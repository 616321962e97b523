package io.github.belleto.reacademycraft.api;

/**
 * The identity of the addon contract. {@link #VERSION} is this contract's own version.
 */
public final class AcademyApi {
    /**
     * A compile-time constant, so add-ons compiled against it keep the value they were built with.
     */
    public static final int VERSION = 3;

    /** The contract may still change incompatibly. */
    public static final boolean EXPERIMENTAL = true;

    private AcademyApi() {
    }
}
