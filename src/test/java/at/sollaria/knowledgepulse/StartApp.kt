package at.sollaria.knowledgepulse

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import at.sollaria.knowledgepulse.feature.cockpit.NeoCockpitScreen

import java.io.File

import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import standin.LearningPlatformServer

/**
 * The app's start under Robolectric, its host here (not a test: the suite leaves it out). Serves the
 * data folder -Ddata (default stubs/sample-data) with the stand-in server, points the settings at it,
 * launches the launcher activity, prints the visible texts and writes -Dscreenshot (default
 * target/cockpit.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp : AppTest() {

    @Test
    fun start() {
        LearningPlatformServer(File(System.getProperty("data", "stubs/sample-data"))).use { server ->
            settings(server.url, System.getProperty("userId", "1").toLong())
            val screen = Robolectric.buildActivity(NeoCockpitScreen::class.java).setup().get()
            idle()
            val decor = screen.window.decorView
            println("== ${screen.javaClass.simpleName}, served from ${server.url}")
            printTexts(decor)
            (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.let {
                println("== dialog on top")
                printTexts(it.window!!.decorView)
            }
            val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
            decor.draw(Canvas(bitmap))
            val file = File(System.getProperty("screenshot", "target/cockpit.png"))
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("== screenshot: ${file.absolutePath}")
        }
    }

    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
