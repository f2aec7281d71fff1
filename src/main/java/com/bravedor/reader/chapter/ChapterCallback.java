/*
 * Receives a load's start and then its result, which may be null.
 */
package com.bravedor.reader.chapter;

public interface ChapterCallback<D> {

    void onStart();

    void onResult(D chapters);
}
