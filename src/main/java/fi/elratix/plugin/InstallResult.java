/*
 * Install outcomes: no error, unknown, and four specific failure kinds.
 */
package fi.elratix.plugin;

public enum InstallResult
{
	NoError,
	Unknown,
	InstallNotPluginCode,
	InstallZeroLengthXml,
	InstallParsingFail,
	InstallNotValid;

}
