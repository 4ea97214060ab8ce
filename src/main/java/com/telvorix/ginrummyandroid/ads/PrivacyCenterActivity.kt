/*
 * Hosts the SDK's PrivacyCenterFragment and closes itself without an animation once that fragment
 * is destroyed. The lifecycle callback is registered in onCreate and removed in onDestroy.
 */
package com.telvorix.ginrummyandroid.ads

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.torverel.ivorysdk.core.PrivacyCenterFragment

class PrivacyCenterActivity : AppCompatActivity() {
    private val fragmentCallbacks =
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentDestroyed(fm: FragmentManager, f: Fragment) {
                // The destruction of any other fragment type leaves the activity open.
                if (f is PrivacyCenterFragment) {
                    finish()
                    overridePendingTransition(0, 0)
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing false limits the callbacks to fragments at the top level, so child fragments are
        // not reported.
        supportFragmentManager.registerFragmentLifecycleCallbacks(fragmentCallbacks, false)

        // After a recreation the fragment manager has restored the fragment already.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(PrivacyCenterFragment(), "privacy_center")
                .commitNowAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        supportFragmentManager.unregisterFragmentLifecycleCallbacks(fragmentCallbacks)
    }
}
