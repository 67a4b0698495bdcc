/*
 * Declares an empty class with no fields or methods.
 */
package com.lorlelix.carsound.UQCommon.FileProvider7;

public class fileprovider {
}
