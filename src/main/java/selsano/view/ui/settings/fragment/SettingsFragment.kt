/*
 * Shows the settings screen: the logged-in user's account details, a profile image changer, name
 * and password edit dialogs, text pages shown in a web view dialog, and log out. onViewCreated
 * reads the user from SettingsViewModel into the user field, then fills the views, wires the click
 * handlers and subscribes to errors. setViews runs again after each successful change, so the
 * screen reflects the reloaded user. Edits go to the view model as an EditProfileRequest, and its
 * LiveData result refreshes the screen on success, while errors arrive through a shared stream
 * that closes the progress dialog and shows the message. Images from the camera or gallery all end
 * up in one private file, whose path is saved through the view model.
 */
package selsano.view.ui.settings.fragment

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.textfield.TextInputEditText
import com.makeramen.roundedimageview.RoundedImageView
import com.useinsider.insider.Insider
import java.io.File
import selsano.view.R
import selsano.view.data.model.internal.user.User
import selsano.view.data.model.request.user.EditProfileRequest
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.ui.common.dialog.WebViewDialogFragment
import selsano.view.util.helper.GlideApp
import selsano.view.util.lifecycleActivity
import selsano.view.util.showToast
import selsano.view.util.trimmedText

class SettingsFragment : BaseFragment() {
    private val viewModel by viewModels<SettingsViewModel>()

    /**
     * One fixed file in app-private storage that every new profile image overwrites, so the stored
     * path never changes.
     */
    private val profileImageFile by lazy {
        File(requireContext().filesDir, "profileImage.jpg")
    }
    /**
     * Content URI for that file under the FileProvider authority, which the camera app writes the
     * photo to. It is lazy because requireContext works only once the fragment is attached.
     */
    private val profileImageUri by lazy {
        FileProvider.getUriForFile(
            requireContext(),
            "selsano.view.provider",
            profileImageFile
        )
    }

