/*
 * Immutable command value; the options menu shows its label and uses its priority as the item
 * order.
 */
package de.talnolor.android.ui.navbar;

/**
 * A command of a screen, shown as an item of the options menu.
 */
public class NavCommand {

    public static final int SCREEN = 1;
    public static final int BACK = 2;
    public static final int ITEM = 8;

    private final String label;
    private final int type;
    /**
     * Passed as the menu item's order, so lower values are listed first.
     */
    private final int priority;

    public NavCommand(String label, int type, int priority) {
        this.label = label;
        this.type = type;
        this.priority = priority;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public int getPriority() {
        return priority;
    }
}
