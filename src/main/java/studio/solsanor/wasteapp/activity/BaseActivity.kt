/*
 * Wraps a subclass screen's content inside a shared base layout and offers common helpers for
 * loading dialogs, snackbar errors, toolbars, back handling and the soft keyboard. The first
 * setContentView or addContentView call inflates activity_base once and caches its base_container.
 * Later content goes into that container, which also becomes the default snackbar anchor. A
 * loading dialog must be built with initLoadingDialog before showLoading has any effect. The class
 * name is published to SpotApp while resumed and cleared on pause or destroy.
 */
package studio.solsanor.wasteapp.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.support.annotation.StringRes
import android.support.design.widget.Snackbar
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.app.AppCompatDelegate
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.parse.ParseException

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.launch

import studio.solsanor.wasteapp.R
import studio.solsanor.wasteapp.SpotApp
import studio.solsanor.wasteapp.parse.ParseErrorManager
import studio.solsanor.wasteapp.utils.AndroidJob

@SuppressLint("Registered")
/**
 * Base Activity
 * Implement design layout template and common methods like Alert/Snack bars
 */
open class BaseActivity : AppCompatActivity() {
  /**
   * Guards ensureSubDecor so the base layout is set only once; later setContentView calls replace
   * only the container's children.
   */
  private var subDecorInitialized = false
  private var baseContainer: ViewGroup? = null
  /**
   * Set by the scroll view touch listener and true only while the latest touch event was a move,
   * so scrolls not driven by dragging leave the keyboard open.
   */
  private var userScroll = false

  val job = AndroidJob(lifecycle)

  companion object {
    init {
      // Enables vector drawables from resources for the whole process, set once when this class's
      // companion is initialized.
      AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }
  }

  override fun onResume() {
    super.onResume()
    SpotApp.currentActivityName = javaClass.name
  }

  override fun onPause() {
    clearReferences()
    super.onPause()
  }

  override fun onDestroy() {
    clearReferences()
    super.onDestroy()
  }

  private fun clearReferences() {
    val currentActivity = this.javaClass.name
    // Clears the name only if it still names this activity class, so another activity that resumed
    // in the meantime keeps its entry.
    if (TextUtils.equals(currentActivity, SpotApp.currentActivityName)) {
      SpotApp.currentActivityName = null
    }
  }

  override fun setContentView(layoutResId: Int) {
    ensureSubDecor()
    // Replaces earlier content; if the base layout has no base_container view, the container is
    // null and these calls do nothing.
    baseContainer?.removeAllViews()
    LayoutInflater.from(this).inflate(layoutResId, baseContainer)
    viewForSnackbar = baseContainer
  }

  override fun setContentView(view: View) {
    ensureSubDecor()
    baseContainer?.removeAllViews()
    baseContainer?.addView(view)
    viewForSnackbar = baseContainer
  }

