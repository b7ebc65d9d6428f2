/*
 * Keeps Realm models of type U in step with a server by tracking an in-sync flag on each model.
 * Local edits and deletions are saved with the flag cleared and then trigger synchronize. The
 * LBSyncManager overrides gather unsynced rows as detached copies, push them one Task each, and
 * store server data marked as in sync. Subclasses supply createObjectFrom to turn server objects T
 * into models, and may override push, filterObjectsToDelete and getRealmInstance. Every method
 * that opens a Realm from getRealmInstance closes it before returning.
 */
package com.solsanor.lbsynchronization.lbRealmSyncManager

import android.content.Context
import android.util.Log
import bolts.Continuation
import bolts.Task
import bolts.TaskCompletionSource
import com.solsanor.lbsynchronization.lbSyncManager.LBSyncManager
import io.realm.Realm
import io.realm.RealmResults
import java.util.ArrayList
import java.util.Date

@Suppress("LeakingThis")
abstract class LBRealmSyncManager<T, U: LBRealmModel>(context: Context, var clazz: Class<U>, autoSync: Boolean = true) : LBSyncManager(context, autoSync) {

    /**
     * The default reports success without sending anything. An override should call completion
     * once, because the wrapping task can complete only once.
     */
    protected open fun push(obj: U,
                            completion: (success: Boolean,
                                         error: Exception?) -> Unit) {
        completion(true, null)
    }

    protected open fun getRealmInstance(): Realm {
        return Realm.getDefaultInstance()
    }

    open fun updateAndSync(obj: U,
                           function: ((U) -> Unit)? = null) {
        getRealmInstance().use {
            it.executeTransaction {
                function?.let { function ->
                    function(obj)
                }
                // Clearing the flag after the caller's edit is what makes objectToBeUploaded
                // return this object.
                obj.isLBInSync = false
                it.insertOrUpdate(obj)
            }
        }

        // Runs after the transaction has committed and the Realm is closed, so synchronization
        // sees the change.
        this.synchronize()
    }

    open fun deleteAndSync(obj: U) {
        getRealmInstance().use {
            it.executeTransaction {
                // The row is kept and only flagged, so the deletion can still be uploaded. Rows
                // are removed only by clearData.
                obj.isLBDeleted = true
                obj.isLBInSync = false
                it.insertOrUpdate(obj)
            }
        }
        this.synchronize()
    }

    /******************
     * Private
     ******************/

    private fun push(model: U): Task<Boolean> {
        // Turns the callback into a Task. A non-null error fails the task; otherwise the task's
        // result is the success flag.
        val taskCompletion: TaskCompletionSource<Boolean> = TaskCompletionSource()
        push(model) { success: Boolean, error: Exception? ->
            if (error != null) {
                taskCompletion.setError(error)
            } else {
                taskCompletion.setResult(success)
            }
        }

        return taskCompletion.task
    }

    private fun persistRealmObjects(list: List<U>) {
        val realm = getRealmInstance()
        realm.executeTransaction { it.insertOrUpdate(list) }
        realm.close()
    }

    /******************
     * To override
     ******************/
    protected abstract fun createObjectFrom(obj: T): U

    protected open fun filterObjectsToDelete(objects: RealmResults<U>): RealmResults<U> {
        // Returns the objects to delete from Realm; by default all of them
        return objects
    }

    /******************
     * + LBSyncManager
     ******************/

    override fun clearData() {
        val realm = getRealmInstance()

        realm.executeTransaction { it ->
            val objects = it.where(clazz).findAll()
            val objectsFiltered = filterObjectsToDelete(objects)
            objectsFiltered.deleteAllFromRealm()
        }

        realm.close()
    }

    override fun updateData(data: List<Any>) {
        // Every item is cast to T without a check and converted by the subclass.
        val finalObjs = ArrayList(data.map { createObjectFrom(it as T) })
        finalObjs.forEach {
            // Data that came from the server is marked in sync, so it is not pushed back.
            it.isLBInSync = true
        }
        persistRealmObjects(finalObjs)
    }

    override fun isInSync(obj: Any): Boolean {
        return (obj as LBRealmModel).isLBInSync
    }

    override fun updatedAt(obj: Any): Date? {
        // Builds a full model only to read its timestamp.
        return createObjectFrom(obj as T).lbUpdatedAt
    }

    override fun objectToBeUploaded(): List<Any> {
        val realm = getRealmInstance()
        // Loads every row of clazz and filters on the flag in memory.
        val outOfSyncObjects= realm.where(clazz).findAll().filter { !it.isLBInSync }
        // The copies are detached, so they stay usable after the close below.
        val objectsCopy= realm.copyFromRealm(outOfSyncObjects)
        realm.close()
        return objectsCopy
    }

    override fun pushObjectsToServer(objects: List<Any>,
                                     completion: (success: Boolean,
                                                  error: Exception?) -> Unit) {
        // All pushes start together. For an empty list, whenAll completes at once and the upload
        // counts as successful.
        val listTasks = ArrayList(objects.map {
            push(it as U)
        })

        Task.whenAll(listTasks)
                .continueWith(Continuation<Void, Unit> {
                    // whenAll carries an error if any push failed; a push reporting false without
                    // an error fails the upload too. The completion runs on the UI thread.
                    completion(it?.error == null && listTasks.all { task -> task.result }, it?.error)
                }, Task.UI_THREAD_EXECUTOR)
    }

    override fun hasSomethingToUpload(): Boolean {
        // Runs the full query and copy just to get a count.
        val nbItem = objectToBeUploaded().size
        Log.d(logTag, "hasSomethingToUpload: nbItem $nbItem")
        return nbItem > 0
    }

}
