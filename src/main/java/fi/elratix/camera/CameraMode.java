/*
 * Focus setups; surfaceChanged applies macro mode for ModeMacro and automatic mode otherwise.
 */
package fi.elratix.camera;

enum CameraMode {
    ModeAuto,
    ModeFlash,
    ModeMacro
}
