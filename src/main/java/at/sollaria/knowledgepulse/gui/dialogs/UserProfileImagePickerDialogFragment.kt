/*
 * Shows a grid of avatar thumbnails and an upload button. Tapping a thumbnail stores its index for
 * getSelectedAvatar and dismisses the dialog. The listener set through setOnDismissListener is
 * told first. The upload button checks or requests the camera permission, then opens a second
 * dialog offering Camera (only when permitted) and Gallery. The chosen source is started on the
 * hosting activity, so the image result goes there. For the camera, the target Uri is left in
 * currentCameraImageUri. setAvatars must be called before setCurrentAvatar and before the dialog
 * is created, because both index into that list.
 */
package at.sollaria.knowledgepulse.gui.dialogs

import android.Manifest
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import at.sollaria.knowledgepulse.R
import at.sollaria.knowledgepulse.common.Avatar
import at.sollaria.knowledgepulse.common.SkinDialogHelper
import at.sollaria.knowledgepulse.gui.helpers.KPSingleChoiceListAdapter
import at.sollaria.knowledgepulse.gui.helpers.UserProfileDrawable
import at.sollaria.knowledgepulse.helpers.CameraImageContentProvider
import at.sollaria.knowledgepulse.rsa_legacy.KPAlertDialog
import at.sollaria.knowledgepulse.skinning.neolight.NeoSkinningHelper
import java.util.ArrayList

/**
 * Dialog that lets the user pick one of the given avatars,
 * or upload a picture taken with the camera or chosen from the gallery.
 */
