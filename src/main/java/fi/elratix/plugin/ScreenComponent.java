/*
 * Named screen parts, from base information to ribbons and events, with None first.
 */
package fi.elratix.plugin;

enum ScreenComponent {
    None,
    BaseInformation,
    Codes,
    Task,
    UIBaseInformation,
    Menu,
    Event,
    MenuItem,
    Login,
    SplashScreen,
    TopTitle,
    TopRibbon,
    BottomRibbon,
    GeneralEvent
}
