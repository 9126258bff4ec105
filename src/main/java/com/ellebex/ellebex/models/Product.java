package com.ellebex.ellebex.models;

/**
 * A minute package: its minutes and its price.
 */
public class Product {

    private String minute;
    private String price;

    public String getMinute() {
        return minute;
    }

    public String getPrice() {
        return price;
    }
}
