// Stand-in for the loader's legacy IFluidHandler (not the loader): tanks with fill/drain and a simulate flag, and a
// view of a transactional ResourceHandler<FluidResource> in that API.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * Lacks drain by a bare amount, which the loader's interface also declares.
 */
public interface IFluidHandler {
    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    boolean isFluidValid(int tank, FluidStack stack);

    /** Fills up to {@code resource}'s amount; returns the amount accepted. */
    int fill(FluidStack resource, FluidAction action);

    /** Drains up to {@code resource}'s amount of that fluid; returns what was (or would be) drained. */
    FluidStack drain(FluidStack resource, FluidAction action);

    static IFluidHandler of(ResourceHandler<FluidResource> handler) {
        return new IFluidHandler() {
            @Override
            public int getTanks() { return handler.size(); }

            @Override
            public FluidStack getFluidInTank(int tank) {
                return handler.getResource(tank).toStack((int) Math.min(Integer.MAX_VALUE, handler.getAmountAsLong(tank)));
            }

            @Override
            public int getTankCapacity(int tank) {
                return (int) Math.min(Integer.MAX_VALUE, handler.getCapacityAsLong(tank, handler.getResource(tank)));
            }

            @Override
            public boolean isFluidValid(int tank, FluidStack stack) { return handler.isValid(tank, FluidResource.of(stack)); }

            @Override
            public int fill(FluidStack resource, FluidAction action) { return move(resource, action, true); }

            @Override
            public FluidStack drain(FluidStack resource, FluidAction action) {
                return resource.copyWithAmount(move(resource, action, false));
            }

            private int move(FluidStack stack, FluidAction action, boolean fill) {
                if (stack.isEmpty()) return 0;
                FluidResource resource = FluidResource.of(stack);
                int moved = 0;
                try (Transaction tx = Transaction.openRoot()) {
                    for (int i = 0; i < handler.size() && moved < stack.getAmount(); i++)
                        moved += fill ? handler.insert(i, resource, stack.getAmount() - moved, tx)
                                : handler.extract(i, resource, stack.getAmount() - moved, tx);
                    if (action.execute()) tx.commit();
                }
                return moved;
            }
        };
    }

    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() { return this == EXECUTE; }
    }
}
