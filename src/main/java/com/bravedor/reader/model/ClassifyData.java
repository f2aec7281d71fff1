/*
 * Groups six lists of Classify entries, one per filter group, as public fields.
 */
package com.bravedor.reader.model;

import java.util.List;

public class ClassifyData {
    public List<Classify> category;
    public List<Classify> rank;
    public List<Classify> other;
    public List<Classify> status;
    public List<Classify> len;
    public List<Classify> update;
}
