// Stand-in for the game/loader type net.minecraft.world.food.FoodData: not the game, only the members the mod calls.
package net.minecraft.world.food;


public class FoodData {
    public void setFoodLevel(int p0) {}
    public void setSaturation(float p0) {}
}