  override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
    ensureSubDecor()
    baseContainer?.removeAllViews()
    baseContainer?.addView(view, params)
    viewForSnackbar = baseContainer
  }

  /**
   * Unlike setContentView, appends to the container without removing the existing children.
   */
  override fun addContentView(view: View, params: ViewGroup.LayoutParams) {
    ensureSubDecor()
    baseContainer?.addView(view, params)
    viewForSnackbar = baseContainer
  }

  fun setViewSnackbar(viewForSnackbar: View) {
    this.viewForSnackbar = viewForSnackbar
  }

  private fun ensureSubDecor() {
    if (!subDecorInitialized) {
      // Calls the superclass directly, since calling this class's override would recurse back into
      // ensureSubDecor.
      super.setContentView(R.layout.activity_base)
      subDecorInitialized = true
      baseContainer = findViewById<ViewGroup>(R.id.base_container)
    }
  }

  protected var toolbar: Toolbar? = null
  protected var viewForSnackbar: View? = null
  private var loadingDialog: MaterialDialog? = null

  /**
   * Init loading dialog in onCreate
   * @param title
   * @param content
   */
  protected fun initLoadingDialog(title: String, content: String) {
    val builder = MaterialDialog.Builder(this)
    with(builder) {
      title(title)
      content(content)
      // Indeterminate spinner that the user cannot cancel, so it stays until showLoading(false)
      // dismisses it.
      progress(true, 0)
      cancelable(false)
      progressIndeterminateStyle(true)
    }
    loadingDialog = builder.build()
  }

  /**
   * Init loading dialog in onCreate
   * @param titleResId
   * @param contentResId
   */
  protected fun initLoadingDialog(@StringRes titleResId: Int, @StringRes contentResId: Int) {
    val builder = MaterialDialog.Builder(this)
    with(builder) {
      title(titleResId)
      content(contentResId)
      progress(true, 0)
      cancelable(false)
      progressIndeterminateStyle(true)
    }

    loadingDialog = builder.build()
  }

  /**
   * Show loading spinner
   */
  fun showLoading(show: Boolean = true) {
    // Posts to the UI dispatcher so it can be called from any thread; it does nothing until
    // initLoadingDialog has built the dialog.
    launch(UI) {
      if (show){
          loadingDialog?.show()
      } else{
          loadingDialog?.dismiss()
      }
    }
  }




  protected fun showError(@StringRes messageResId: Int) {
    // Throws if viewForSnackbar is still null, that is before any content was set and without a
    // setViewSnackbar call.
    Snackbar.make(viewForSnackbar!!, messageResId, Snackbar.LENGTH_LONG).show()
  }

  /**
   * Show parse exception error common message
   */
  protected fun showError(e: ParseException) {
    // Switches to the UI dispatcher so it can be called from any thread; ParseErrorManager maps
    // the exception to a string resource id.
    launch(UI) {
      showError(ParseErrorManager.getParseErrorString(e))
    }
  }


  /**
   * Show common error
   */
  fun showCommonError() {
    showError(R.string.common_error_description)
  }


  /**
   * Show connection error
   */
  fun showConnectionError() {
    showError(R.string.common_error_no_connection)
  }








  override fun onSupportNavigateUp(): Boolean {
    // onBackPressed runs first, so the press-twice-to-quit warning also applies to the Up button.
    onBackPressed()
    return super.onSupportNavigateUp()
  }

  /** override to activate warning
   * @return always false if not override
   */
  protected open fun showWarningBeforeCloseTheApp(): Boolean = false

  /**
   * True during the 3-second window after the first back press, while the warning is active.
   */
  private var exit = false
  override fun onBackPressed() {
    if (showWarningBeforeCloseTheApp()) {
      if (exit) {
        // A second press within the window sends the task to the background instead of finishing
        // the activity.
        moveTaskToBack(true)
      } else {
        Toast.makeText(this, R.string.android_again_to_quit, Toast.LENGTH_SHORT).show()
        exit = true
        // Resets the flag after 3 * 1000 = 3000 ms, so a slower second press shows the toast
        // again.
        Handler().postDelayed({ exit = false }, 3 * 1000)
      }
    } else {
      super.onBackPressed()
    }
  }

  /**
   * Add the specified title to the toolbar
   * if toolbar is null, do nothing
   * @param title
   */
  protected fun initToolbar(title: String?, displayHomeAsUp: Boolean = true) {
    // Layouts without a view with id toolbar leave toolbar null, and the setup is skipped.
    toolbar = findViewById<Toolbar>(R.id.toolbar)
    if (toolbar == null) {
      return
    }
    setSupportActionBar(toolbar)
    setTitle(title)

    if (displayHomeAsUp) {
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
  }

  /**
   * Add the specified title resource id to the toolbar
   * if toolbar is null, do nothing
   * @param titleResId
   */
  protected fun initToolbar(@StringRes titleResId: Int, displayHomeAsUp: Boolean = true) {
    initToolbar(getString(titleResId), displayHomeAsUp)
  }

  /**
   * Add the specified subtitle to the toolbar
   * If there is no action bar, the subtitle is not shown
   * @param subTitle
   */
  protected fun setSubTitle(subTitle: String) {
    supportActionBar?.subtitle = subTitle
  }

  /**
   * Show under constuction message
   */
  fun showUnderConstruction() {
    // Anchored on baseContainer, not viewForSnackbar, so it throws if called before any content is
    // set.
    Snackbar.make(baseContainer!!, R.string.common_under_construction, Snackbar.LENGTH_SHORT).show()
  }

  protected fun showDrawError() {
    Snackbar.make(baseContainer!!, R.string.draw_error_bitmap_creation, Snackbar.LENGTH_LONG).show()
  }


  /**
   * Toggles rather than only shows, so if the keyboard is already visible this call can hide it.
   */
  protected fun showSoftKeyBoard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
      .toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY)
  }

  /**
   * close the soft keyboard when the scroll changed
   * @param scrollView: NestedScrollView: the scrollView
   */
  protected fun setSoftKeyboardCloseWhenScroll(scrollView: NestedScrollView) {
    scrollView.setOnTouchListener(object : View.OnTouchListener {
      @SuppressLint("ClickableViewAccessibility")
      override fun onTouch(view: View, event: MotionEvent): Boolean {
        userScroll = event.action == MotionEvent.ACTION_MOVE
        // Returns the activity's onTouchEvent result; the listener itself only records whether the
        // touch is a move.
        return super@BaseActivity.onTouchEvent(event)
      }
    })

    scrollView.setOnScrollChangeListener({ v, _, scrollY, _, oldScrollY ->
      if (scrollY != oldScrollY && userScroll) {
        val imm = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        imm.hideSoftInputFromWindow(v.windowToken, 0)
      }
    })
  }

  /**
   * close the soft keyboard when the scroll changed
   * @param recyclerView: RecyclerView: recycler view
   */
  protected fun setSoftKeyboardCloseWhenScroll(recyclerView: RecyclerView) {
    recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
      override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // Closes the keyboard as soon as the user starts dragging; other scroll states leave it
        // open.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          val imm = (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
          imm.hideSoftInputFromWindow(recyclerView.windowToken, 0)
        }

      }
    })
  }
}
