/*
 * Hosts the app's bottom navigation bar bound to the NavHostFragment's controller, and offers
 * helpers that fragments call to show or hide the progress overlay and the bar. On first creation
 * the bar is wired in onCreate; after recreation the wiring waits for onRestoreInstanceState. It
 * also requests consent information, loads and shows the consent form while consent is still
 * required, and initialises mobile ads through AdUtils. Each pushClick emission from the
 * application switches the bar to the home tab. When state is saved, the bundle is measured and
 * emptied if it grows past the size limit.
 */
package selsano.view.ui

import android.content.Intent
import android.os.Bundle
import android.os.Parcel
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.UserMessagingPlatform
import selsano.view.CustomApplication
import selsano.view.R
import selsano.view.ui.base.activity.BaseActivity
import selsano.view.util.AdUtils

class MainActivity : BaseActivity() {

    /**
     * Assigned in initFundingChoices before the update request starts, so the callbacks that
     * dereference it with !! run only after it is set.
     */
    private var consentInformation: ConsentInformation? = null
    /**
     * Holds the most recently loaded form and is replaced on each loadForm success.
     */
    private var consentForm: ConsentForm? = null
    /**
     * Measured in KiB, so the byte threshold in onSaveInstanceState is 550 * 1024 = 563,200.
     */
    private val MAX_BUNDLE_SIZE = 550

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        // On recreation this is skipped, because the bar's selectedItemId is only restored later,
        // and wiring it here would bind navigation before that item is back.
        if (savedInstanceState == null) {
            setupBottomNavigationBar()
        }
        initFundingChoices()
        AdUtils.initMobileAds(this)
        observeDeepLinkData()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // Now that BottomNavigationBar has restored its instance state and its selectedItemId,
        // we can proceed with setting up the BottomNavigationBar with Navigation
        setupBottomNavigationBar()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the fragments held directly by supportFragmentManager receive the result here.
        supportFragmentManager.fragments.forEach{ it.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Called on first creation and when restoring state.
     */
    private fun setupBottomNavigationBar() {

        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)

        (supportFragmentManager.findFragmentById(R.id.fragmentContainerView) as NavHostFragment)
            .apply {
                // Selecting a menu item navigates to the destination whose id matches that item's
                // id.
                NavigationUI.setupWithNavController(bottomNavigationView, navController)
                // A reselected tab pops one back-stack entry unless its id equals the current
                // destination, or pops if there is no destination. For example, reselecting Home
                // while a detail screen opened from Home is shown goes back one step, while
                // reselecting Home at Home does nothing.
                bottomNavigationView.setOnNavigationItemReselectedListener {
                    val item = it.itemId
                    val destination = navController.currentDestination
                    if (destination == null || item != destination.id)
                        navController.popBackStack()
                }

        }
    }

    private fun observeDeepLinkData() {
        // Observe data changes, For Deep Links
        (application as CustomApplication).pushClick.observe(this, Observer {
            val botNavView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
            botNavView.selectedItemId = R.id.homeFragment
        })
    }

    private fun initFundingChoices() {
        val params = ConsentRequestParameters
            .Builder()
            .build()

        consentInformation = UserMessagingPlatform.getConsentInformation(this)
        consentInformation?.requestConsentInfoUpdate(
            this,
            params,
            {
                // The form is only loaded when one is available; a failed request is just logged.
                if (consentInformation!!.isConsentFormAvailable) {
                    loadForm()
                }
            },
            {
                Log.e("FChoices init Error", it.message)
            })
    }


    /**
     * When the form is dismissed, the callback calls loadForm again, so a new form is loaded and
     * shown repeatedly until the status is no longer REQUIRED.
     */
    fun loadForm() {
        UserMessagingPlatform.loadConsentForm(
            this,
            {
                consentForm = it
                if (consentInformation!!.consentStatus == ConsentInformation.ConsentStatus.REQUIRED) {
                    consentForm?.show(
                        this
                    ) {
                        loadForm()
                    }
                }
            }, {
                Log.e("Load Form Error", it.message)
            }
        )
    }

    fun showProgress() {
        val progressLayout = findViewById<FrameLayout>(R.id.lytProgress)
        progressLayout.visibility = View.VISIBLE
    }

    fun hideProgress() {
        val progressLayout = findViewById<FrameLayout>(R.id.lytProgress)
        progressLayout.visibility = View.GONE
    }

    fun showBottomNav()
    {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView.visibility = View.VISIBLE
    }

    fun hideBottomNav()
    {
        val bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView.visibility = View.GONE
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Measured after super so the count includes the view and fragment state that super wrote.
        val size = getBundleSize(outState)
        Log.e("aaa",size.toString())
        // Limit the size of the Bundle
        if (size > MAX_BUNDLE_SIZE * 1024) {
            // If the Bundle is too large, clear it
            outState.clear()
        }
    }

    // Function to calculate the size of the Bundle in bytes
    private fun getBundleSize(bundle: Bundle): Long {
        // The parcel is recycled in finally even if writeBundle throws, and dataSize gives the
        // marshalled bundle's length in bytes.
        val parcel = Parcel.obtain()
        try {
            parcel.writeBundle(bundle)
            return parcel.dataSize().toLong()
        } finally {
            parcel.recycle()
        }
    }
}
