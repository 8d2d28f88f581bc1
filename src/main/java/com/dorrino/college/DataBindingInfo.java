/*
 * Declares an empty class with no fields, methods or state.
 */
package com.dorrino.college;

public class DataBindingInfo {
}
