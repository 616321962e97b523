package io.github.belleto.reacademycraft.api.client;

/**
 * Outcome of a beam or effect request.
 */
public enum BeamResult {
    /** Accepted into the renderer. */
    ACCEPTED,
    /** Re-submitted identical parameters. */
    DUPLICATE,
    /** The owner's concurrent cap was reached. */
    FULL,
    /** The requested style is not supported. */
    UNSUPPORTED,
    /** The request was malformed. */
    INVALID,
    /** The client side is not ready to render. */
    NOT_READY
}
