/*
 * Robolectric tests that open the news edit screen and check form behaviour through its list rows
 * and the library's item classes. The first two tests sign a user into a fresh community on the
 * test server before building the screen. The last two only borrow the screen as a context and
 * parent for items made directly in the test. Rows are found by adapter position: 1 is the title
 * and 2 the text.
 */
package com.solsanor.lbrecyclerview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.solsanor.lbrecyclerview.fastitem.ItemState;
import com.solsanor.lbrecyclerview.fastitem.LBSelectableItem;
import com.solsanor.lbrecyclerview.fastitem.ReadEditItemInterface;
import com.solsanor.lbrecyclerview.fastitem.lbform.LBSimpleFormItem;
import com.solsanor.lbrecyclerview.widgets.LBContentLoadingProgressBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Collections;

import studio.solsanor.wasteapp.AppTest;
import studio.solsanor.wasteapp.Backend;
import studio.solsanor.wasteapp.R;
import studio.solsanor.wasteapp.activity.NewsEditActivity;

/** The form rules the list library carries, on the app's news form. */
public class FormRulesTest extends AppTest {


    @Test
    public void anEmptyMandatoryFieldRefusesTheFormAndShowsItsError() throws Exception {
        Backend.signedIn(Backend.newCommunity());
        // visible() attaches the window so that Backend.row can lay out and return the rows.
        NewsEditActivity form = Robolectric.buildActivity(NewsEditActivity.class).setup().visible().get();
        RecyclerView list = form.findViewById(R.id.sectionedRecyclerView);
        View title = Backend.row(list, 1);
        View text = Backend.row(list, 2);
        ((EditText) text.findViewById(R.id.textInputEditText)).setText("Some text");
        // Only the text is filled, so validation fails and marks just the empty title with its
        // mandatory message.
        assertFalse(form.isFormValid());
        assertEquals(form.getString(R.string.news_warning_no_title), String.valueOf(((TextInputLayout) title.findViewById(R.id.textInputLayout)).getError()));
        assertNull(((TextInputLayout) text.findViewById(R.id.textInputLayout)).getError());

        ((EditText) title.findViewById(R.id.textInputEditText)).setText("A title");
        // Once the title is set, validation passes and clears the error it had set.
        assertTrue(form.isFormValid());
        assertNull(((TextInputLayout) title.findViewById(R.id.textInputLayout)).getError());
        // only the last field ends the keyboard with Done
        assertEquals(EditorInfo.IME_ACTION_NEXT, ((EditText) title.findViewById(R.id.textInputEditText)).getImeOptions());
    }

    @Test
    public void backLeavesTheFormAtOnce() throws Exception {
        Backend.signedIn(Backend.newCommunity());
        NewsEditActivity form = Robolectric.buildActivity(NewsEditActivity.class).setup().visible().get();
        FastItemAdapter<?> adapter = (FastItemAdapter<?>) ((RecyclerView) form.findViewById(R.id.sectionedRecyclerView)).getAdapter();
        // Item 1 starts in WRITE state, so the screen opens editable; back still finishes it at
        // once, with no prompt in between.
        assertEquals(ItemState.WRITE, ((ReadEditItemInterface) adapter.getAdapterItem(1)).getState());

        form.onBackPressed();
        assertTrue(form.isFinishing());
    }

    @Test
    public void aRecycledRowIsValidatedFromItsOwnValueAndTheLoadingBarWorksBuiltInCode() throws Exception {
        NewsEditActivity form = Robolectric.buildActivity(NewsEditActivity.class).setup().get();
        LBSimpleFormItem empty = new LBSimpleFormItem();
        empty.withMandatoryErrorString("Needed");
        LBSimpleFormItem filled = new LBSimpleFormItem();
        filled.setValue("Filled");
        LBSimpleFormItem.ViewHolder holder = empty.getViewHolder(LayoutInflater.from(form)
                .inflate(empty.getLayoutRes(), (RecyclerView) form.findViewById(R.id.sectionedRecyclerView), false));
        // The holder is bound to the empty item, unbound and rebound to the filled one, as a
        // recycled view would be. The empty item must still fail from its own value, and the
        // holder must show no leftover error.
        empty.bindView(holder, Collections.emptyList());
        empty.unbindView(holder);
        filled.bindView(holder, Collections.emptyList());
        assertFalse(empty.isValid());
        assertNull(holder.getTextInputLayout().getError());

        // Made in code without XML attributes; hiding right after showing must end in GONE.
        LBContentLoadingProgressBar bar = new LBContentLoadingProgressBar(form);
        bar.show();
        bar.hide();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aSelectedRowShowsItsMarkAndTakesClicks() throws Exception {
        NewsEditActivity form = Robolectric.buildActivity(NewsEditActivity.class).setup().get();
        LBSelectableItem item = new LBSelectableItem();
        item.setCurrentlySelected(true);
        boolean[] clicked = new boolean[1];
        // A one-slot array lets the lambda record the click, since captured locals must be
        // effectively final.
        item.setOnClick(view -> clicked[0] = true);
        // Inflated with no parent, so the row gets no layout params from a list.
        LBSelectableItem.ViewHolder holder = item.getViewHolder(LayoutInflater.from(form).inflate(item.getLayoutRes(), null));
        item.bindView(holder, Collections.emptyList());
        assertEquals(View.VISIBLE, holder.getRightIconImageView().getVisibility());
        holder.getClickableLayout().performClick();
        assertTrue(clicked[0]);
    }
}
