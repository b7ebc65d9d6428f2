/*
 * Pushes a locally edited News item to the Parse backend, fetches the stored row back, and saves
 * that server copy locally marked as in sync. createOrUpdate chains asynchronous callbacks: a
 * save, a fetch by the resulting objectId, and then one of three branches. These branches send an
 * encrypted picture key to a cloud function, strip the image field, or store the result directly.
 * Success, or the ParseException from whichever step failed, is reported to the supplied
 * completion.
 */
package studio.solsanor.wasteapp.parse

import com.parse.FunctionCallback
import com.parse.GetCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SaveCallback
import java.io.File
import studio.solsanor.wasteapp.model.News
import studio.solsanor.wasteapp.utils.CryptoUtils

object ParseNewsManager {

    /**
     * Create or update News
     * @param news News object to create or update
     * @param pictureKey Nullable picture key
     */
    fun createOrUpdate(news: News, pictureKey: String?, communityId: String, completion: SimpleParseCompletion) {
        // An empty id means a new record; a non-empty id sets objectId so the save updates that
        // existing row instead of inserting one.
        val parseNews = ParseObject("News")
        if (news.id.isNotEmpty()) { parseNews.objectId = news.id }

        parseNews.put("title", news.title)
        val imageUrl = news.imageUrl
        // The local file is attached only when both a picture key and a path exist, so a path
        // without a key uploads no image.
        if (pictureKey != null && imageUrl != null) parseNews.put("image", ParseFile(File(imageUrl)))
        // Every save through this method clears the deleted flag.
        parseNews.put("deleted", false)
        parseNews.put("comment", news.comment)
        parseNews.put("community", ParseObject.createWithoutData("Community", communityId))
        // The plain key is written to the row here, while an encrypted copy is sent through the
        // cloud function after the fetch.
        if (pictureKey != null) parseNews.put("imageKey", pictureKey)

        parseNews.saveInBackground(object : SaveCallback {
            override fun done(e: ParseException?) {
                if (e == null) {
                    // The object is fetched again so the local copy is built from the server's
                    // stored state, with include asking the query to also return the userPublic
                    // object.
                    val query = ParseQuery.getQuery<ParseObject>("News")
                    query.include("userPublic")

                    query.getInBackground(parseNews.objectId, object : GetCallback<ParseObject> {
                        override fun done(`object`: ParseObject?, e: ParseException?) {
                            if (e == null) {
                                //save picture key
                                if (pictureKey != null) {
                                    // The picture key is encrypted with the current user's key
                                    // before being passed to the cloud function.
                                    val encryptedKey = CryptoUtils.encryptPictureKey(CryptoUtils.getUserKey(), pictureKey)

                                    val parseParams = ParseCloudManager.getDefaultParams()
                                    parseParams.put("key", encryptedKey)
                                    parseParams.put("newsId", `object`!!.objectId)

                                    // The local save and success callback wait for the cloud call,
                                    // so if it fails, nothing is stored locally as in sync.
                                    ParseCloud.callFunctionInBackground("saveNewsImageKey", parseParams, object : FunctionCallback<Any> {
                                        override fun done(result: Any?, e: ParseException?) {
                                            if (e == null) {
                                                val newsSave = News(`object`)
                                                newsSave.isLBInSync = true
                                                News.save(newsSave)
                                                completion.done(true, null)
                                            } else {
                                                completion.done(false, e)
                                            }
                                        }
                                    })
                                } else if (news.imageUrl == null) { //Picture remove
                                    `object`!!.remove("image")
                                    `object`.saveInBackground(object: SaveCallback {
                                        override fun done(e: ParseException?) {
                                            if (e == null) {
                                                val newsSave = News(`object`)
                                                newsSave.isLBInSync = true
                                                News.save(newsSave)
                                                completion.done(true, null)
                                            } else {
                                                completion.done(false, e)
                                            }
                                        }

                                    })
                                } else {
                                    // The remaining case is an imageUrl with no key, where the
                                    // fetched object is stored as is.
                                    val newsSave = News(`object`!!)
                                    newsSave.isLBInSync = true
                                    News.save(newsSave)
                                    completion.done(true, null)
                                }
                            } else {
                                completion.done(false, e)
                            }
                        }
                    })
                } else {
                    // A failed initial save stops the chain before any fetch or local write.
                    completion.done(false, e)
                }
            }
        })
    }

}
