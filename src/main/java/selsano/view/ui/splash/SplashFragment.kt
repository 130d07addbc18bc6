/*
 * Shows the splash screen: it plays a one-shot frame animation from bundled PNG assets on the logo
 * view, reacts to the view model's error and force-update events, then navigates to home and
 * removes itself from the back stack. All setup starts in onViewCreated. navigateToMain is reached
 * from the 7000 ms timer or from the update dialog's later button, and each call adds its own 2500
 * ms delay.
 */
package selsano.view.ui.splash

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityCompat
import androidx.fragment.app.viewModels
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import selsano.view.R
import selsano.view.ui.base.fragment.BaseFragment
import selsano.view.util.MyAnimationDrawable
import selsano.view.util.extension.createMessageDialog
import selsano.view.util.lifecycleActivity
import selsano.view.util.logError

class SplashFragment : BaseFragment() {

    private val viewModel: SplashViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBottomNav()
        // Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed even
        // if the fragment lives on.
        observeError()
        observeForceUpdate()

        observeNavigateMainEvent()

        //-- animation
        val frameAnimation: MyAnimationDrawable
        val displayMetrics = resources.displayMetrics
        // Each side is 300 dp converted to pixels for the screen density, e.g. 300 dp at density
        // 2.0 gives 600 px; toInt below truncates any fraction.
        val width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, displayMetrics)
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300f, displayMetrics)

        frameAnimation = object : MyAnimationDrawable(requireContext(), width.toInt(), height.toInt()) {
            override fun onAnimationFinish() {
            }
        }
        // One-shot stops the animation on its last frame instead of looping.
        frameAnimation.isOneShot = true
        var bitmap: Bitmap?
        val opts = BitmapFactory.Options()
        try {
            // Loads anim1.png through anim192.png from assets and shows each for 50 ms, so one
            // full run lasts 192 × 50 = 9600 ms; use closes every stream after decoding.
            for (i in 1..192) {
                bitmap = context?.assets?.open("presentation/anim$i.png")?.use { stream ->
                    BitmapFactory.decodeStream(stream, null, opts)
                }
                @Suppress("DEPRECATION")
                frameAnimation.addFrame(BitmapDrawable(resources, bitmap), 50)
            }

            // Below Jelly Bean only the older setBackgroundDrawable exists, so the API level picks
            // the setter.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                requireView().findViewById<ImageView>(R.id.iv_splash_logo)
                    .setBackgroundDrawable(frameAnimation)
            } else {
                requireView().findViewById<ImageView>(R.id.iv_splash_logo)
                    .background = frameAnimation
            }
            // Posting delays start until the view's message queue runs it, after the drawable is
            // attached.
            requireView().findViewById<ImageView>(R.id.iv_splash_logo).post {
                frameAnimation.start()
            }
        } catch (e: Exception) {
            // Any failure while loading or attaching frames is only logged, and the navigation
            // timer below is still scheduled.
            e.message.logError()
        }
        // Handler() uses the calling thread's looper, here the main thread; adding
        // navigateToMain's 2500 ms, home is reached about 9500 ms after view creation.
        Handler().postDelayed({
            navigateToMain()
        }, 7000L)
    }

    private fun observeNavigateMainEvent() {
        viewModel.navigateToMainEvent.observe(viewLifecycleOwner) {
        }
    }

    private fun navigateToMain() {
        Handler().postDelayed({
            // Skips navigation if the fragment has lost its context by the time the delayed task
            // runs.
            if (context != null) {
                // popUpTo splashFragment inclusive drops the splash from the back stack, so Back
                // from home does not return here.
                findNavController().navigate(
                    R.id.action_splashFragment_to_homeFragment,
                    null,
                    NavOptions.Builder().setPopUpTo(R.id.splashFragment, true).build()
                )
            }
        }, 2500L)
    }

    private fun observeError() {
        viewModel.errorMessage.observe(viewLifecycleOwner) { showError(it) }
    }

    private fun observeForceUpdate() {
        viewModel.needForceUpdate.observe(viewLifecycleOwner) { needForceUpdateEventResult ->
            if (needForceUpdateEventResult.updateAvailable) {
                // A forced update makes the negative button close the app; otherwise it is a later
                // button that continues to home.
                val cancelButtonText: String = if (needForceUpdateEventResult.forceUpdate)
                    getString(R.string.forceupdate_dialog_btn_close_app)
                else
                    getString(R.string.forceupdate_dialog_btn_later)
                val cancelOnClick: () -> Unit = if (needForceUpdateEventResult.forceUpdate) {
                    {
                        ActivityCompat.finishAffinity(requireActivity())
                    }
                } else {
                    { navigateToMain() }
                }
                context?.createMessageDialog(
                    message = needForceUpdateEventResult.message,
                    title = needForceUpdateEventResult.title,
                    false,
                    showNegativeButton = true,
                    positiveButtonText = getString(R.string.forceupdate_dialog_btn_update),
                    negativeButtonText = cancelButtonText,
                    positiveButtonClickListener = {
                        try {
                            // Tries the store app's page for this package through the market
                            // scheme; if starting it throws, the catch opens the web listing
                            // instead.
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "market://details?id=" + lifecycleActivity?.applicationInfo?.packageName
                                )
                            )
                            startActivity(intent)
                        } catch (ignore: Exception) {
                            val intent = Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(
                                    "https://play.google.com/store/apps/details?id=" + lifecycleActivity?.applicationInfo?.packageName
                                )
                            )
                            startActivity(intent)
                        }
                    },
                    negativeButtonClickListener = cancelOnClick
                )?.show()
            }
        }
    }


}
