/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixtano.gbz.bson;

public class Bson {
}
