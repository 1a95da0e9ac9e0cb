package com.elmenix.android.mesagneeventi.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.elmenix.android.mesagneeventi.R
import com.elmenix.android.mesagneeventi.fragment.ListFragment
import com.elmenix.android.mesagneeventi.fragment.NotificationFragment
import kotlinx.android.synthetic.main.activity_main.*

/**
 * Launcher: the events list first; the bottom navigation switches to the notifications list.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        navigation.setOnNavigationItemSelectedListener {
            show(if (it.itemId == R.id.navigation_notifications) NotificationFragment() else ListFragment())
            true
        }
        if (savedInstanceState == null) show(ListFragment())
    }

    private fun show(fragment: Fragment) =
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commit()
}
