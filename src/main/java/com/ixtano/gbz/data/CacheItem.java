/*
 * Declares a class with no fields or methods of its own.
 */
package com.ixtano.gbz.data;

public class CacheItem {

}
