/*
 * Syncs one spot's chat messages between the Parse class ChatMessage and local Message objects
 * keyed by localId. The query filter and the last-sync preference key both depend on spotId.
 * Live-query creates and updates also post a notification-sound check to the main thread.
 */
package studio.solsanor.wasteapp.syncmanager

import android.content.Context
import android.media.RingtoneManager
import android.os.Handler
import android.text.TextUtils

import com.solsanor.lbsynchronization.lbParseRealmSyncManager.LBParseRealmSyncManager
import com.parse.ParseObject
import com.parse.ParseQuery
import com.parse.SubscriptionHandling

import studio.solsanor.wasteapp.SpotApp
import studio.solsanor.wasteapp.activity.SpotChatActivity
import studio.solsanor.wasteapp.model.Message
import studio.solsanor.wasteapp.model.UserPublic

class MessageSyncManager(context: Context, val spotId: String) : LBParseRealmSyncManager<Message>(context, Message::class.java) {
    override fun createObjectFrom(serverObject: ParseObject): Message {
        return Message(serverObject)
    }

    override fun update(parseObject: ParseObject, from: Message) {
        // Override this method if your object have items to update on server side when local realm was updated
    }

    override fun realmPrimaryKey(): String {
        return "localId"
    }

    override fun parseQuery(): ParseQuery<ParseObject> {
        val query : ParseQuery<ParseObject> = super.parseQuery()
        // Matches only messages whose spot field points at the Spot with this spotId, so each
        // instance covers a single chat.
        query.whereEqualTo("spot", ParseObject.createWithoutData("Spot", spotId))
        return query
    }

    override fun keysToInclude(): List<String> {
        return listOf("senderPublic")
    }

    override fun supportChangeNotificationFromServer(): Boolean {
        return true
    }

    override fun tableParseName(): String {
        return "ChatMessage"
    }

    override fun getLastSyncDateSharedPrefKey(): String {
        // Gives each spot its own last-sync date, so syncing one chat never moves another chat's
        // date.
        return super.getLastSyncDateSharedPrefKey() + spotId
    }

    override fun onLiveQueryCreateOrUpdate(event: SubscriptionHandling.Event, parseObject: ParseObject) {
        super.onLiveQueryCreateOrUpdate(event, parseObject)
        // Play the notification sound for messages from others while the chat screen is in the foreground
        Handler(context.mainLooper).post {
            // These checks run inside the posted block, so app state is read on the main thread
            // when the block runs, not when the event arrived.
            if (senderIsNotMe(parseObject) && !SpotApp.isInBackground && SpotApp.currentActivityName == SpotChatActivity::class.java.name) {
                // Any exception while getting or playing the ringtone is printed and dropped, so
                // none escapes the posted block.
                try {
                    val notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    val r = RingtoneManager.getRingtone(context, notificationSound)
                    r.play()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun senderIsNotMe(`object`: ParseObject): Boolean {
        if (`object`.getParseObject("senderPublic") != null) {
            val currentUserPublic = UserPublic.getMyPublic()
            // Compares by objectId, and TextUtils.equals treats two nulls as equal.
            return !TextUtils.equals(currentUserPublic.id, `object`.getParseObject("senderPublic").objectId)
        }
        // A message with no senderPublic pointer counts as someone else's, so the sound can still
        // play.
        return true
    }
}