class UserProfileImagePickerDialogFragment() : DialogFragment() {
    private var mOnDismissListener: DialogInterface.OnDismissListener? = null
    /**
     * -1 means no selection. getSelectedAvatar also treats any value outside 0 until the list size
     * as none.
     */
    private var mAvatarIndex = -1
    var currentCameraImageUri : Uri? = null
    private var imageSourceDialogShowing = false
    /**
     * Decides whether Camera is offered in the source dialog. It is set on each upload tap, either
     * from the current permission check or from the request result.
     */
    private var cameraPermissionGranted : Boolean = false

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * as the Activity Result API requires. Whatever the answer, the source dialog opens; after a
     * denial it lists Gallery alone.
     */
    private val requestPermissionAndShowSourceDialog = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if(isGranted) {
            cameraPermissionGranted = true
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.CAMERA)
            cameraPermissionGranted = false
        }

        showImageSourceDialog()
    }

    /**
     * Starts as an empty list. Passing null to setAvatars skips the grid, but setCurrentAvatar and
     * getSelectedAvatar require it to be non-null.
     */
    private var mAvatars: List<Avatar>? = ArrayList()

    fun setAvatars(avatars: List<Avatar>?) {
        mAvatars = avatars
    }

    /**
     * Marks the given avatar as selected, or none if it is null or not in the list.
     */
    fun setCurrentAvatar(avatar: Avatar?) {
        // indexOf gives -1 for an avatar that is not in the list, which equals the no-selection
        // value. For example, with three avatars and an unknown one, the index becomes -1.
        mAvatarIndex = avatar?.let { mAvatars!!.indexOf(it) } ?: -1
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = KPAlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater
        // Inflated with no parent because the dialog builder takes ownership of the view through
        // setView.
        val v = inflater.inflate(R.layout.dialog_userprofileimage, null)

        initWidgets(v)

        builder.setView(v)
        builder.setTitle(R.string.profile_choosePicture)
        val dialog = builder.create()
        NeoSkinningHelper.getInstance().applySkinToDialog(dialog)
        return dialog
    }

    private fun initWidgets(v: View) {
        v.findViewById<Button>(R.id.userprofileimagedialog_uploadPicture).setOnClickListener {
            // If the permission is already held, the source dialog opens at once. Otherwise the
            // launcher's callback opens it after the user answers.
            if(ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraPermissionGranted = true
                showImageSourceDialog()
            } else {
                requestPermissionAndShowSourceDialog.launch(Manifest.permission.CAMERA)
            }
        }

        if (mAvatars != null) {
            // Four thumbnails per row.
            inflateAvatars(v, 4)
        }
    }

    private fun inflateAvatars(v: View, cols: Int) {
        val layout: TableLayout = v.findViewById(R.id.userprofileimagedialog_table)
        // getDimension returns pixels as a float, which is truncated here. One params object is
        // shared by every thumbnail.
        val size = resources.getDimension(R.dimen.iconsize).toInt()
        val params = TableRow.LayoutParams(size, size)
        val pad = resources.getDimensionPixelSize(R.dimen.microPadding)
        params.setMargins(pad, pad, pad, pad)
        var row: TableRow? = null
        for (i in mAvatars!!.indices ) {
            // A new row starts at indices 0, 4, 8 and so on; for example, 6 avatars give rows of 4
            // and 2. Index 0 always starts a row, so row is set before it is used below.
            if (i % cols == 0) {
                row = TableRow(getActivity())
                layout.addView(row)
            }
            val image = ImageView(getActivity())
            image.setLayoutParams(params)
            // Each avatar's data must be non-null, encoded image bytes, since decodeByteArray
            // returns null for bytes it cannot decode.
            val bmp = BitmapFactory.decodeByteArray(mAvatars!![i].data, 0, mAvatars!![i].data!!.size)
            image.setImageDrawable(UserProfileDrawable(bmp,0))
            image.setOnClickListener {
                // Each iteration captures its own i, so every thumbnail records its own index
                // before dismissing.
                mAvatarIndex = i
                dismiss()
            }
            row!!.addView(image)
        }
    }

    fun setOnDismissListener(onDismissListener: DialogInterface.OnDismissListener?) {
        mOnDismissListener = onDismissListener
    }

    override fun onDismiss(dialogInterface: DialogInterface) {
        // The outside listener runs before the fragment's own dismiss handling, while mAvatarIndex
        // already holds the tapped index.
        mOnDismissListener?.onDismiss(dialogInterface)
        super.onDismiss(dialogInterface)
    }

    /**
     * Returns the avatar selected by the user, or null if none is selected.
     */
    fun getSelectedAvatar():Avatar? {
        return if(mAvatarIndex >= 0 && mAvatarIndex < mAvatars!!.size) mAvatars!![mAvatarIndex] else null
    }

    /**
     * The lock is on this fragment instance; the flag below carries the guard from one call to the
     * next.
     */
    @Synchronized
    fun showImageSourceDialog() {
        // Keeps a second source dialog from stacking on an open one; cancelling or picking a source
        // clears the flag.
        if (imageSourceDialogShowing) return
        var imageSources = ArrayList<String>()
        // Camera is listed first only when permitted, so item positions shift. The click handler
        // therefore matches items by label text rather than by position.
        if (cameraPermissionGranted) imageSources.add(getString(R.string.CCard_ImageSourceSelection_Camera))
        imageSources.add(getString(R.string.CCard_ImageSourceSelection_Gallery))
        val builder:KPAlertDialog.Builder = KPAlertDialog.Builder(activity)
        builder.setTitle(R.string.CCard_ImageSourceSelection_Title)
        builder.setOnCancelListener {  imageSourceDialogShowing = false }
        builder.setSingleChoiceItems(
            KPSingleChoiceListAdapter(
                activity,
                imageSources.toTypedArray()
            ),
            -1
        ) { dialog, i ->
            dialog.dismiss()
            imageSourceDialogShowing = false
            val intent = Intent(Intent.ACTION_PICK)
            if (imageSources[i] == getString(R.string.CCard_ImageSourceSelection_Camera)) {
                triggerCamera()
            } else if (imageSources[i] == getString(R.string.CCard_ImageSourceSelection_Gallery)) {
                intent.type = "image/*"
                requireActivity().startActivityForResult(
                    intent,
                    1
                )
            }
        }
        builder.show(SkinDialogHelper.getInstance())
        // Set only after show(); both the cancel and the pick callbacks clear it.
        imageSourceDialogShowing = true
    }

    private fun triggerCamera() {
        val time = android.text.format.Time()
        time.setToNow()
        // Names the file after the current time in milliseconds, so captures taken at different
        // milliseconds get different names.
        val fileLocation = time.toMillis(false).toString() + ".jpg"
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Stored on the fragment so the code handling the result can find the image.
        currentCameraImageUri =
            CameraImageContentProvider.getContentUri(fileLocation)
        if (System.getProperty("os.name") == "qnx") { // plain file path, no output extra
            currentCameraImageUri =
                Uri.parse(requireActivity().filesDir.absolutePath + "/" + fileLocation)
        } else {
            // EXTRA_OUTPUT tells the camera app to write the full image to this Uri.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, currentCameraImageUri)
        }
        // Launched on the hosting activity, so the result arrives in the activity's
        // onActivityResult, not in this fragment's.
        requireActivity().startActivityForResult(
            intent,
            1
        )
    }
}
