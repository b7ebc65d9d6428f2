package studio.solsanor.wasteapp.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import studio.solsanor.wasteapp.R

/**
 * Its only action is the done button, which finishes it and returns to the screen beneath.
 */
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
