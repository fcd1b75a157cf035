/*
 * Empty class with no fields or methods of its own.
 */
package org.belrenex.learnwise.android.models;

public class BasicDataModel {
}
