package com.bravedor.reader.listener;

/**
 * Told when a prop (gift) purchase for a book went through.
 */
public interface PurchaseListener {

    void setPengChangSucessResponce();
}
