/*
 * Declares an empty type with no fields or behavior.
 */
package com.dallavan.app.net.bean;

public class CarsType {
}
