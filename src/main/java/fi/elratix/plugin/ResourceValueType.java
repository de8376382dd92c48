/*
 * Enumerates two resource value representations: XML string and raw bytes.
 */
package fi.elratix.plugin;

public enum ResourceValueType {
   XmlString,
   Bytes,
}
