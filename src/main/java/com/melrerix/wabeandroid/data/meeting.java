/*
 * Declares an empty class with only the implicit default constructor.
 */
package com.melrerix.wabeandroid.data;

public class meeting {
}
