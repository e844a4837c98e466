package bike.x.shared.viewModels.home

/**
 * Permissions still have to be asked for when they are not granted.
 */
suspend fun shouldAskPermissions(permissionsGranted: Boolean): Boolean = !permissionsGranted
