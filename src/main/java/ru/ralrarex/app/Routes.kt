package ru.ralrarex.app

/** Named routes of the nav graph (MainNavScaffoldContent) that screens navigate to. */
internal object Routes {
    /** The own profile, whose header opens the profile editor. */
    const val EditProfile = "profile"
    const val Support = "support"
    /** What's new: UpdatesScreen. */
    const val About = "updates"
}
