/*
 * Declares an empty class with no fields or methods.
 */
package com.melrerix.wabeandroid.helper;

public class loadData {
}
