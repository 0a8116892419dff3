package com.meldarix.api;

/**
 * Measurement type of another device family; bleManagerCallback names it, weight scales never send it.
 */
public class SPO2Data {
}
