package com.solvobex.Models;

/**
 * One colour of the car colour picker: its "#RRGGBB" value, the name that is stored, and whether it is selected.
 */
public class ColorSelector {
    private String color;
    private String nombre;
    private boolean selection;

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public boolean isSelection() {
        return selection;
    }

    public void setSelection(boolean selection) {
        this.selection = selection;
    }
}
