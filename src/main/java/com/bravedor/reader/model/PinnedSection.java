package com.bravedor.reader.model;

/**
 * List rows implement this so headers can be told apart from normal items.
 */
public interface PinnedSection {

  /** Pinned section view should be same as a section header */
  int TYPE_PINNED = 0;
  /** View for a regular list item */
  int TYPE_NORMAL = 1;

  /** @return true if this item is a section header (pinned view) */
  boolean isSection();

  /**
   * @return section title text
   */
  String sectionTitle();
}
