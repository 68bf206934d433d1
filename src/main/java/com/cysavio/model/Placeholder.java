/*
 * Declares an empty model class with no fields or behaviour of its own.
 */
package com.cysavio.model;

public class Placeholder {
}
