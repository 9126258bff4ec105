package com.ellebex.ellebex.interfaces;

/**
 * A tap on one item of a list.
 */
public interface ItemClickListener<T> {
    void itemClicked(T item);
}
