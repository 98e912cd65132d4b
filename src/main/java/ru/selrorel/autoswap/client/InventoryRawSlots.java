/*
 * Raw slot indices for the armor and offhand slots, which follow the 36 main slots scanned
 * elsewhere.
 */
package ru.selrorel.autoswap.client;

final class InventoryRawSlots {
    static final int FEET = 36;
    static final int LEGS = 37;
    static final int CHEST = 38;
    static final int HEAD = 39;
    static final int OFFHAND = 40;

    private InventoryRawSlots() {
    }
}
