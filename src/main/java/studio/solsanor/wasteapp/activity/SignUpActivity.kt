package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.parse.ParseException

import java.io.File

import jp.wasabeef.glide.transformations.CropCircleTransformation

import kotlinx.android.synthetic.main.activity_sign_up.*
import kotlinx.coroutines.experimental.CommonPool
import kotlinx.coroutines.experimental.launch
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.withContext

import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.parse.ParseUserConnectionManager
import studio.solsanor.wasteapp.parse.SignUpUser

class SignUpActivity : BaseActivity(), View.OnClickListener, TextView.OnEditorActionListener {

    /**
     * Local file path of the captured profile picture. An empty string means no picture yet. It is
     * restored from saved state, set from the camera result, and deleted after a successful
     * signup.
     */
    private var profilePicturePath = ""

    /**
     * Rebuilt on every validation pass in isProfileComplete, so isPictureValid can rewrite the
     * snackbar's text, action and duration before saveProfile shows it.
     */
    private var errorSnackbar: Snackbar? = null

    /**
     * Set to true only by glideProfilePicture and never reset, so once any picture has loaded,
     * later empty paths still count as valid.
     */
    private var isPictureSet: Boolean = false

    companion object {
        /**
         * Matched in onActivityResult to recognise the result that CameraDrawActivity returns.
         */
        private const val CAMERA_ACTIVITY_REQUEST_CODE : Int = 1
        private const val SAVED_INSTANCE_PICTURE_PATH = "Saved.Instance.Picture.Path"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign_up)

        // Restores the path after recreation. initViews then calls glideProfilePicture, which
        // reloads the image and sets isPictureSet again.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVED_INSTANCE_PICTURE_PATH)) {
            profilePicturePath = savedInstanceState.getString(SAVED_INSTANCE_PICTURE_PATH)
        }

        initToolbar(R.string.onboarding_signup, true)
        initLoadingDialog(R.string.onboarding_dialog_signup_title, R.string.onboarding_dialog_signup_content)
        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.signup, menu)
        return true
    }

    private fun initViews() {
        profilePictureImageView.setOnClickListener(this)
        profilePictureButton.setOnClickListener(this)

        glideProfilePicture()

        firstnameTextInputLayout.initTextWatcher()
        lastnameTextInputLayout.initTextWatcher()
        emailTextInputLayout.initTextWatcher()
        passwordTextInputLayout.initTextWatcher()

        firstnameTextInputLayout.setErrorString(R.string.common_error_empty_field)
        lastnameTextInputLayout.setErrorString(R.string.common_error_empty_field)
        emailTextInputLayout.setErrorString(R.string.common_error_empty_field)
        passwordTextInputLayout.setErrorString(R.string.common_error_empty_field)

        // The keyboard's send action on the password field submits the form through
        // onEditorAction.
        passwordEditText.setOnEditorActionListener(this)
    }

    private fun glideProfilePicture() {
        // With no path, the default button stays visible and isPictureSet keeps its current value.
        if (TextUtils.isEmpty(profilePicturePath)) {
            return
        }


        val profilePictureFile = File(profilePicturePath)
        // Setting the flag here is what lets isPictureValid pass. The image view is then shown in
        // place of the button.
        isPictureSet = true
        profilePictureImageView.visibility = View.VISIBLE
        profilePictureButton.visibility = View.INVISIBLE

        // Glide writes nothing to its disk cache here, so the file is read from its path each time
        // it is loaded.
        Glide.with(this)
                .load(profilePictureFile)
                .bitmapTransform(CropCircleTransformation(this))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade(200)
                .into(profilePictureImageView)
    }

    private fun takePicture() {
        CameraDrawActivity.startActivityForResultForProfile(this, CAMERA_ACTIVITY_REQUEST_CODE)
    }

    private fun isProfileComplete() : Boolean {
        // && stops at the first false, so isPictureValid only runs when all four fields pass. For
        // example, if only the email is invalid, the snackbar keeps the generic empty-fields text.
        errorSnackbar = Snackbar.make(profilePictureImageView, R.string.signup_empty_fields, Snackbar.LENGTH_LONG)
        return (   firstnameTextInputLayout.isValid()
                && lastnameTextInputLayout.isValid()
                && emailTextInputLayout.isValid()
                && passwordTextInputLayout.isValid()
                && isPictureValid())
    }

    private fun isPictureValid(): Boolean {
        if (!isPictureSet) {
            // Marks the camera button as an error and turns the snackbar into an indefinite one
            // whose action opens the camera.
            profilePictureButton.background = ContextCompat.getDrawable(this, R.drawable.overlay_camera_error)
            errorSnackbar?.let {
                it.setText(getString(R.string.signup_picture_snackbar_message))
                it.setAction(getString(R.string.signup_picture_snackbar_action), { takePicture() })
                it.duration = Snackbar.LENGTH_INDEFINITE
            }
            return false
        }
        return true
    }

    /**
     * Runs on the UI dispatcher as a child of job, so validation and view updates happen on the
     * main thread.
     */
    private fun saveProfile() = launch(UI, parent = job) {
        if (!isProfileComplete()) {
            errorSnackbar?.show()
            return@launch
        }

        showLoading(true)

        val email : String = emailEditText.text.toString()
        val password = passwordEditText.text.toString()

        // The signup runs on CommonPool. It yields null on success or the ParseException to
        // report.
        val ex : ParseException? = withContext(CommonPool) {
            val signUpUser = SignUpUser(
                    firstname = firstnameEditText.text.toString(),
                    lastname = lastnameEditText.text.toString(),
                    email = email,
                    password = password,
                    profilePicturePath = profilePicturePath
            )
            return@withContext ParseUserConnectionManager.signup(signUpUser)
        }

        // Loading is hidden before branching, so both success and failure dismiss it.
        showLoading(false)
        if (ex == null) {
            // Delete the local picture once saved on Parse
            File(profilePicturePath).delete()
            startConfirmActivityWithInfoNoBack(email = email, password = password)
            // Closes this activity and those below it in the task, so Back cannot return to the
            // signup form.
            finishAffinity()
        } else {
            showError(ex)
        }
    }

    override fun onClick(v: View) {
        // Tapping either the picture or its placeholder button opens the camera.
        when (v.id) {
            R.id.profilePictureImageView,
            R.id.profilePictureButton -> takePicture()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_signup -> {
                saveProfile()
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed camera results are ignored, so any earlier picture stays.
        if (requestCode == CAMERA_ACTIVITY_REQUEST_CODE && resultCode == RESULT_OK) {
            errorSnackbar?.dismiss()
            // A missing extra gives "", and glideProfilePicture then returns without changing the
            // image.
            profilePicturePath = data?.getStringExtra("Result.Extra.Picture") ?: ""
            glideProfilePicture()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The path is stored only when a picture exists, which matches the containsKey check in
        // onCreate.
        if (profilePicturePath.isNotEmpty()) {
            outState.putString(SAVED_INSTANCE_PICTURE_PATH, profilePicturePath)
        }
        super.onSaveInstanceState(outState)
    }

    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return when(actionId) {
            // Only the send action is consumed. Returning false for other actions leaves them to
            // the default handling.
            EditorInfo.IME_ACTION_SEND -> {
                saveProfile()
                return true
            }
            else -> false
        }
    }
}

/**
 * Starts the signup screen with no extras, so it opens with an empty picture path.
 */
fun Context.startSignUpActivity() {
    val signUpIntent = Intent(this, SignUpActivity::class.java)
    startActivity(signUpIntent)
}
