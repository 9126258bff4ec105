/*
 * One country of the picker list as four strings: name, dial code, code and flag. Every field has
 * a setter, but code has no getter here, so only name, dial code and flag can be read back.
 */
package com.ellebex.ellebex.models;

/**
 * An entry of assets/countries.json.
 */
public class Country {

    private String name;
    private String dial_code;
    private String code;
    private String flag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDial_code() {
        return dial_code;
    }

    public void setDial_code(String dial_code) {
        this.dial_code = dial_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}
