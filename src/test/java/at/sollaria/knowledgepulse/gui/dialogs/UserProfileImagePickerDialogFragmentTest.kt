/*
 * Tests the profile-picture picker dialog under Robolectric on a LearningScreen activity, with ten
 * avatars set on a new picker per test. The helpers run in order: open() shows the picker,
 * upload() clicks its upload button and returns the source dialog's labels, and choose() clicks
 * one label and returns the intent started for a result.
 */
package at.sollaria.knowledgepulse.gui.dialogs

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.widget.TableLayout
import android.widget.TableRow

import androidx.appcompat.app.AlertDialog

import at.sollaria.knowledgepulse.AppTest
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Avatar
import at.sollaria.knowledgepulse.feature.learning.LearningScreen

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class UserProfileImagePickerDialogFragmentTest : AppTest() {

    /**
     * Ten avatars from one image file; tests tell them apart by identity and list index.
     */
    private val avatars = List(10) { Avatar(File("stubs/sample-data/skin/app_icon.png").readBytes()) }
    private lateinit var activity: LearningScreen
    private lateinit var picker: UserProfileImagePickerDialogFragment

    @Before
    fun show() {
        activity = Robolectric.buildActivity(LearningScreen::class.java).setup().get()
        picker = UserProfileImagePickerDialogFragment()
        picker.setAvatars(avatars)
    }

    private fun open() {
        picker.show(activity.supportFragmentManager, "picker")
        idle()
    }

    private fun upload(): List<String> {
        picker.requireDialog().findViewById<android.view.View>(R.id.userprofileimagedialog_uploadPicture)!!.performClick()
        idle()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Labels are read from the source dialog's list adapter through toString(), for example
        // Camera and Gallery when the camera permission is granted.
        return (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.let { a -> List(a.count) { a.getItem(it).toString() } }
    }

    private fun choose(position: Int): Intent {
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, position, 0)
        idle()
        // Takes the next pending result request from the shadow, so a later call sees only newer
        // starts; camera and gallery must both use request code 1.
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1, started.requestCode)
        return started.intent
    }

    @Test
    fun avatarsInRowsOfFourAndATapSelectsOne() {
        var selected: Avatar? = null
        // The selection is read when the picker is dismissed, so the test also proves that a tap
        // dismisses it with the selection already set.
        picker.setOnDismissListener { selected = picker.getSelectedAvatar() }
        open()
        val table = picker.requireDialog().findViewById<TableLayout>(R.id.userprofileimagedialog_table)!!
        assertEquals(listOf(4, 4, 2), List(table.childCount) { (table.getChildAt(it) as TableRow).childCount })
        (table.getChildAt(1) as TableRow).getChildAt(2).performClick()
        idle()
        assertSame(avatars[6], selected)
        assertFalse(picker.isAdded)
    }

    @Test
    fun currentAvatarNotInTheListSelectsNone() {
        picker.setCurrentAvatar(avatars[3])
        assertSame(avatars[3], picker.getSelectedAvatar())
        // An avatar not in the list, here one built from a single byte, resets the selection to
        // null instead of keeping avatars[3].
        picker.setCurrentAvatar(Avatar(byteArrayOf(1)))
        assertNull(picker.getSelectedAvatar())
    }

    @Test
    fun grantedCameraOffersCameraWithTheProviderUri() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        open()
        assertEquals(listOf("Camera", "Gallery"), upload())
        val camera = choose(0)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        assertEquals(picker.currentCameraImageUri, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))
        assertEquals("at.sollaria.knowledgepulse.camera", picker.currentCameraImageUri!!.authority)
    }

    @Test
    fun sourceDialogOpensAgainAfterAPick() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        open()
        upload()
        choose(0)
        // After a camera pick the upload button must open the source dialog again; position 1 is
        // Gallery.
        upload()
        assertEquals(Intent.ACTION_PICK, choose(1).action)
    }

    @Test
    fun deniedCameraOffersTheGalleryAlone() {
        open()
        // Without camera permission the click requests it, and the test answers that request as
        // denied itself.
        picker.requireDialog().findViewById<android.view.View>(R.id.userprofileimagedialog_uploadPicture)!!.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(1, (ShadowDialog.getLatestDialog() as AlertDialog).listView.adapter.count)
        val gallery = choose(0)
        assertEquals(Intent.ACTION_PICK, gallery.action)
        assertEquals("image/*", gallery.type)
    }
}
