package fi.elratix.upcode;

/**
 * Describes user's role.
 */
public enum UserRole {

	/**
	 * Reordering these constants changes each role's ordinal() value.
	 */
	Developer,
	Sales,
	Product
}
