/*
 * Declares a public class with no fields, methods or constructors.
 */
package com.telvorix.ginrummyandroid;

public class GinRummyContracts {

}
