/*
 * Names the two decode modes; mainActivity sets AppUtils.decodeMode to Decode2D on every launch.
 */
package fi.elratix.upcode;

public enum DecodeMode
{
    Decode2D,
    Decode1D
}
