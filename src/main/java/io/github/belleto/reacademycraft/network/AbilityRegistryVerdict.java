/*
 * Reports the result of an ability registry comparison as a total problem count plus at most
 * MAX_PROBLEMS problem strings. of builds one from a full list, and encode and decode send the
 * count, the list size and then each string, in that order.
 */
package io.github.belleto.reacademycraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Result of an ability registry check: the total problem count and up to MAX_PROBLEMS of the problems. */
public record AbilityRegistryVerdict(int count, List<String> problems) implements AcademyPayload {
    public static final int MAX_PROBLEMS = 64;

    public AbilityRegistryVerdict {
        // Rules: count is at least the number of listed problems, a nonzero count needs at least
        // one listed problem, and each string is non-empty and at most MAX_ENTRY + 8 characters.
        if (count < problems.size() || problems.size() > MAX_PROBLEMS || count > 0 && problems.isEmpty()
                || problems.stream().anyMatch(problem -> problem.isEmpty() || problem.length() > AbilityRegistryCheck.MAX_ENTRY + 8)) {
            throw new IllegalArgumentException("Invalid ability registry verdict");
        }
        problems = List.copyOf(problems);
    }

    public static AbilityRegistryVerdict of(List<String> problems) {
        // Example: 100 problems give count 100 with the first 64 listed; the constructor then
        // copies the subList view.
        return new AbilityRegistryVerdict(problems.size(), problems.subList(0, Math.min(MAX_PROBLEMS, problems.size())));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(count);
        buffer.writeVarInt(problems.size());
        for (var problem : problems) buffer.writeUtf(problem, AbilityRegistryCheck.MAX_ENTRY + 8);
    }

    public static AbilityRegistryVerdict decode(FriendlyByteBuf buffer) {
        // count is not range-checked here; the constructor rejects any value below the list size,
        // including negatives.
        int count = buffer.readVarInt();
        int size = buffer.readVarInt();
        if (size < 0 || size > MAX_PROBLEMS) throw new IllegalArgumentException("Invalid ability registry verdict");
        var problems = new ArrayList<String>(size);
        for (int i = 0; i < size; i++) problems.add(buffer.readUtf(AbilityRegistryCheck.MAX_ENTRY + 8));
        return new AbilityRegistryVerdict(count, problems);
    }
}
