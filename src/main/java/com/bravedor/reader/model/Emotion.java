/*
 * Pairs a name with a value. The empty constructor leaves both null.
 */
package com.bravedor.reader.model;

public class Emotion {

    public String name;
    public String value;

    public Emotion() {
    }

    public Emotion(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
