/*
 * Declares an empty package-private class with no members.
 */
package com.eldato.XianMo_OL;

class EmptyHolder {
}
