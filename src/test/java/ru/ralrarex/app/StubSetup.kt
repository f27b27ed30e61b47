package ru.ralrarex.app

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import ru.ralrarex.stub.StubServer

/**
 * Starts the stand-in server on a free loopback port and writes the app's own server settings
 * (mode LOCAL, local and active address = the stand-in) before anything builds the repository.
 * The view-model factory caches the first test's Application, whose view model would come back
 * in later tests: the cache is cleared.
 */
fun startStubServer(): StubServer {
    val server = StubServer(port = 0).start()
    ApplicationProvider.getApplicationContext<Context>()
        .getSharedPreferences("fmb_server", Context.MODE_PRIVATE).edit()
        .putString("mode", "LOCAL")
        .putString("local_url", server.url)
        .putString("active_url", server.url)
        .commit()
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").apply { isAccessible = true }.set(null, null)
    return server
}
