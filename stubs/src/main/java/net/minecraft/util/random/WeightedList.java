// Stand-in for the game's WeightedList (not the game): values with integer weights, picked at random by weight.
package net.minecraft.util.random;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.util.RandomSource;

public final class WeightedList<E> {
    private final List<E> values;
    private final int[] weights;
    private final int total;

    private WeightedList(List<E> values, List<Integer> weights) {
        this.values = List.copyOf(values);
        this.weights = weights.stream().mapToInt(Integer::intValue).toArray();
        this.total = weights.stream().mapToInt(Integer::intValue).sum();
    }

    public static <E> WeightedList.Builder<E> builder() { return new Builder<>(); }

    public Optional<E> getRandom(RandomSource random) {
        if (total <= 0) return Optional.empty();
        int roll = random.nextInt(total);
        for (int i = 0; ; i++) {
            roll -= weights[i];
            if (roll < 0) return Optional.of(values.get(i));
        }
    }

    public static class Builder<E> {
        private final List<E> values = new ArrayList<>();
        private final List<Integer> weights = new ArrayList<>();

        public WeightedList.Builder<E> add(E value) { return add(value, 1); }

        /**
         * The game rejects negative weights and a total beyond the int range; neither is checked
         * here, so the sum can wrap.
         */
        public WeightedList.Builder<E> add(E value, int weight) {
            values.add(value);
            weights.add(weight);
            return this;
        }

        public WeightedList<E> build() { return new WeightedList<>(values, weights); }
    }
}
