package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.RegistryCheck;
import io.github.belleto.reacademycraft.network.AbilityRegistryCheck;
import io.github.belleto.reacademycraft.network.AbilityRegistryVerdict;
import io.github.belleto.reacademycraft.network.AcademyNetwork;

import java.util.List;

/**
 * The client half of the registration parity check: the server's roster is diffed against the client's own
 * {@link AbilityRegistry#INSTANCE} and the resulting verdict is sent back. The diff lives in the shared
 * {@link RegistryCheck}; this class only marshals it.
 */
public final class ClientRegistryCheck {

    /**
     * Static and never reset by anything shown, so the count spans every connection in the
     * session.
     */
    private static int answered;

    private ClientRegistryCheck() {}

    /** Diff the server's roster against this client's registry and answer with the verdict. */
    public static void receive(AbilityRegistryCheck check) {
        List<String> problems = RegistryCheck.problems(check.entries(), RegistryCheck.entries(AbilityRegistry.INSTANCE));
        answered++;
        // A verdict goes back even when the problem list is empty, so every request gets exactly
        // one reply.
        AcademyNetwork.sendToServer(AbilityRegistryVerdict.of(problems));
    }

    /** Check requests answered this session, across every connection. */
    public static int answered() {
        return answered;
    }
}
