// Stand-in (not the game's code): an entity attribute such as attack damage.
package net.minecraft.world.entity.ai.attributes;

public final class Attribute {
}
