// Stand-in for Fotoapparat (a camera library; not reachable here, and there is no camera): only the
// members this app calls.
package io.fotoapparat.configuration

/**
 * Empty here, while Fotoapparat's holds the camera settings.
 */
class CameraConfiguration
