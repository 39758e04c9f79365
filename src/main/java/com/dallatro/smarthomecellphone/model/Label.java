/*
 * Holds a title, an address and an alias as strings.
 */
package com.dallatro.smarthomecellphone.model;

public class Label{
    private String title;
    private String address;
    private String alias;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Label(){

    }
    /**
     * Sets only the address, leaving title and alias null until their setters run. The no-argument
     * constructor leaves all three null.
     */
    public Label(String address){
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
