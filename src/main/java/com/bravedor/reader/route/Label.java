/*
 * Holds one mutable text value; the constructor and of() both store the given string as is, null
 * included.
 */
package com.bravedor.reader.route;

public class Label {
    private String text = "";

    public Label(String text) {
        this.setText(text);
    }

    public static Label of(String text) {
        return new Label(text);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
