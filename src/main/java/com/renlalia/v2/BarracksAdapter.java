package com.renlalia.v2;

/**
 * TradingCenterActivity keeps a field of this type; nothing in the program fills or reads it, so
 * the class holds no members.
 */
public class BarracksAdapter {
}
