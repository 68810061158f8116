/*
 * Declares an empty utility class with no fields or methods.
 */
package com.evtelio.zbooking.utils;

public class CityUtil {
}
