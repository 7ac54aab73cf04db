/*
 * Holds one label and one value, both as display text.
 */
package com.wellaren.model;

/** One row of the statistics card. */
public final class StatisticsEntry {
    public String label;
    public String value;
}
