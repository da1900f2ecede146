/*
 * Plain holder for an animal record: five String fields are set through the all-argument
 * constructor or one at a time through the setters, and read back through matching getters, with
 * no checks or derived values.
 */
package com.melrerix.wabeandroid.data;

public class animal {
    String id, name, legende, typeFra, color;

    /**
     * Leaves every field null, so the fields are then filled through the setters.
     */
    public animal(){}

    public animal(String id, String name, String legende, String typeFra, String color) {
        this.id = id;
        this.name = name;
        this.legende = legende;
        this.typeFra = typeFra;
        this.color = color;
    }


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLegende() {
        return legende;
    }

    public void setLegende(String legende) {
        this.legende = legende;
    }

    public String getTypeFra() {
        return typeFra;
    }

    public void setTypeFra(String typeFra) {
        this.typeFra = typeFra;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
