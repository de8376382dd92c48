/*
 * Kinds of UI element; NumberOfTypes comes last, so its ordinal equals the number of kinds
 * declared before it.
 */
package fi.elratix.plugin;

public enum UiElementType {
	None,
	NotSet,
	Button,
	Button1,
	Button2,
	Label,
	Separator,
	TopRibbonButton,
	BottomRibbonButton,
	HiddenButton,
	TopSubTitle,
	NumberOfTypes
}
