/*
 * Declares an empty package-private class with no members.
 */
package com.ralnonex.schubidx;

class Sentinel {
}
