/*
 * Declares CoreContext, a class with no fields or methods.
 */
package com.ixtano.gbz.util;

public class CoreContext {
}
