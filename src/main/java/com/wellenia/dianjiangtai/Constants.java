/*
 * Declares an empty final class with no fields or methods.
 */
package com.wellenia.dianjiangtai;

public final class Constants {
}
