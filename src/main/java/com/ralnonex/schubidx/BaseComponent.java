/*
 * Declares an empty abstract base class with no fields or methods.
 */
package com.ralnonex.schubidx;

public abstract class BaseComponent {

}
