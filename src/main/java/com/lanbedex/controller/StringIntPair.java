package com.lanbedex.controller;

/**
 * Holds a name together with an int value.
 */
final class StringIntPair {
  String name;
  int    value;

  public StringIntPair(String name_sub, int value_sub) {
    this.name = name_sub;
    this.value = value_sub;
  }
}
