package com.obvelor.util.test;

/**
 * Marker interface for a generic filtering object.
 */
public interface FilterInterface {
}
