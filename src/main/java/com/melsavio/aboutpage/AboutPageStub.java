/*
 * Empty final class with no fields, methods or constructors declared.
 */
package com.melsavio.aboutpage;

public final class AboutPageStub {}
