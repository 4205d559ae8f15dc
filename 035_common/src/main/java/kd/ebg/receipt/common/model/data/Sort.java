/*
 * Holds its orders in a private list. Order values cannot be changed after construction.
 */
package kd.ebg.receipt.common.model.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Sort order of a page request: a list of (property, direction) pairs, applied in list order.
 */
public class Sort {

    private final List<Order> orders;

    public Sort(List<Order> orders) {
        // Copies the given list, so later changes to the caller's list do not change this sort. A
        // null list gives a sort with no orders.
        this.orders = orders == null ? new ArrayList<>(0) : new ArrayList<>(orders);
    }

    public List<Order> toList() {
        // Returns the internal list itself, not a copy, so adding to it changes this Sort.
        return orders;
    }

    public enum Direction {
        ASC, DESC;

        /**
         * DESC is the only other constant, so false means descending.
         */
        public boolean isAscending() {
            return this == ASC;
        }
    }

    public static class Order {

        private final Direction direction;

        private final String property;

        /**
         * No null checks: an order may carry a null direction or property.
         */
        public Order(Direction direction, String property) {
            this.direction = direction;
            this.property = property;
        }

        public Direction getDirection() {
            return direction;
        }

        public String getProperty() {
            return property;
        }
    }
}
