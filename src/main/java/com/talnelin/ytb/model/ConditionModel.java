/*
 * Declares an empty model class with no fields or methods.
 */
package com.talnelin.ytb.model;

public class ConditionModel {
}
