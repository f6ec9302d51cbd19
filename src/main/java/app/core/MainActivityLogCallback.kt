package app.core

import com.example.car_launcher.MainActivity

class MainActivityLogCallback(private val activity: MainActivity) : (String, Int) -> Unit {
    /**
     * Passes the message and code to the activity to post on its main thread.
     */
    override fun invoke(str: String, i: Int) {
        MainActivity.postCrashToMainThread(activity, str, i)
    }
}
