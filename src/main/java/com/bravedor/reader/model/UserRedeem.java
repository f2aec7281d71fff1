/*
 * Empty class with no fields or methods; instances carry no data.
 */
package com.bravedor.reader.model;

public class UserRedeem {
}
