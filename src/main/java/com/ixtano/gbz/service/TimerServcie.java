/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixtano.gbz.service;

public class TimerServcie {

}
