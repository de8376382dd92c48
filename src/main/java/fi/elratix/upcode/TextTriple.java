/*
 * Mutable holder of three public strings, each null until assigned.
 */
package fi.elratix.upcode;

class TextTriple {
    public String
    firstText;
    public String
    secondText;
    public String
    thirdText;
}
