/*
 * Builds the menu screen with its own toolbar as the action bar. A tap on the premium entry shows
 * FragmentoPremium as a dialog over it, and the up item finishes the activity while the item is
 * still passed on to the superclass.
 */
package dordarel.com.peinados.activities

import android.os.Bundle
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import dordarel.com.peinados.R
import dordarel.com.peinados.fragments.FragmentoPremium

class MenuActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_menu_activity)
        setSupportActionBar(findViewById<Toolbar>(R.id.menu_toolbar))

        findViewById<TextView>(R.id.tv_menu_premium).setOnClickListener {
            // The tests find this dialog by the tag DIALOG_PREMIUM.
            FragmentoPremium().show(supportFragmentManager, "DIALOG_PREMIUM")
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's up button goes back to the list.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
