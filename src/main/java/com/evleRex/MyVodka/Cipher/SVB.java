/*
 * Declares the class SVB with no fields or methods, so it has no behaviour of its own.
 */
package com.evleRex.MyVodka.Cipher;

public class SVB {
}
