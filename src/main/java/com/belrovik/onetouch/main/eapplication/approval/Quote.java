/*
 * Declares an empty public class with no fields, methods or constructors of its own.
 */
package com.belrovik.onetouch.main.eapplication.approval;

public class Quote {
}
