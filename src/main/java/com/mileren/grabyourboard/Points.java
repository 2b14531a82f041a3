/*
 * Declares an empty class with no fields or methods.
 */
package com.mileren.grabyourboard;

public class Points {

}
