// Stand-in for Fotoapparat (a camera library; not reachable here, and there is no camera): only the
// members this app calls.
package io.fotoapparat.selector

import io.fotoapparat.characteristic.LensPosition

fun back(): Collection<LensPosition>.() -> LensPosition? = { find { it == LensPosition.Back } }

fun front(): Collection<LensPosition>.() -> LensPosition? = { find { it == LensPosition.Front } }
