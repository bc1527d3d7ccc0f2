/*
 * Adds nothing to BaseFileProvider; it gives the provider a class name in this package.
 */
package com.telvolor.birthdaysong.Activity;

import unnamed.BaseFileProvider;

public class GenericFileProvider extends BaseFileProvider {
}
