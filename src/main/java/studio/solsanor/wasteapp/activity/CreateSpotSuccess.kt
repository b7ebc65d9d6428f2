/*
 * Shows the layout_create_spot_success screen, whose single button closes it with finish.
 * startCreateSpotSuccess opens it from any Context and passes no extras.
 */
package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import studio.solsanor.wasteapp.R

class CreateSpotSuccess : AppCompatActivity() {

    override fun onCreate(instance: Bundle?) {
        super.onCreate(instance)
        this.setContentView(R.layout.layout_create_spot_success)
        findViewById<Button>(R.id.imdone_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

}

/**
 * No extras are passed, because the activity reads nothing from its intent.
 */
fun Context.startCreateSpotSuccess() {
    val i = Intent(this, CreateSpotSuccess::class.java)
    startActivity(i)
}
