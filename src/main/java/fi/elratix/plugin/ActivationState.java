/*
 * Enum with three constants, INPROGRESS, ACTIVE and DEACTIVE, naming activation states.
 */
package fi.elratix.plugin;

public enum ActivationState {
	INPROGRESS, ACTIVE, DEACTIVE
}
