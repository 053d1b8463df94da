/*
 * Declares a final class with no fields, constants or methods.
 */
package com.jf.shapingdiet.free;

public final class Constants {
}
