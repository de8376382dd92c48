/*
 * Enumerates the barcode kinds a scan can be tagged with, with None when no kind applies.
 */
package fi.elratix.upcode;

public enum CodeType
{
    None,
    Datamatrix,
    QRCode,
    EAN8,
    EAN13
}
