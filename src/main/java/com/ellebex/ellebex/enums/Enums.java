package com.ellebex.ellebex.enums;

public class Enums {

    /**
     * View types of the paging grid: a user card or the loading footer.
     */
    public enum AdapterViewTypes {
        ITEM(0),
        LOADING(1);

        private final int value;

        AdapterViewTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
