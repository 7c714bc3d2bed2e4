/*
 * Holds a name and an int value as a mutable pair, visible within this package.
 */
package com.lanbedex.controller;

final class StringIntPair {
  String name;
  int    value;

  public StringIntPair(String name, int value) {
    this.name = name;
    this.value = value;
  }
}