    /**
     * The cached logged-in user, or null when nobody is logged in. It is read again from the view
     * model after each successful change.
     */
    private var user: User? = null

    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the fragment is created. The camera result is only a success flag, because the
     * photo has already been written to profileImageFile through profileImageUri.
     */
    private val profileImageTakePictureResultLauncher =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccessful ->
            if (isSuccessful) onProfileImageSelected(profileImageUri)
        }
    /**
     * The gallery picker returns the chosen URI, or null when the user backs out, in which case
     * nothing happens.
     */
    private val profileImageGetImageResultLauncher =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
            if (uri != null) onProfileImageSelected(uri)
        }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_settings, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logScreen("profil/ayarlar")

        // Must run before setViews, which uses this value to choose between showing the account
        // details and hiding the account section.
        user = viewModel.getLoggedInUser()

        setViews()
        setListeners()
        observeError()
    }

    private fun setViews() {
        // Both caches are skipped because the image path stays the same after every change, so a
        // cached copy would keep showing the previous picture.
        user?.let { user ->
            GlideApp.with(this)
                .load(user.profileImagePath)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(requireView().findViewById<RoundedImageView>(R.id.imgProfileImage))
            requireView().findViewById<TextView>(R.id.tvNameValue).text = user.fullName
            requireView().findViewById<TextView>(R.id.tvEmailValue).text = user.email
        } ?: apply {
            // No logged-in user: hide the account section
            requireView().findViewById<RoundedImageView>(R.id.imgProfileImage).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvEditProfileImage).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvAccountSettingsSection).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lytName).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lytEmail).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.lytPassword).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.tvLogOut).visibility = View.GONE
        }

        requireView().findViewById<TextView>(R.id.tvAppVersion).text =
            getString(R.string.settings_version_value, "4.1.8")
    }

    /**
     * Hidden rows keep their listeners but cannot be tapped, so the image, name and password
     * actions are only reachable when user is set.
     */
    private fun setListeners() {
        requireView().findViewById<ImageButton>(R.id.imgBtnBack).setOnClickListener {
            findNavController().navigateUp()
        }
        requireView().findViewById<TextView>(R.id.tvEditProfileImage).setOnClickListener {
            showEditProfileImageBottomSheet()
        }
        requireView().findViewById<LinearLayout>(R.id.lytName).setOnClickListener {
            showEditNameDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.lytPassword).setOnClickListener {
            showEditPasswordDialog()
        }
        requireView().findViewById<LinearLayout>(R.id.lytAd).setOnClickListener {
            showAdText()
        }
        requireView().findViewById<LinearLayout>(R.id.lytTag).setOnClickListener {
            showTagText()
        }
        requireView().findViewById<LinearLayout>(R.id.lytAudienceRepresentative)
            .setOnClickListener {
                showAudienceRepresentativeText()
            }
        requireView().findViewById<LinearLayout>(R.id.lytContact).setOnClickListener {
            showContactText()
        }
        requireView().findViewById<TextView>(R.id.tvLogOut).setOnClickListener { logOut() }
    }

    private fun logOut() {
        viewModel.logOut()

        Insider.Instance.tagEvent("logout").build()
        Insider.Instance.getCurrentUser().logout()

        // Starts the hosting activity's component in a new task and clears the existing one, so
        // the app starts over from that activity.
        startActivity(Intent.makeRestartActivityTask(lifecycleActivity?.intent?.component))
    }

    private fun showEditProfileImageBottomSheet() {
        val bottomSheetDialog = BottomSheetDialog(requireContext())
        bottomSheetDialog.setContentView(R.layout.bottomsheet_imagepicker)
        // A transparent window background means only the sheet layout's own background is drawn.
        bottomSheetDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        bottomSheetDialog.findViewById<TextView>(R.id.tvOptionCamera)?.setOnClickListener {
            openCameraToEditProfileImage()
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.findViewById<TextView>(R.id.tvOptionGallery)?.setOnClickListener {
            openGalleryToEditProfileImage()
            bottomSheetDialog.dismiss()
        }

        bottomSheetDialog.show()
    }

    private fun openCameraToEditProfileImage() {
        profileImageTakePictureResultLauncher.launch(profileImageUri)
    }

    private fun openGalleryToEditProfileImage() {
        profileImageGetImageResultLauncher.launch("image/*")
    }

    private fun onProfileImageSelected(uri: Uri) {
        // Camera captures are written straight to the profile image file; other images are copied there
        try {
            // Comparing the URI with profileImageUri tells the two sources apart. A null stream
            // becomes an exception through !!, and like any copy failure it shows an error toast
            // and returns before the path is saved.
            if (uri != profileImageUri) requireActivity().contentResolver.openInputStream(uri)!!
                .use { inputStream ->
                    profileImageFile.outputStream().use { outputStream ->
                        inputStream.copyTo(outputStream)
                    }
                }
        } catch (e: Exception) {
            requireContext().showToast(R.string.unexpected_error_msg)
            return
        }

        // The same absolute path is saved each time. The user is then reloaded so that setViews
        // draws the new file.
        viewModel.saveProfileImage(profileImageFile.absolutePath)

        user = viewModel.getLoggedInUser()
        setViews()

        requireContext().showToast(R.string.successful_msg)
    }

    private fun showEditNameDialog() {
        val dialogLayout =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_name, null)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogLayout)
            .create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.apply {
            // The prefill splits the full name on spaces: the last word becomes the last name and
            // the rest becomes the first name. For example, "X Y Z" gives name "X Y" and last name
            // "Z", and a single word gives an empty name. An empty full name leaves both fields
            // blank.
            user?.fullName?.let {
                if (it.isNotEmpty()) {
                    val nameParts: List<String> = it.split(" ")
                    val name = nameParts.dropLast(1).joinToString(" ")
                    val lastName = nameParts.last()

                    dialogLayout.findViewById<TextInputEditText>(R.id.etName).setText(name)
                    dialogLayout.findViewById<TextInputEditText>(R.id.etLastName).setText(lastName)
                }
            }

            dialogLayout.findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }

            // user!! relies on the name row being hidden when no user is logged in. All three
            // password fields are sent as null.
            dialogLayout.findViewById<Button>(R.id.btnSave).setOnClickListener {
                editProfile(
                    EditProfileRequest(
                        name = dialogLayout.findViewById<TextInputEditText>(R.id.etName).trimmedText(),
                        lastName = dialogLayout.findViewById<TextInputEditText>(R.id.etLastName).trimmedText(),
                        email = user!!.email ?: "",
                        password = null,
                        newPassword = null,
                        confirmPassword = null
                    )
                )
                // The dialog closes as soon as the request starts; the result is handled by
                // editProfile's observer.
                dismiss()
            }

            show()
        }
    }

    private fun showEditPasswordDialog() {
        val dialogLayout =
            LayoutInflater.from(requireContext()).inflate(R.layout.dialog_edit_password, null)

        val dialog = AlertDialog.Builder(requireContext())
            .setView(dialogLayout)
            .create()

        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.apply {
            dialogLayout.findViewById<Button>(R.id.btnCancel).setOnClickListener { dismiss() }

            dialogLayout.findViewById<Button>(R.id.btnSave).setOnClickListener {
                // The name is rebuilt from the current full name with the same last-word split as
                // the name dialog, so the request carries the existing name. When fullName is
                // null, both name fields are null.
                val nameParts = user?.fullName?.split(" ")
                editProfile(
                    EditProfileRequest(
                        name = nameParts?.dropLast(1)?.joinToString(" "),
                        lastName = nameParts?.last(),
                        email = user!!.email ?: "",
                        password = dialogLayout.findViewById<TextInputEditText>(R.id.etOldPassword).trimmedText(),
                        newPassword = dialogLayout.findViewById<TextInputEditText>(R.id.etNewPassword).trimmedText(),
                        confirmPassword = dialogLayout.findViewById<TextInputEditText>(R.id.etNewPassword2).trimmedText()
                    )
                )
                dismiss()
            }

            show()
        }
    }

    /**
     * Each call gets a new LiveData from the view model and observes it with the view lifecycle,
     * so the observer is dropped when the view is destroyed. The progress dialog closes on the
     * first text that arrives; if none arrives, only observeError closes it.
     */
    private fun showText(showTextFunction: () -> LiveData<String>) {
        showProgressDialog()
        showTextFunction().observe(viewLifecycleOwner) { text ->
            hideProgressDialog()

            WebViewDialogFragment.newInstance(text, null).show(parentFragmentManager)
        }
    }

    /**
     * Each text row logs its own screen name before loading, then passes the matching view model
     * getter to showText.
     */
    private fun showAdText() {
        logScreen("ayarlar-reklam")
        showText(viewModel::getAdText)
    }

    private fun showTagText() {
        logScreen("ayarlar-kunye")
        showText(viewModel::getTagText)
    }

    private fun showAudienceRepresentativeText() {
        logScreen("ayarlar-izleyici-temsilcisi")
        showText(viewModel::getAudienceRepresentativeText)
    }

    private fun showContactText() {
        logScreen("ayarlar-iletisim")
        showText(viewModel::getContactText)
    }

    private fun editProfile(editProfileRequest: EditProfileRequest) {
        showProgressDialog()
        // On false nothing happens here, not even hiding the progress dialog, which is left to the
        // error observer. On true the user is read again before setViews, so the new name shows.
        viewModel.editProfile(editProfileRequest).observe(viewLifecycleOwner) { isSuccessful ->
            if (isSuccessful) {
                user = viewModel.getLoggedInUser()

                hideProgressDialog()
                setViews()

                requireContext().showToast(getString(R.string.successful_msg))
            }
        }
    }

    private fun observeError() {
        // A single subscription made in onViewCreated and shared by every request on this screen,
        // so any error closes whichever progress dialog is open.
        viewModel.getErrorMessage().observe(viewLifecycleOwner) { message ->
            hideProgressDialog()
            showMessage(message)
        }
    }
}
