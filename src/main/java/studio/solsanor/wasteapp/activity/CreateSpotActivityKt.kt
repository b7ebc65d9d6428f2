package studio.solsanor.wasteapp.activity

import android.content.Context
import android.content.Intent

/**
 * Extra keys are literal strings and must match exactly what CreateSpotActivity reads.
 */
fun Context.startCreateSpotActivity(spotTypeId: String, sourcePicturePath: String, drawPicturePath: String, pictureKey: String) {
    val i = Intent(this, CreateSpotActivity::class.java)
            .putExtra("Extra.Spot.Id.Id", spotTypeId)
            .putExtra("Extra.Source.Picture", sourcePicturePath)
            .putExtra("Extra.Draw.Picture", drawPicturePath)
            .putExtra("Extra.Picture.Key", pictureKey)
    startActivity(i)
}
