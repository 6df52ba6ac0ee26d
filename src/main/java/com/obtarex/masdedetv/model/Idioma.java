/*
 * Ten language constants; SPANISH is ordinal 0 and GALICIAN ordinal 9.
 */
package com.obtarex.masdedetv.model;

public enum Idioma {
    SPANISH,
    LATINO,
    ENGLISH,
    CATALAN,
    FRENCH,
    GERMAN,
    ITALIAN,
    JAPANESE,
    OTHERS,
    GALICIAN
}
